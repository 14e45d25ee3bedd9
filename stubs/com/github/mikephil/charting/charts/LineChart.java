// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (no registry serves it).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** Draws each set as a line through circled points, optionally filled down to the baseline. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values.isEmpty()) continue;
            Path line = new Path();
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                if (i == 0) line.moveTo(px(e.getX()), py(e.getY()));
                else line.lineTo(px(e.getX()), py(e.getY()));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px(values.get(values.size() - 1).getX()), py(baseline()));
                fill.lineTo(px(values.get(0).getX()), py(baseline()));
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            for (Entry e : values) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                // A solid 3 dp dot here; MPAndroidChart's LineDataSet defaults to a 4 dp circle
                // with a hole.
                canvas.drawCircle(px(e.getX()), py(e.getY()), 3 * density, paint);
                drawValue(canvas, set, e.getX(), e.getY());
            }
        }
    }
}

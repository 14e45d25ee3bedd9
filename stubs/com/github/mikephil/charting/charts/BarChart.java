// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (no registry serves it).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws each entry as a bar centred on its x, with its value label above. */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        float half = data.getBarWidth() / 2;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                paint.setStyle(Paint.Style.FILL);
                // Every bar of a set takes one colour here, while MPAndroidChart cycles a set's
                // colour list bar by bar.
                paint.setColor(set.getColor());
                float top = Math.min(py(e.getY()), py(baseline()));
                float bottom = Math.max(py(e.getY()), py(baseline()));
                canvas.drawRect(px(e.getX() - half), top, px(e.getX() + half), bottom, paint);
                drawValue(canvas, set, e.getX(), e.getY());
            }
        }
    }
}

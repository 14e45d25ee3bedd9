// Stand-in for MPAndroidChart's chart base view (no registry serves it).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Draws the axes, their labels and grid for the data it holds; subclasses draw the series. The
 * stand-in has no gestures, so the drag, scale and touch switches are only kept.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private T data;
    private boolean dragEnabled = true;
    private boolean drawBorders;
    private float xMin, xMax, yMin, yMax;
    private float left, top, right, bottom;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * This has no effect, unlike MPAndroidChart, where it turns pinch zooming on or off; this view
     * handles no touch, and the two axis-specific scale setters below are empty too.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    /**
     * This is ignored as well, while MPAndroidChart uses it to switch off every touch gesture,
     * including the highlighting of tapped values.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    protected float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    protected float py(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    /** The y value bars and fills start from. */
    protected float baseline() {
        return Math.max(yMin, Math.min(0f, yMax));
    }

    protected abstract void drawData(Canvas canvas, T data);

    protected void drawValue(Canvas canvas, DataSet<?> set, float x, float y) {
        String text = data.getValueFormatter().getFormattedValue(y);
        if (text == null || text.isEmpty()) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(set.getValueTextSize() * density);
        canvas.drawText(text, px(x), py(y) - 4 * density, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data nothing is drawn, unlike MPAndroidChart, which shows its no-data text in
        // the middle of the view.
        if (data == null) return;
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = 0f;
        yMax = 0f;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX() - 0.5f);
                xMax = Math.max(xMax, e.getX() + 0.5f);
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (!Float.isNaN(xAxis.getAxisMinimum())) xMin = xAxis.getAxisMinimum();
        if (!Float.isNaN(xAxis.getAxisMaximum())) xMax = xAxis.getAxisMaximum();
        if (!(xMax > xMin)) xMax = xMin + 1f;
        if (!Float.isNaN(axisLeft.getAxisMinimum())) yMin = axisLeft.getAxisMinimum();
        int count = axisLeft.getLabelCount();
        double raw = Math.max(yMax - yMin, 1e-6) / count;
        double pow = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / pow <= 1 ? pow : raw / pow <= 2 ? 2 * pow : raw / pow <= 5 ? 5 * pow : 10 * pow;
        float interval = (float) Math.max(step, axisLeft.getGranularity());
        // The top is always yMin plus count steps, so a maximum set on the left axis is never
        // used, while MPAndroidChart honours a custom axis maximum.
        yMax = yMin + interval * count;

        float pad = 8 * density;
        paint.setTextSize(axisLeft.getTextSize() * density);
        float labelWidth = 0;
        for (int i = 0; i <= count; i++) {
            String s = axisLeft.getValueFormatter().getAxisLabel(yMin + i * interval, axisLeft);
            if (s != null) labelWidth = Math.max(labelWidth, paint.measureText(s));
        }
        left = pad + (axisLeft.isEnabled() ? labelWidth + pad : 0);
        right = getWidth() - pad - (axisRight.isEnabled() ? labelWidth + pad : 0);
        top = pad + 16 * density;
        bottom = getHeight() - pad - (xAxis.isEnabled() ? xAxis.getTextSize() * density + pad : 0);

        for (int i = 0; i <= count; i++) {
            float v = yMin + i * interval;
            if (axisLeft.isDrawGridLinesEnabled()) drawLine(canvas, Color.LTGRAY, left, py(v), right, py(v));
            drawYLabel(canvas, axisLeft, v, left - pad / 2, Paint.Align.RIGHT);
            drawYLabel(canvas, axisRight, v, right + pad / 2, Paint.Align.LEFT);
        }
        if (axisLeft.isEnabled()) drawLine(canvas, axisLeft.getAxisLineColor(), left, top, left, bottom);
        if (axisRight.isEnabled()) drawLine(canvas, axisRight.getAxisLineColor(), right, top, right, bottom);
        if (drawBorders) {
            drawLine(canvas, Color.GRAY, left, top, right, top);
            drawLine(canvas, Color.GRAY, left, top, left, bottom);
            drawLine(canvas, Color.GRAY, right, top, right, bottom);
        }
        if (xAxis.isEnabled()) {
            drawLine(canvas, xAxis.getAxisLineColor(), left, bottom, right, bottom);
            float xStep = Math.max(xAxis.getGranularity(), (xMax - xMin) / xAxis.getLabelCount());
            float first = xMin + (xAxis.isCenterAxisLabelsEnabled() ? xStep / 2 : 0);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            for (float x = first; x <= xMax + 1e-3f; x += xStep) {
                if (xAxis.isDrawGridLinesEnabled()) drawLine(canvas, Color.LTGRAY, px(x), top, px(x), bottom);
                String s = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
                if (s != null) canvas.drawText(s, px(x), bottom + pad / 2 - paint.ascent(), paint);
            }
        }
        // Only the axes, grid, series and value labels are drawn; the description and legend that
        // MPAndroidChart draws by default never appear here, whatever their settings.
        drawData(canvas, data);
    }

    private void drawYLabel(Canvas canvas, AxisBase axis, float v, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        String s = axis.getValueFormatter().getAxisLabel(v, axis);
        if (s == null) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(align);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * density);
        canvas.drawText(s, x, py(v) - (paint.ascent() + paint.descent()) / 2, paint);
    }

    private void drawLine(Canvas canvas, int color, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}

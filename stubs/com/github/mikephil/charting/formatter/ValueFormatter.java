// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (no registry serves it).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns chart values into text; subclasses override either method. */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}

// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (no registry serves it).
package com.github.mikephil.charting.components;

/** A value axis, drawn on the chart's left or right side. */
public class YAxis extends AxisBase {
}

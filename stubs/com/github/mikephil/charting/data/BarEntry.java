// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (no registry serves it).
package com.github.mikephil.charting.data;

/** One bar. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}

// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (no registry serves it).
package com.github.mikephil.charting.data;

import java.util.List;

/** A series of bars. */
public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}

// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (no registry serves it).
package com.github.mikephil.charting.data;

import java.util.List;

/** Bar sets; bars are barWidth wide (in x units) and can be set side by side in groups. */
public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(List<? extends BarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Entry j of every set forms group j. Group j starts at fromX + j * groupWidth, where
     * groupWidth = sets * (barWidth + barSpace) + groupSpace; inside it, set i's bar is centred
     * at groupSpace / 2 + (i + 0.5) * (barWidth + barSpace).
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        List<BarDataSet> sets = getDataSets();
        float slot = barWidth + barSpace;
        float groupWidth = sets.size() * slot + groupSpace;
        for (int i = 0; i < sets.size(); i++) {
            List<BarEntry> values = sets.get(i).getValues();
            for (int j = 0; j < values.size(); j++) {
                values.get(j).setX(fromX + j * groupWidth + groupSpace / 2 + (i + 0.5f) * slot);
            }
        }
    }
}

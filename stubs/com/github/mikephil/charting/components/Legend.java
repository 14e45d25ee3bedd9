// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (no registry serves it).
package com.github.mikephil.charting.components;

/** The chart's legend switch; the stand-in charts draw no legend. */
public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

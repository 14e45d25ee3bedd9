// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (no registry serves it).
package com.github.mikephil.charting.components;

/** The chart's caption; callers only clear it, so it carries nothing. */
public class Description {
}

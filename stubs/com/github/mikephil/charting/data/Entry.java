// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (no registry serves it).
package com.github.mikephil.charting.data;

/** One point: x position and y value. */
public class Entry {
    private float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}

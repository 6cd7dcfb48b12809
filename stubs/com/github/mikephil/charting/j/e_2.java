// Stand-in for MPAndroidChart (not served): a point (MPPointF) under the name the code uses.
package com.github.mikephil.charting.j;

public class e_2 {
    public final float x;
    public final float y;

    public e_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

// Stand-in for MPAndroidChart (not served): what every chart component has: shown or not, text size and colour.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(boolean enabled) {
        setEnabled(enabled);
    }

    public void a(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void a(int color) {
        setTextColor(color);
    }
}

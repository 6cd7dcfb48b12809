package com.belrazo.sdk.appearance.model;

/**
 * Colours the app sets for a screen's navigation bar; -1 means not set, and the branding colours
 * apply.
 */
public class Appearance {
    private int navBackgroundColor = -1;
    private int navForegroundColor = -1;

    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }

    public void setNavBackgroundColor(int color) {
        this.navBackgroundColor = color;
    }

    public int getNavForegroundColor() {
        return navForegroundColor;
    }

    public void setNavForegroundColor(int color) {
        this.navForegroundColor = color;
    }
}

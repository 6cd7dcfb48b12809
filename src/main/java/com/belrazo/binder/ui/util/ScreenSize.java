package com.belrazo.binder.ui.util;

/**
 * Width and height of the display in pixels.
 */
public class ScreenSize {
    public int width;
    public int height;

    @Override
    public String toString() {
        return "ScreenSize{width=" + width + ", height=" + height + "}";
    }
}

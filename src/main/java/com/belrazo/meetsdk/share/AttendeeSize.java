package com.belrazo.meetsdk.share;

/**
 * The width and height of a shared page or of the view that shows it, in pixels.
 */
public class AttendeeSize {
    public int width;
    public int height;

    public AttendeeSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

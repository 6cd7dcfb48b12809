package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

/**
 * One button of a swipe menu: its background colour, width in pixels and label.
 */
public class SwipeMenuItem {
    private final Context context;
    private int backgroundColor = Color.GRAY;
    private int width;
    private String text;
    private int textSize = 16;
    private int textColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /**
     * Takes a colour resource.
     */
    public SwipeMenuItem setBackground(int colorRes) {
        backgroundColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * In sp.
     */
    public SwipeMenuItem setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public SwipeMenuItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getWidth() {
        return width;
    }

    public String getText() {
        return text;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}

/*
 * Callback receiving style changes: fill and stroke color, font size and stroke width.
 */
package com.belrazo.binder.ui.annotation.pageview.event;

public interface PageEventListener {

    void setFillColor(Integer color);

    void setFontSize(float size);

    void setStrokeWidth(float width);

    void setStrokeColor(Integer color);
}

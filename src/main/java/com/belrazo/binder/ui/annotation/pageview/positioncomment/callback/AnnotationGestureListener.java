/*
 * Callbacks for pointer presses and moves in page coordinates, taps on SVG shapes, entered text
 * and region changes, plus a query for whether drawing is under way.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment.callback;

import android.graphics.RectF;

import app.annotation.shape.SvgElement;

public interface AnnotationGestureListener {
    boolean onPointerDown(final float pageX, float pageY);
    void onPointerMove(final float pageX, float pageY);
    void onShapeTapped(final SvgElement element);

    void onTextEntered(String edittingText);
    void onRegionChanged(RectF rect);

    boolean isDrawing();
}

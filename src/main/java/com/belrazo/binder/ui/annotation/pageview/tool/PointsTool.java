/*
 * Draws a smoothed freehand path. A press inside the viewport starts a new styled SmoothPathShape,
 * each move inside the viewport adds a point and updates the redraw area, and the release notifies
 * the page view. Moves outside the viewport drop points but keep the path open.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.view.MotionEvent;

import app.annotation.shape.SmoothPathShape;

public class PointsTool extends ShapeTool<SmoothPathShape> {

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        // The flags are refreshed on each accepted press and move.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInViewport(event)) {
                    element = new SmoothPathShape();
                    applyStyle(element);
                    element.addPoint(event.getX(), event.getY());
                    updateResult();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (element != null && isInViewport(event)) {
                    element.addPoint(event.getX(), event.getY());
                    updateResult();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (element != null) {
                    drawCallback.onViewDetached();
                }
                break;
        }
        return result;
    }
}

/*
 * Draws a highlight stroke. A press inside the viewport starts a new styled HighlightAnnotation at
 * the touch point, each move inside the viewport adds a point and updates the redraw area, and the
 * release notifies the page view. Moves outside the viewport are skipped without ending the
 * stroke.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.view.MotionEvent;

import app.annotation.shape.HighlightAnnotation;

public class HighlightTool extends ShapeTool<HighlightAnnotation> {

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        // The flags are refreshed on each accepted press and move.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInViewport(event)) {
                    element = new HighlightAnnotation();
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

/*
 * Draws a straight line from the press point to the release point. A press inside the viewport
 * creates the styled line with its first end. Moves and the release inside the viewport set the
 * second end and mark the redraw area, and the release notifies the page view when one is
 * attached.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.view.MotionEvent;

import app.annotation.shape.LineElement;

public class LineTool extends ShapeTool<LineElement> {

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        // Events start as consumed and are marked unconsumed only when there is no line to work
        // on, or when a press or move falls outside the viewport.
        result.consumed = true;
        result.intercepted = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press does not call updateResult, so the first redraw area comes with the
                // first move.
                if (isInViewport(event)) {
                    element = new LineElement();
                    applyStyle(element);
                    element.setX1(event.getX());
                    element.setY1(event.getY());
                    result.intercepted = false;
                } else {
                    result.consumed = false;
                    result.intercepted = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (element != null && isInViewport(event)) {
                    element.setX2(event.getX());
                    element.setY2(event.getY());
                    updateResult();
                } else {
                    result.consumed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (element != null) {
                    if (isInViewport(event)) {
                        element.setX2(event.getX());
                        element.setY2(event.getY());
                        updateResult();
                    }
                    if (drawCallback != null) {
                        drawCallback.onViewDetached();
                    }
                } else {
                    result.consumed = false;
                }
                break;
        }
        return result;
    }
}

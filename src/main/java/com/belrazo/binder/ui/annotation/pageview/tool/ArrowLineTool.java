/*
 * Draws an arrow line. A press inside the viewport starts a new styled shape at the touch point,
 * and each move inside the viewport sets its end point and marks the changed area. The release
 * hands the finished shape to the page view.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.annotation.shape.ArrowLineShape;

public class ArrowLineTool extends ShapeTool<ArrowLineShape> {

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        result.consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInViewport(event)) {
                    element = new ArrowLineShape();
                    applyStyle(element);
                    element.startPoint = new PointF(event.getX(), event.getY());
                    result.consumed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                ArrowLineShape tmpShape = element;
                if (tmpShape != null && isInViewport(event)) {
                    element.endPoint = new PointF(event.getX(), event.getY());
                    updateResult();
                }
                break;
            // The release is handled even outside the viewport, so a started arrow always ends
            // with onViewDetached.
            case MotionEvent.ACTION_UP:
                tmpShape = element;
                if (tmpShape != null) {
                    result.consumed = true;
                    if (element.endPoint == null) {
                        // discard a line that never got an end point
                        element = null;
                    }
                    drawCallback.onViewDetached();
                }
                break;
        }
        return result;
    }
}

/*
 * Draws an ellipse inside the box spanned by the press point and the current touch point. The
 * ellipse is updated on each move and on a release inside the viewport, and the release also
 * notifies the page view.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.annotation.shape.EllipseShape;

public class OvalTool extends ShapeTool<EllipseShape> {

    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        result.consumed = false;
        result.intercepted = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInViewport(event)) {
                    storeTouch(startPoint, event);
                    element = new EllipseShape();
                    applyStyle(element);
                    result.consumed = true;
                } else {
                    result.consumed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isInViewport(event) && element != null) {
                    storeTouch(endPoint, event);
                    // The center is the midpoint and each radius is half the span, whichever way
                    // the finger moves. A press at (10, 20) and a touch at (50, 80) give center
                    // (30, 50) and radii 20 and 30.
                    element.setCenterX((startPoint.x + endPoint.x) / 2);
                    element.setCenterY((startPoint.y + endPoint.y) / 2);
                    element.setRadiusX(Math.abs(startPoint.x - endPoint.x) / 2);
                    element.setRadiusY(Math.abs(startPoint.y - endPoint.y) / 2);
                    updateResult();
                }
                if (event.getAction() == MotionEvent.ACTION_UP && element != null) {
                    drawCallback.onViewDetached();
                }
                break;
        }
        return result;
    }
}

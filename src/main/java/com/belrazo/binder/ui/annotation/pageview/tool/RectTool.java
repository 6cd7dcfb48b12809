/*
 * Draws a rectangle with corner rounding of 4 between the press point and the current touch point.
 * It extends BaseTool directly. The rectangle is reshaped on each move and on a release inside the
 * viewport, and the release notifies the page view.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.annotation.shape.RectShape2;

public class RectTool extends BaseTool<RectShape2> {

    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    /**
     * Orders the corners so any drag direction works: start (100, 50) and end (40, 90) give left
     * 40, top 50, width 60 and height 40.
     */
    private void updateRect() {
        element.setLeft(Math.min(startPoint.x, endPoint.x));
        element.setTop(Math.min(startPoint.y, endPoint.y));
        element.setWidth(Math.abs(startPoint.x - endPoint.x));
        element.setHeight(Math.abs(startPoint.y - endPoint.y));
    }

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        result.intercepted = false;
        result.consumed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInViewport(event)) {
                    element = new RectShape2();
                    applyStyle(element);
                    element.setRoundX(4);
                    element.setRoundY(4);
                    startPoint.x = event.getX();
                    startPoint.y = event.getY();
                } else {
                    result.consumed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (element != null && isInViewport(event)) {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();
                    updateRect();
                    updateResult();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    result.consumed = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && element != null) {
                    drawCallback.onViewDetached();
                }
                break;
        }
        return result;
    }
}

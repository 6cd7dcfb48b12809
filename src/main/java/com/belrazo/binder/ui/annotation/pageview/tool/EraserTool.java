/*
 * Erases by passing every press, move and release inside the viewport to selectCallback as a
 * pointer move. Each event is reported consumed but intercepted only inside the viewport, and
 * nothing is drawn because no element is built.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.annotation.shape.SvgElement;

public class EraserTool extends BaseTool<SvgElement> {

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        result.intercepted = false;
        result.consumed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isInViewport(event)) {
                    selectCallback.onPointerMove(event.getX(), event.getY());
                    result.intercepted = true;
                }
                break;
        }
        return result;
    }

    @Override
    public void draw(final Canvas canvas) {
    }
}

/*
 * Places and moves one text shape. A release in the viewport with no shape creates a TextShape at
 * that point, styled by applyStyle and textStyle, and passes it to movableCallback. A later press
 * inside its bounds sets isDrawing so moves drag it. A press outside detaches the view and clears
 * isDrawing.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import app.annotation.shape.TextShape;

public class TextTool extends BaseTool<TextShape> {

    /**
     * True while the shape's outline is drawn and moves drag it.
     */
    private boolean isDrawing = false;
    private PointF lastPoint = new PointF();

    @Override
    public void reset() {
        super.reset();
        isDrawing = false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (element != null) {
            // The outline is drawn only while dragging is armed; the background is always drawn.
            if (isDrawing) {
                element.drawShape(canvas);
            }
            element.drawBackground(canvas);
        }
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInViewport(event)) {
                    // Recorded on every press in the viewport, so the first move delta starts
                    // here.
                    storeTouch(lastPoint, event);

                    if (element != null) {
                        if (element.getBounds().contains(event.getX(), event.getY())) {
                            isDrawing = true;
                            result.redraw = true;
                            drawCallback.onPageRendered();
                        } else {
                            drawCallback.onViewDetached();
                            isDrawing = false;
                        }
                    } else {
                        result.redraw = false;
                    }
                } else {
                    isDrawing = false;
                    result.redraw = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInViewport(event)) {
                    if (isDrawing) {
                        if (element != null) {
                            // Drags by the delta since the last event, then stores the point. For
                            // example, (50,50) to (60,55) drags by (10,5).
                            element.drag(event.getX() - lastPoint.x, event.getY() - lastPoint
                                    .y);
                            result.redraw = false;
                            drawCallback.onPageRendered();
                            storeTouch(lastPoint, event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isInViewport(event)) {
                    if (!isDrawing) {
                        // onPointerDown may select an existing shape; a new one is created only if
                        // element is still null afterwards.
                        selectCallback.onPointerDown(event.getX(), event.getY());
                        if (element == null) {
                            element = new TextShape();
                            applyStyle(element);
                            if (textStyle != null) {
                                element.applyModel(textStyle);
                            }
                            element.setX(event.getX());
                            element.setY(event.getY());
                            result.redraw = false;
                            movableCallback.onAnnotationSelected(element);
                        } else {
                            // Tapping while a shape exists arms dragging for the next gesture.
                            isDrawing = true;
                            drawCallback.onPageRendered();
                        }
                    }
                }

                // Any gesture that ends with dragging armed requests a redraw, even when released
                // outside the viewport.
                if (isDrawing) {
                    result.redraw = true;
                }

                break;
        }
        return result;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}

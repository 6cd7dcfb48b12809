package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import app.annotation.shape.TextShape;

/**
 * Text tool: tap empty space to start editing new text; press inside the selected text to drag it.
 */
public class TextTool extends BaseTool<TextShape> {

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
            // The shape is drawn only while dragging is possible; the background is always drawn.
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
                if (isTouchInPage(event)) {
                    savePoint(lastPoint, event);

                    if (element != null) {
                        if (element.getBounds().contains(event.getX(), event.getY())) {
                            isDrawing = true;
                            touchResult.redraw = true;
                            refresh();
                        } else {
                            pageView.clearSelection();
                            isDrawing = false;
                        }
                    } else {
                        touchResult.redraw = false;
                    }
                } else {
                    isDrawing = false;
                    touchResult.redraw = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchInPage(event)) {
                    if (isDrawing) {
                        if (element != null) {
                            element.drag(event.getX() - lastPoint.x, event.getY() - lastPoint
                                    .y);
                            touchResult.redraw = false;
                            refresh();
                            savePoint(lastPoint, event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTouchInPage(event)) {
                    // A tap without drag first tries to select existing text; a new shape is
                    // created only when nothing was selected.
                    if (!isDrawing) {
                        selector.selectAt(event.getX(), event.getY());
                        if (element == null) {
                            element = new TextShape();
                            initElement(element);
                            if (textStyle != null) {
                                element.applyModel(textStyle);
                            }
                            element.setX(event.getX());
                            element.setY(event.getY());
                            touchResult.redraw = false;
                            // The element is passed to the item manager for editing rather than
                            // drawn here.
                            itemManager.startEditing(element);
                        } else {
                            isDrawing = true;
                            refresh();
                        }
                    }
                }

                if (isDrawing) {
                    touchResult.redraw = true;
                }

                break;
        }
        return touchResult;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}

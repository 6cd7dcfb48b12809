/*
 * Contract between the page view and each annotation tool. The host sets the viewport, callbacks,
 * page control, style and page data on the tool and forwards touch events and gestures to it. It
 * also asks the tool to draw its pending element and queries which transforms and selections the
 * tool supports.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.annotation.shape.SvgElement;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.event.PageEventListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationGestureListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationSelectionListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.TouchableLayer;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.PageViewCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableLayer;

public interface Tool extends PageEventListener {

    void setViewport(RectF rect);

    void setDrawCallback(PageViewCallback callback);

    void setSelectCallback(AnnotationGestureListener callback);

    void setMovableCallback(AnnotationSelectionListener callback);

    void setPageControl(PageControl control);

    /**
     * In BaseTool, this rebuilds the shape's path and makes it the current element.
     */
    void setElement(SvgElement shape);

    SvgElement getCurrentSvgElement();

    void setTextTagData(TextStyleData data);

    /**
     * The tools shown return one reused TouchResult whose consumed, intercepted, redraw and
     * dirtyRect fields describe the event.
     */
    TouchResult onTouchEvent(MotionEvent event);

    void draw(Canvas canvas);

    void reset();

    void clear();

    void setPageBounds(int width, int height, int screenWidth, int screenHeight);

    void setPageIndex(int page);

    void setUndoLayer(UndoableLayer layer);

    /**
     * The gesture methods return whether the tool handled the gesture; BaseTool returns false for
     * all of them.
     */
    boolean onDrag(float dx, float dy);

    boolean onScale(float centerX, float centerY, float spanX, float spanY);

    boolean onRotate(int degree);

    boolean scrollBy(float dx, float dy);

    boolean isTransformable();

    boolean isEditable();

    boolean hasElement();

    boolean isGroupable();

    boolean isSelectable();

    boolean isMovable();

    boolean hasSelection(float x, float y, float width, float height);

    boolean hitTest(float x, float y);

    void setTransformListener(TouchableLayer.TransformListener listener);

    void setSignType(int signType);

    /**
     * Places a new form field of the sign type at the given box.
     */
    void createField(int x, int y, int width, int height);
}

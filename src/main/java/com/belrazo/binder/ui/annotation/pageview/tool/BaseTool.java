/*
 * Shared state and default behaviour for the page annotation tools. The host injects the viewport,
 * callbacks, page control and style values through setters. Subclasses build the element from
 * touch events, style it with applyStyle and report each event through the single TouchResult
 * instance. updateResult fills that instance with the handled flags and the area to redraw. Every
 * capability and gesture query returns false here unless a subclass overrides it.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.annotation.shape.BubbleGroup;
import app.annotation.shape.SvgElement;
import app.annotation.shape.TextShape;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.TouchableLayer;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationGestureListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.AnnotationSelectionListener;
import com.belrazo.binder.ui.annotation.pageview.positioncomment.callback.PageViewCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableLayer;

public abstract class BaseTool<T extends SvgElement> implements Tool {

    protected PageControl pageControl;

    protected PageViewCallback drawCallback;

    protected AnnotationGestureListener selectCallback;

    protected AnnotationSelectionListener movableCallback;

    /**
     * The element being drawn or edited; null when nothing is pending.
     */
    protected T element;

    protected Integer strokeColor = Color.BLUE;

    protected Integer fillColor = null;

    protected float strokeWidth = 3;

    protected float fontSize;

    protected TextStyleData textStyle;

    protected RectF viewport;

    /**
     * One instance is returned for every event, so flags that a tool does not reset keep their
     * values from the previous event.
     */
    protected TouchResult result = new TouchResult();

    protected boolean isFresh = true;

    /**
     * When set, its dirty area is added to the redraw area in updateResult.
     */
    protected SvgElement previousElement;

    /**
     * Stays -1 until setPageIndex is called.
     */
    protected int pageIndex = -1;

    protected UndoableLayer undoLayer;

    protected TouchableLayer.TransformListener transformListener;

    /**
     * Requires setViewport first; a null viewport throws NullPointerException here.
     */
    protected boolean isInViewport(final MotionEvent event) {
        return viewport.contains(event.getX(), event.getY());
    }

    /**
     * The shape's path is rebuilt before use, and an element already held is reported detached
     * before it is replaced. The cast to T is unchecked, so a shape of another type only fails
     * where subclass code uses it as T.
     */
    @Override
    public void setElement(final SvgElement shape) {
        shape.rebuildPath();
        if (element != null && drawCallback != null) {
            drawCallback.onViewDetached();
        }
        element = (T) shape;
    }

    @Override
    public void clear() {
        element = null;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (element != null) {
            element.rebuildPath();
            element.drawShape(canvas);
        }
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        return element;
    }

    @Override
    public void setDrawCallback(final PageViewCallback callback) {
        this.drawCallback = callback;
    }

    @Override
    public void setFillColor(final Integer color) {
        this.fillColor = color;
    }

    @Override
    public void setFontSize(final float size) {
        this.fontSize = size;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void setMovableCallback(AnnotationSelectionListener movableCallback) {
        this.movableCallback = movableCallback;
    }

    @Override
    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void setSelectCallback(AnnotationGestureListener selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void setStrokeColor(final Integer color) {
        this.strokeColor = color;
    }

    @Override
    public void setStrokeWidth(final float size) {
        this.strokeWidth = size;
    }

    @Override
    public void setTextTagData(final TextStyleData data) {
        this.textStyle = data;
    }

    @Override
    public void reset() {
        element = null;
        isFresh = true;
    }

    /**
     * Copies the tool's stroke and fill onto a new shape. Text shapes also get fontSize, and
     * bubble groups use fontSize as their spacing.
     */
    protected void applyStyle(final SvgElement shape) {
        shape.setStrokeColor(strokeColor);
        shape.setStrokeWidth(strokeWidth);
        shape.setFillColor(fillColor);
        if (shape instanceof TextShape) {
            ((TextShape) shape).setFontSize(fontSize);
        }
        if (shape instanceof BubbleGroup) {
            ((BubbleGroup) shape).setSpacing(fontSize);
        }
    }

    @Override
    public void setViewport(final RectF viewport) {
        this.viewport = viewport;
    }

    // marks the touch as handled and computes the area to redraw
    protected void updateResult() {
        result.intercepted = true;
        result.consumed = true;
        // The redraw area is the element's dirty rect, widened by union with previousElement's;
        // union changes the returned rect in place. With no element, the earlier dirtyRect stays
        // in result.
        if (element != null) {
            result.dirtyRect = element.getDirtyRect();
            if (previousElement != null) {
                result.dirtyRect.union(previousElement.getDirtyRect());
            }
        }
    }

    protected void storeTouch(PointF touch, MotionEvent event) {
        touch.x = event.getX();
        touch.y = event.getY();
    }

    @Override
    public void setPageBounds(int width, int height, int screenWidth, int screenHeight) {
    }

    @Override
    public boolean onDrag(float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean onScale(float centerX, float centerY, float spanX, float spanY) {
        return false;
    }

    @Override
    public boolean onRotate(int degree) {
        return false;
    }

    @Override
    public boolean scrollBy(float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean isTransformable() {
        return false;
    }

    @Override
    public void setPageIndex(int page) {
        this.pageIndex = page;
    }

    @Override
    public void setUndoLayer(UndoableLayer layer) {
        this.undoLayer = layer;
    }

    @Override
    public boolean hasElement() {
        return false;
    }

    @Override
    public boolean isGroupable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public boolean hasSelection(float x, float y, float width, float height) {
        return false;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return element != null && element.containsPoint(x, y);
    }

    @Override
    public void setTransformListener(TouchableLayer.TransformListener listener) {
        this.transformListener = listener;
    }

    @Override
    public void setSignType(int signType) {
    }

    @Override
    public void createField(int x, int y, int width, int height) {
    }
}

/*
 * Places an image file on the page as a selected element, then lets the user drag, scale and
 * rotate it. addImage fits the image's pixel size into a quarter of the viewport and centers it on
 * the last recorded tap or on the viewport center. Touches drag the element after a press inside
 * it, and a release outside an inactive element records the tap and calls onOutsideTap. The
 * subclass supplies both that action and, through createElement, the element type.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.annotation.shape.DrawableElement;
import app.annotation.shape.SvgElement;
import app.util.file.mime.MimeUtils;

public abstract class AbstractImageTool<T extends DrawableElement> extends BaseTool<T> {

    /**
     * An x of -1 means no press inside the element has been stored yet, and moves will not drag
     * until one is.
     */
    private PointF lastTouch = new PointF(-1, -1);
    /**
     * Center for the next added image; it is set on an outside release, and (0,0) is read by
     * addImage as not set.
     */
    private PointF placementPoint = new PointF();

    private boolean isActive = false;

    public void addImage(final String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding only the bounds fills outWidth and outHeight without loading the bitmap itself.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        float height = opts.outHeight;
        float width = opts.outWidth;

        float maxWidth = viewport.width() / 4.0f;
        float maxHeight = viewport.height() / 4.0f;

        float ratioWidth = maxWidth / width;
        float ratioHeight = maxHeight / height;
        // The smaller ratio keeps the aspect ratio and fits both sides. In a 1200x800 viewport the
        // box is 300x200, so a 600x200 image gets ratios 0.5 and 1.0 and becomes 300x100. A
        // 100x100 image gets ratios 3 and 2 and grows to 200x200.
        float ratio = Math.min(ratioHeight, ratioWidth);
        width *= ratio;
        height *= ratio;

        element = createElement();
        applyStyle(element);

        if (placementPoint.x == 0 && placementPoint.y == 0) {
            // fall back to the viewport center
            placementPoint.x = (viewport.left + viewport.right) / 2;
            placementPoint.y = (viewport.top + viewport.bottom) / 2;
        }

        element.setLeft(placementPoint.x - width / 2);
        element.setTop(placementPoint.y - height / 2);
        element.setWidth(width);
        element.setHeight(height);
        element.setFilePath(filePath);
        element.setMimeType(MimeUtils.getMimeType(filePath));
        element.setSelected(true);

        isActive = true;
        result.redraw = true;
    }

    @Override
    public void setElement(SvgElement shape) {
        super.setElement(shape);
        isActive = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (element != null) {
            element.draw(canvas);
        }
    }

    @Override
    public boolean hasElement() {
        return element != null;
    }

    @Override
    public boolean onScale(final float centerX, final float centerY, final float scaleX, final float scaleY) {
        // Expects an element to be set. Only scaleY is applied, and a result that leaves the
        // viewport is reverted by scaling with its reciprocal, such as 1.25 followed by 0.8.
        element.scaleAround(scaleY);
        if (!element.isInViewport()) {
            element.scaleAround(1.0f / scaleY);
        }
        return true;
    }

    @Override
    public boolean onRotate(int rotate) {
        element.rotateBy(rotate);
        if (!element.isInViewport()) {
            element.rotateBy(-rotate);
        }
        return true;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        if (element != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public TouchResult onTouchEvent(final MotionEvent event) {
        result.consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (element != null && element.getBounds().contains(event.getX(), event.getY())) {
                    element.setSelected(true);
                    isActive = true;
                    result.redraw = true;
                    updateResult();
                    storeTouch(lastTouch, event);
                } else {
                    isActive = false;
                    result.redraw = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release outside the element notifies the page view. A release in the viewport
                // with nothing active records the tap point before onOutsideTap runs, so an image
                // picked after that tap is centered there.
                if (element != null && !element.getBounds().contains(event.getX(), event.getY())) {
                    drawCallback.onViewDetached();
                }
                if (isInViewport(event) && !isActive) {
                    placementPoint.x = event.getX();
                    placementPoint.y = event.getY();
                    selectCallback.onPointerDown(event.getX(), event.getY());
                }

                if (element == null || (!element.getBounds().contains(event.getX(), event.getY()) && !isActive)) {
                    onOutsideTap();
                }
                if (element != null) {
                    result.redraw = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A single pointer is required so that multi-finger gestures scale or rotate
                // instead of dragging.
                if (isActive && event.getPointerCount() == 1 && lastTouch.x != -1) {
                    element.drag(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    storeTouch(lastTouch, event);
                    result.redraw = false;
                    updateResult();
                }
                break;
        }
        return result;
    }

    @Override
    public boolean isTransformable() {
        return true;
    }

    protected abstract void onOutsideTap();

    protected abstract T createElement();
}

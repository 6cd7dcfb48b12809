/*
 * Zoomable page background that combines a fit matrix with the inherited zoom matrix and pushes
 * the result to registered transform listeners. setStartPoint stores a content size and builds the
 * fit matrix from it; layout and setBitmap rebuild it from the same stored size. Pinch and
 * double-tap both route through onDragTouch, which stores currentScale and calls zoomTo. Scrolling
 * is clamped so that, on any axis where the scaled bitmap is wider than the view, no gap appears
 * at its edges.
 */
package com.belrazo.binder.ui.annotation.pageview.positioncomment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.belrazo.binder.ui.annotation.pageview.c.ZoomImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BackgroundView extends ZoomImageView implements ShapeLayer {

    /**
     * Each listener receives the fit-plus-zoom matrix every time getImageViewMatrix runs.
     */
    private List<TouchableLayer.TransformListener> listeners = new ArrayList<>();
    private Matrix baseMatrix = new Matrix();
    /**
     * Reused on every getImageViewMatrix call instead of allocating a new matrix.
     */
    private Matrix mRedrawMatrix = new Matrix();

    /**
     * Last scale requested through onDragTouch; hitTest reads it to pick the next step.
     */
    public float currentScale;
    private float lastFocusX;
    private float lastFocusY;

    public BackgroundView(Context context) {
        super(context);
    }

    @Override
    public boolean onDragTouch(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        if (displayedBitmap.getBitmap() == null) {
            return false;
        }
        Log.d("BackgroundILayer", "scaleTo() called with: scaleFactor = [" + scaleFactor + "], "
                + "focusX = [" + focusX + "], "
                + "focusY = [" + focusY
                + "], deltaFactor = [" + deltaFactor + "]");

        // Scales below 1 are raised to 1, so zooming out never goes past the fitted size.
        if (scaleFactor >= 1) {
            currentScale = scaleFactor;
        } else {
            currentScale = 1;
        }

        zoomTo(currentScale, focusX, focusY);

        return true;
    }

    @Override
    protected float getMaxZoomScale() {
        return 8.0f;
    }

    @Override
    public void setStartPoint(float x, float y) {
        this.lastFocusX = x;
        this.lastFocusY = y;
        computeFitMatrix(x, y, baseMatrix);
    }

    // limits the scroll so that the scaled bitmap keeps covering the view
    @Override
    protected void clampScroll(float dx, float dy) {
        float transX = getMatrixValue(displayMatrix, Matrix.MTRANS_X);
        float transY = getMatrixValue(displayMatrix, Matrix.MTRANS_Y);
        float scale = getMatrixValue(displayMatrix, Matrix.MSCALE_X);
        float currentWidth = displayedBitmap.getRotatedHeight() * scale;
        float currentHeight = displayedBitmap.getRotatedWidth() * scale;
        float outAmountX = 0;
        float outAmountY = 0;

        if (this.viewWidth >= currentWidth) {
            outAmountX = 0;
        } else {
            // Example: viewWidth 1000, currentWidth 2000, transX -300 gives dx in [-700, 300], so
            // the new transX stays within [-1000, 0] and both edges stay outside the view.
            float minX = viewWidth - currentWidth - transX;
            float maxX = -transX;
            if (dx < minX)
                dx = minX;
            if (dx > maxX)
                dx = maxX;
            outAmountX = dx;
        }

        if (this.viewHeight >= currentHeight) {
            outAmountY = 0;
        } else {
            float minY = viewHeight - currentHeight - transY;
            float maxY = -transY;
            if (dy < minY)
                dy = minY;
            if (dy > maxY)
                dy = maxY;
            outAmountY = dy;
        }
        super.clampScroll(outAmountX, outAmountY);
    }

    public boolean isZoomed() {
        // Anything above 1.01 counts as zoomed, so a scale only slightly above 1 does not.
        return getScale(zoomMatrix) > 1.01;
    }

    public void resetZoom() {
        zoomMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected Matrix getImageViewMatrix() {
        // The returned matrix comes from the superclass; listeners instead get baseMatrix followed
        // by zoomMatrix.
        super.getImageViewMatrix();
        mRedrawMatrix.set(baseMatrix);
        mRedrawMatrix.postConcat(zoomMatrix);

        for (TouchableLayer.TransformListener listener : listeners) {
            listener.transformBounds(mRedrawMatrix);
        }
        return displayMatrix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Refit with the new view size before the superclass lays out, since the fit depends on
        // getWidth and getHeight.
        computeFitMatrix(lastFocusX, lastFocusY, baseMatrix);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean scrollBy(float deltaX, float deltaY) {
        if (displayedBitmap.getBitmap() == null) {
            return false;
        }
        Log.d("BackgroundILayer", "scrollBy() called with: dx = [" + deltaX + "], dy = [" + deltaY + "]");
        clampScroll(deltaX, deltaY);

        return true;
    }

    @Override
    public boolean handleAction(int direction) {
        return false;
    }

    @Override
    public boolean isVisibleAt(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public void refreshPage() {

    }

    @Override
    public boolean hitTest(float focusX, float focusY) {
        if (displayedBitmap.getBitmap() == null) {
            return false;
        }

        // Steps through 1 → 2 → 4 → 1: for example, 1.5 becomes 2, 3 becomes 4, and 4 or more
        // returns to 1.
        if (currentScale < 2) {
            currentScale = 2;
        } else if (currentScale < 4) {
            currentScale = 4;
        } else {
            currentScale = 1;
        }

        onDragTouch(currentScale, focusX, focusY, 0);

        return true;
    }

    protected void computeFitMatrix(float pdfWidth, float pdfHeight, Matrix dest) {

        // Example: a 1000x800 view and 500x1000 content give pdfRatio min(2, 0.8) = 0.8, then a
        // shift of ((1000 - 400) / 2, 0) = (300, 0) centres the content.
        float vWidth = getWidth(), vHeight = getHeight(), pdfRatio = 1.0f;

        dest.reset();

        // small content is scaled up no further than maxFitScale
        if (pdfHeight <= 100 && pdfWidth <= 100) {
            pdfRatio = Math.min(
                    Math.min(vWidth / pdfWidth, maxFitScale),
                    Math.min(vHeight / pdfHeight, maxFitScale));
        } else {
            pdfRatio = Math.min(vWidth / pdfWidth, vHeight / pdfHeight);
        }
        dest.postScale(pdfRatio, pdfRatio);
        dest.postTranslate((vWidth - (pdfWidth * pdfRatio)) / 2f,
                (vHeight - (pdfHeight * pdfRatio)) / 2f);
    }

    public void addMatrixListener(TouchableLayer.TransformListener l) {
        listeners.add(l);
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean keepZoom, int rotation) {
        // The fit matrix is rebuilt before the superclass installs the new bitmap.
        computeFitMatrix(lastFocusX, lastFocusY, baseMatrix);
        super.setBitmap(bitmap, keepZoom, rotation);
    }
}

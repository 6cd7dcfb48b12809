package com.belrazo.binder.ui.annotation.pageview.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Image view that shows one bitmap, rotated in steps of 90 degrees and fitted to the view, under a
 * zoom and pan matrix. The matrix on screen is the fit matrix followed by the zoom matrix.
 */
public class ZoomImageView extends ImageView {

    protected RotatableBitmap displayedBitmap = new RotatableBitmap(null);
    /**
     * Rotation and fit of the bitmap into the view.
     */
    protected Matrix fitMatrix = new Matrix();
    /**
     * Zoom and pan applied on top of the fit.
     */
    protected Matrix zoomMatrix = new Matrix();
    protected final Matrix displayMatrix = new Matrix();
    protected int viewWidth = -1;
    protected int viewHeight = -1;
    /**
     * Small bitmaps are scaled up to fit the view, but by no more than this.
     */
    protected float maxFitScale = 3f;
    /**
     * Zoom a page view starts its pinch from; 0 leaves the pinch zoom running on.
     */
    public float initialZoom;

    private final float[] matrixValues = new float[9];

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setBitmap(Bitmap bitmap, boolean keepZoom, int rotation) {
        displayedBitmap.setBitmap(bitmap);
        displayedBitmap.setRotation(rotation);
        super.setImageBitmap(bitmap);
        if (!keepZoom) {
            zoomMatrix.reset();
        }
        computeBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    public void release() {
        setImageDrawable(null);
        displayedBitmap.setBitmap(null);
    }

    public boolean scrollBy(float deltaX, float deltaY) {
        if (displayedBitmap.getBitmap() == null) {
            return false;
        }
        clampScroll(deltaX, deltaY);
        return true;
    }

    public void onTouchEnd() {
    }

    protected float getMaxZoomScale() {
        return 4f;
    }

    /**
     * Moves the zoomed image by the given amount; subclasses limit the amount first.
     */
    protected void clampScroll(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Sets the zoom to scale, keeping the point (focusX, focusY) where it is on screen.
     */
    protected void zoomTo(float scale, float focusX, float focusY) {
        if (scale > getMaxZoomScale()) {
            scale = getMaxZoomScale();
        }
        float delta = scale / getScale(zoomMatrix);
        zoomMatrix.postScale(delta, delta, focusX, focusY);
        setImageMatrix(getImageViewMatrix());
    }

    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    protected float getScale(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(fitMatrix);
        displayMatrix.postConcat(zoomMatrix);
        return displayMatrix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        if (displayedBitmap.getBitmap() != null) {
            computeBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void computeBaseMatrix() {
        fitMatrix.reset();
        Bitmap bitmap = displayedBitmap.getBitmap();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // RotatableBitmap names the on-screen width "rotated height" and the reverse.
        float bitmapWidth = displayedBitmap.getRotatedHeight();
        float bitmapHeight = displayedBitmap.getRotatedWidth();
        float scale = Math.min(getWidth() / bitmapWidth, getHeight() / bitmapHeight);
        if (bitmapWidth <= getWidth() && bitmapHeight <= getHeight()) {
            scale = Math.min(scale, maxFitScale);
        }
        fitMatrix.postConcat(displayedBitmap.getRotationMatrix());
        fitMatrix.postScale(scale, scale);
        fitMatrix.postTranslate((getWidth() - bitmapWidth * scale) / 2f,
                (getHeight() - bitmapHeight * scale) / 2f);
    }
}

/*
 * Pairs a bitmap with a rotation in degrees and derives its rotated extents and a drawing matrix
 * from them. Rotation starts at 0 and is kept when the bitmap is replaced.
 */
package com.belrazo.binder.ui.annotation.pageview.c;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {

    private Bitmap bitmap;

    // must be in 90 degree increments
    private int rotation;

    public RotatableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotatedWidth() {
        return (isSwapped()) ? bitmap.getWidth() : bitmap.getHeight();
    }

    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            // Moves the bitmap centre to the origin and rotates about it, then shifts by half the
            // reported rotated extents.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            matrix.postTranslate((getRotatedHeight() / 2), (getRotatedWidth() / 2));
        }
        return matrix;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotatedHeight() {
        return (isSwapped()) ? bitmap.getHeight() : bitmap.getWidth();
    }

    public boolean isSwapped() {
        // Integer division counts quarter turns: 90 and 270 (and -90) give an odd count and swap
        // the axes, 180 gives 2 and does not, and 45 truncates to 0.
        return ((rotation / 90) % 2) != 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}

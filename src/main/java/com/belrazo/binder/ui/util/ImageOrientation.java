package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.belrazo.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The orientation a photo was taken in, from its EXIF data, and the rotation or mirroring that
 * shows it upright.
 */
public class ImageOrientation {
    private static final String TAG = "ImageOrientation";
    private final int exifOrientation;

    private ImageOrientation(int exifOrientation) {
        this.exifOrientation = exifOrientation;
    }

    /**
     * Null when the file's EXIF data cannot be read.
     */
    public static ImageOrientation fromPath(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new ImageOrientation(new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            Log.w(TAG, "fromPath: " + e.getMessage());
            return null;
        }
    }

    public static ImageOrientation fromStream(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            return new ImageOrientation(new ExifInterface(is).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            Log.w(TAG, "fromStream: " + e.getMessage());
            return null;
        }
    }

    /**
     * The bitmap turned upright; the same bitmap when it already is.
     */
    public Bitmap apply(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

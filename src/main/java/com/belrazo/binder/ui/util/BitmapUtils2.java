package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils2 {

    public static String saveThumbnail(Bitmap img, int recycle, File destFile) {
        if (img != null && !img.isRecycled()) {
            // Keeps the aspect ratio inside a 380x336 box; for example, 1900x1008 gives scale
            // min(0.2, 0.333) = 0.2, so the result is 380x202.
            Bitmap thumbnailImage = fitBitmap(img, 380, 336);
            String path = BitmapUtils2.compressToFile(thumbnailImage, true, CompressFormat.JPEG, destFile);
            // The scaled copy is always freed; the source is freed only when recycle is 2.
            if (thumbnailImage != null && thumbnailImage != img && !thumbnailImage.isRecycled())
                thumbnailImage.recycle();
            // 2 asks for the source bitmap to be recycled as well
            if (recycle == 2 && !img.isRecycled())
                img.recycle();
            return path;
        }
        // Also null when the bitmap is null or already recycled.
        return null;
    }

    /***
     * save the image with the size for the small attachment preview.
     * 
     * @param img - 200x200
     */
    public static String saveSmallImage(Bitmap img) {
        final int width = 200;
        final int height = 200;
        return BitmapUtils2.saveScaledImage(img, width, height);
    }

    /***
     * save the image with the size for the medium attachment preview.
     * 
     * @param img - 400x400
     */
    public static String saveMediumImage(Bitmap img) {
        final int width = 400;
        final int height = 400;
        return BitmapUtils2.saveScaledImage(img, width, height);
    }

    /**
     * Resize the bitmap to fit to the requested width and height. Note, the image will stay inside
     * the bound box.
     * 
     * @param box <code>Bitmap</code> to resize.
     * @param w Width of the destination bitmap.
     * @param h Height of the destination bitmap.
     * @return Resized, fit bitmap.
     */
    private static Bitmap fitBitmap(Bitmap box, int w, int h) {
        if (box == null)
            return null;

        float scaleW = (float) w / (float) box.getWidth();
        float scaleH = (float) h / (float) box.getHeight();
        float scale = scaleW < scaleH ? scaleW : scaleH;

        // create a matrix object
        Matrix matrix = new Matrix();

        matrix.setScale(scale, scale);

        // create the new Bitmap object
        return Bitmap.createBitmap(box, 0, 0, box.getWidth(), box.getHeight(), matrix, true);
    }

    /***
     * This is the function to save the scaled version of the Bitmap to width x height dimension.
     */
    public static String saveScaledImage(Bitmap img, int w, int h) {
        // Stretches to exactly w x h, so the aspect ratio is not kept; a 400x200 image saved at
        // 200x200 is squashed horizontally.
        Bitmap thumb = Bitmap.createScaledBitmap(img, w, h, false);

        String path = BitmapUtils2.saveImageDefault(thumb, true);
        // createScaledBitmap may hand back the source itself when the size already matches, so
        // only a distinct copy is recycled.
        if (thumb != null && !thumb.isRecycled() && thumb != img) {
            thumb.recycle();
        }
        return path;
    }

    public static String saveImage(Bitmap img) {
        final int width = 100;
        final int height = 100;

        return BitmapUtils2.saveScaledImage(img, width, height);

    }

    /***
     * the method to save the Bitmap as JPEG to a new image file.
     */
    public static String saveImageDefault(Bitmap img, boolean isAttachment) {
        // Each call writes to a fresh file from ImageFileUtils.
        File file = ImageFileUtils.newImageFile();

        return BitmapUtils2.compressToFile(img, isAttachment, CompressFormat.JPEG, file);
    }

    public static String compressToFile(Bitmap bitmap, boolean isAttachment, CompressFormat format, File file) {
        if (bitmap != null && !bitmap.isRecycled() && file != null) {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                // Attachments are saved at quality 90, everything else at 85.
                int quality = isAttachment ? 90 : 85;
                if (bitmap.compress(format, quality, stream)) {
                    // Closed here so the path is only returned after the bytes are flushed; the
                    // finally close then runs a second time.
                    stream.close();
                    return file.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null when the bitmap is missing or recycled, the file is null, compression fails or an
        // IO error occurs.
        return null;
    }

    public static String compressToFile(Bitmap bitmap, File file, CompressFormat format) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (file == null) {
                return null;
            }
            OutputStream stream = null;
            try {
                stream = org.apache.commons.io.FileUtils.openOutputStream(file);
                // Always writes at quality 100, whatever the caller wants.
                if (bitmap.compress(format, 100, stream)) {
                    stream.close();
                    return file.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return null;
    }

    /**
     * Check if the image URI is larger than the specified size.
     * 
     * @param context The application's environment.
     * @param uri The Uri to check.
     * @param targetWidth The minimum width (inclusive).
     * @param targetHeight The minimum height (inclusive).
     * @return True if the image is large enough.
     */
    public static boolean isLargeEnough(Context context, Uri uri, int targetWidth, int targetHeight) {
        if (uri == null)
            return false;
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            // Reads only the header for the image size, so no pixel memory is allocated.
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            // Both sides must reach the target; the limits are inclusive, so an image of exactly
            // targetWidth x targetHeight passes.
            if ((onlyBoundsOptions.outWidth < targetWidth || onlyBoundsOptions.outHeight < targetHeight))
                return false;
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses the drawable's intrinsic size, so it needs a drawable with positive intrinsic width
        // and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap textToBitmap(float size, int color, String text) {
        Paint pt = new Paint();
        pt.setTextSize(size);
        pt.setTextAlign(Align.LEFT);
        pt.setColor(color);
        FontMetricsInt fm = pt.getFontMetricsInt();
        int height = fm.descent - fm.ascent;
        // The width is the measured text width truncated to int; the height spans descent minus
        // ascent, where ascent is negative.
        Bitmap bitmap = Bitmap.createBitmap((int) pt.measureText(text), height, Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // The baseline is placed at leading minus ascent so glyph tops start at the bitmap's top
        // edge.
        canvas.drawText(text, 0, fm.leading - fm.ascent, pt);
        canvas.save();
        return bitmap;
    }
}

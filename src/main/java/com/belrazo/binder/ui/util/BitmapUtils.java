/*
 * Helpers for bitmap files and sizes: writing bitmaps to disk as JPEG or PNG, naming cache files,
 * reading image bounds without decoding pixels, choosing display scales from dimension resources,
 * and decoding images with power-of-two subsampling. The save helpers create a missing file and
 * its parent directories first. They return the absolute path only when compression reports
 * success, and null otherwise. The scale helpers choose landscape, portrait or square resource
 * sets by comparing width and height. The sampled decoders first decode bounds only, feed those
 * bounds to calculateInSampleSize, then decode again with the chosen sample size.
 */
package com.belrazo.binder.ui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class BitmapUtils {
    /**
     * Tag for the decode helpers' error logs.
     */
    private static final String TAG = "f0";

    /**
     * The name comes from the current time to the millisecond, so two calls in the same
     * millisecond map to the same file. Only a File object is built here; nothing is written to
     * disk.
     */
    public static File newTimestampedFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        String filename = sdf.format(new Date());
        return createCacheFile(filename);
    }

    /**
     * Cache directory of the application held by the SDK controller singleton.
     */
    private static File getCacheDirectory() {
        return BinderSdkController.getInstance().getApplication().getCacheDir();
    }

    /**
     * Returns (0,0) for a null or empty path. A bounds-only decode allocates no pixels;
     * BitmapFactory reports -1 for both values when the file cannot be decoded.
     */
    public static Pair<Integer, Integer> getImageDimensions(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return Pair.create(0, 0);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        return Pair.create(options.outWidth, options.outHeight);
    }

    /**
     * The cropped thumbnail is written as JPEG and then recycled, while the source bitmap stays
     * with the caller.
     */
    public static String saveThumbnail(Bitmap bitmap, File destFile, int renderWidth,
            int renderHeight, int quality) {
        return saveAndRecycle(ThumbnailUtils.extractThumbnail(bitmap, renderWidth, renderHeight),
                bitmap, destFile, quality);
    }

    /**
     * Always appends ".jpg", so "photo" becomes "<cacheDir>/photo.jpg"; a null or empty base name
     * throws instead.
     */
    public static File createCacheFile(String basename) {
        if (TextUtils.isEmpty(basename)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        String filename = basename + ".jpg";
        return new File(getCacheDirectory(), filename);
    }

    /**
     * Save the bitmap as jpeg file
     * @param bitmap the specified bitmap to be saved
     * @param destFile the destination file
     * @param quality the quality of the jpeg file
     * @return the absolute path if save successfully, otherwise null.
     */
    public static String saveAsJpeg(Bitmap bitmap, File destFile, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        if (destFile == null) {
            return null;
        }

        boolean result = false;
        FileOutputStream fout = null;
        String absFilePath = null;

        // Creation failures are only printed. If the file still cannot be opened,
        // FileNotFoundException is caught below and the method returns null.
        if (!destFile.exists()) {
            destFile.getParentFile().mkdirs();
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fout = new FileOutputStream(destFile);
            // compress returning false leaves the path null.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fout);

            // Closing before the path is set means a failed close also returns null. Nulling the
            // stream keeps the finally block from closing it twice.
            fout.close();
            fout = null;

            if (result)
                absFilePath = destFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is still set here only when something threw before the explicit close.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return absFilePath;
    }

    /**
     * Save the bitmap as png file
     * @param bitmap the specified bitmap to be saved
     * @param destFile the destination file
     * @param quality the quality of the png file
     * @return the absolute path if save successfully, otherwise null.
     */
    public static String saveAsPng(Bitmap bitmap, File destFile, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        if (destFile == null) {
            return null;
        }

        boolean result = false;
        FileOutputStream fout = null;
        String absFilePath = null;

        if (!destFile.exists()) {
            destFile.getParentFile().mkdirs();
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fout = new FileOutputStream(destFile);
            // PNG is lossless, so Android ignores the quality value; the parameter is kept only
            // for symmetry with saveAsJpeg.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, fout);

            fout.close();
            fout = null;

            if (result)
                absFilePath = destFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return absFilePath;
    }

    // overlay another picture on the bitmap
    public static Bitmap overlayBitmap(Bitmap bmp, Bitmap overlayBmp) {
        // Draws into bmp itself and returns that same instance, so bmp must be mutable for the
        // Canvas to accept it.
        if (bmp == null) {
            return null;
        }
        Bitmap bmOut;
        bmOut = bmp;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Canvas canvas = new Canvas(bmOut);
        canvas.drawBitmap(bmp, 0, 0, null);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        // Alpha 125 of 255 darkens the whole image by roughly half before the overlay is drawn.
        p.setAlpha(125);
        canvas.drawRect(0, 0, width, height, p);
        if (overlayBmp != null && !overlayBmp.isRecycled()) {
            // Centres the overlay: on a 200x100 bitmap a 50x50 overlay lands at (75, 25).
            canvas.drawBitmap(overlayBmp, (width - overlayBmp.getWidth()) / 2.0f,
                    (height - overlayBmp.getHeight()) / 2.0f, null);
        }

        canvas.save();
        canvas.restore();
        return bmOut;
    }

    /**
     * Same bounds-only read as getImageDimensions, but it returns the whole options object and has
     * no empty-path check.
     */
    public static BitmapFactory.Options readBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Stretches to exactly width x height without filtering, so the aspect ratio is not kept; the
     * source bitmap is not recycled.
     */
    public static String saveScaled(Bitmap bitmap, File destFile, int width, int height,
            int quality) {
        return saveAndRecycle(Bitmap.createScaledBitmap(bitmap, width, height, false), bitmap,
                destFile, quality);
    }

    public static String saveThumbnailInDirectory(String dirPath, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A random UUID name keeps concurrent thumbnails in one directory from colliding; an empty
        // directory path gives null.
        String destPath = combinePath(dirPath, UUID.randomUUID() + ".jpg");
        if (TextUtils.isEmpty(destPath)) {
            return null;
        }
        // Centre-crops to a fixed 320x280 and saves at JPEG quality 85, then hands the thumbnail
        // to ImageRecycler.
        Bitmap foregroundFinal = ThumbnailUtils.extractThumbnail(bitmap, 320, 280);
        saveAsJpeg(foregroundFinal, new File(destPath), 85);
        ImageRecycler.recycleBitmap(foregroundFinal);
        return destPath;
    }

    /**
     * Uses the smaller of the two ratios so both bounds hold, and the result can exceed 1 for
     * small images. With a 400x300 box, an 800x400 image gives min(0.5, 0.75) = 0.5.
     */
    public static float getChatReplyScale(int w, int h) {
        int max_width, max_height;
        if (w > h) {
            max_width = BinderSdkController
                    .getDimensionPixelSize2(R.dimen.chat_reply_page_max_width_h);
            max_height = BinderSdkController
                    .getDimensionPixelSize2(R.dimen.chat_reply_page_max_height_h);
        } else if (w < h) {
            max_width = BinderSdkController
                    .getDimensionPixelSize2(R.dimen.chat_reply_page_max_width_v);
            max_height = BinderSdkController
                    .getDimensionPixelSize2(R.dimen.chat_reply_page_max_height_v);
        } else {
            max_width = BinderSdkController
                    .getDimensionPixelSize2(R.dimen.chat_reply_page_max_width_s);
            max_height = BinderSdkController
                    .getDimensionPixelSize2(R.dimen.chat_reply_page_max_height_s);
        }

        return Math.min((float) max_width / w, (float) max_height / h);
    }

    /**
     * Same fit rule as getChatReplyScale, using the chat page dimension resources instead of the
     * reply ones.
     */
    public static float getChatPageScale(int w, int h) {
        int max_width, max_height;
        if (w > h) {
            max_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_width_h);
            max_height = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_height_h);
        } else if (w < h) {
            max_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_width_v);
            max_height = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_height_v);
        } else {
            max_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_width_s);
            max_height = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_height_s);
        }

        return Math.min((float) max_width / w, (float) max_height / h);
    }

    /**
     * Save the bitmap as jpeg file and recycle it afterwards, unless it is the caller's source
     * bitmap itself (a scaler returns the source when it already has the asked size).
     * @return the absolute path if save successfully, otherwise null.
     */
    private static String saveAndRecycle(Bitmap bitmap, Bitmap source, File destFile, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        if (destFile == null) {
            return null;
        }

        boolean result = false;
        FileOutputStream fout = null;
        String absFilePath = null;

        if (!destFile.exists()) {
            destFile.getParentFile().mkdirs();
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fout = new FileOutputStream(destFile);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fout);

            fout.close();
            fout = null;

            if (result)
                absFilePath = destFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Compares identity, not content. Recycling the source would invalidate the caller's
            // bitmap whenever the scaler returned it unchanged.
            if (bitmap != source) {
                bitmap.recycle();
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return absFilePath;
    }

    /**
     * Null or empty parts give null, which callers treat as "cannot save".
     */
    private static String combinePath(String dir, String filename) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)) {
            return null;
        }
        return FilenameUtils.concat(dir, filename);
    }

    /**
     * calculate the scale for the page so the image is fit to page area
     *
     * @param w: image width in pixel
     * @param h: image height in pixel
     */
    public static float getPageScale(int w, int h) {
        // Loads both a min and a max box for the orientation, so small images can be enlarged as
        // well as large ones shrunk.
        int max_width, max_height, min_width, min_height;
        if (w > h) {
            max_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_width_h);
            max_height = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_height_h);
            min_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_min_width_h);
            min_height =
                    BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_min_height_h);
        } else if (w < h) {
            max_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_width_v);
            max_height = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_height_v);
            min_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_min_width_v);
            min_height =
                    BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_min_height_v);
        } else {
            max_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_width_s);
            max_height = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_max_height_s);
            min_width = BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_min_width_s);
            min_height =
                    BinderSdkController.getDimensionPixelSize2(R.dimen.chat_page_min_height_s);
        }

        return computeScale(max_width, max_height, min_width, min_height, w, h);
    }

    public static float computeScale(int max_width, int max_height, int min_width, int min_height,
            int width, int height) {
        // Enlarging wins over shrinking: with a 200x200 minimum, a 100x400 image gets max(2, 0.5)
        // = 2 even if that exceeds the max box. An image already inside both boxes keeps scale 1.
        float scale = 1;
        // first enlarge page to min size
        if (height < min_height || width < min_width) {
            float scale1 = (float) min_width / width;
            float scale2 = (float) min_height / height;
            scale = Math.max(scale1, scale2);
        }
        // second shrink page if it's bigger than max size
        else if (height > max_height || width > max_width) {
            // Shrinking fits both bounds: with a 600x400 max, a 1200x400 image gets min(0.5, 1) =
            // 0.5.
            float scale1 = (float) max_width / width;
            float scale2 = (float) max_height / height;
            scale = Math.min(scale1, scale2);
        }
        return scale;
    }


    /**
     * Fits inside the box while keeping the aspect ratio, and enlarges when the image is smaller.
     * For example, 1000x500 into 300x300 gives scale 0.3 and a 300x150 result, with filtering on.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int max_width, int max_height) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix matrix = new Matrix();
        float width_scale = (float) max_width / w;
        float height_scale = (float) max_height / h;
        float scale = Math.min(width_scale, height_scale);
        matrix.postScale(scale, scale);
        // recreate the new Bitmap

        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
    }

    /**
     * Holds the whole encoded image in memory; quality 100 has no effect for PNG.
     */
    public static byte[] toPngBytes(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledFile(String filepath, int reqWidth, int reqHeight) {
        return decodeSampledFile(filepath, reqWidth, reqHeight, false);
    }

    /**
     * inMutable lets the caller draw on the result. An OutOfMemoryError is logged, followed by a
     * garbage collection hint, and the method returns null instead of throwing.
     */
    public static Bitmap decodeSampledFile(String filepath, int reqWidth, int reqHeight, boolean inMutable) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = inMutable;
        try {
            return BitmapFactory.decodeFile(filepath, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }
        return null;
    }

    public static Bitmap decodeSampledStream(InputStream is, int reqWidth, int reqHeight, boolean inMutable) {

        // buffer the stream so it can be reset after reading the bounds
        BufferedInputStream bis = new BufferedInputStream(is);
        // The bounds pass consumes bytes from the stream. Marking with the largest limit lets
        // reset rewind to the start, but the buffer may grow to hold the whole encoded image.
        bis.mark(Integer.MAX_VALUE);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = inMutable;
        try {
            // If reset fails, the IOException is logged and null is returned.
            bis.reset();
            return BitmapFactory.decodeStream(bis, null, options);

        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        } catch (IOException e) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }
        return null;
    }


    /**
     * Example: 4000x3000 with a 1000x1000 request. The first loop stops at 2, since 1500/2 is not
     * above 1000. The pixel count starts at 12,000,000/2 = 6,000,000 against a cap of 2,000,000.
     * Doubling goes to 4 (3,000,000), then 8 (1,500,000). Since 1,500,000 is within 0.85 of the
     * cap, the result is halved back to 4.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both halves must stay above the request, so this loop stops as soon as either
            // dimension would drop to it.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
            // Continue to double the inSampleSize until the area of the
            // image divided by
            // inSampleSize is at most 2*reqWidth*reqHeight.
            long total_pixels = width * height / inSampleSize;
            long max_total_pixels = reqWidth * 2L * reqHeight;

            while (total_pixels > max_total_pixels) {
                inSampleSize *= 2;
                // Each doubling halves only this running count, matching the "area divided by
                // inSampleSize" rule above.
                total_pixels /= 2;
            }

            // Calculate inSampleSize a better fit ( closer to the
            // requested
            // height and width)
            if (total_pixels <= max_total_pixels * 0.85) {
                inSampleSize /= 2;
            }
        }

        return inSampleSize;
    }
}

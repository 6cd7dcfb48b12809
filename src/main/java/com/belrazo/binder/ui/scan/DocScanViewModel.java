/*
 * Collects scanned document pages as PNG files in a "scan" folder under the SDK data directory and
 * can merge them into one PDF there. addPage, cropPage and scanPreview wrap their arguments in
 * holder objects and queue them on one worker HandlerThread. mWorkerCallback dispatches each
 * message to addPageImpl, cropPageImpl or PreviewScanner.scan, which decode, crop and write files
 * off the main thread. Results are posted back through mMainHandler, so mPages and the callbacks
 * are updated on the thread that built the ViewModel. PreviewScanner grades each camera frame and
 * captures a page by itself once a good document outline holds for about 1.5 seconds.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Size;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 * Doc scan ViewModel
 *
 */
public class DocScanViewModel extends ViewModel {
    /**
     * Scan states passed to ScanCallback.onScanned; a larger value means the frame passed more of
     * the checks in PreviewScanner.scan (outline found, large enough, proper perspective).
     */
    static final int SCAN_STATE_VALID_BORDER = 4;
    static final int SCAN_STATE_IMPROPER_PERSPECTIVE = 3;
    static final int SCAN_STATE_SMALL_BORDER = 2;
    static final int SCAN_STATE_INVALID_BORDER = 0;

    private final static String TAG = DocScanViewModel.class.getSimpleName();
    private final static String WORKER_NAME = "DocScanWorkerThread";
    /**
     * Bounding size for stored pages: calculateScale compares the longer side with MEAN_HEIGHT and
     * the shorter side with MEAN_WIDTH.
     */
    private final static int MEAN_WIDTH = 1080;
    private final static int MEAN_HEIGHT = 1440;
    private final static int MAX_DENSITY = 280;
    private final static int QUALITY = 80;
    /**
     * Pixel distance in processed-bitmap coordinates, used by isValidCropPoints both for "near an
     * image corner" and for "two crop points too close".
     */
    private final static int MIN_CROP_POINTS_DISTANCE = 8;

    /**
     * Message codes handled by mWorkerCallback; each handled case returns true so the Handler does
     * not also call its own handleMessage.
     */
    private final static int MSG_INIT = 0x1109;
    private final static int MSG_ADD_PAGE = 0x1110;
    private final static int MSG_CROP_PAGE = 0x1111;
    private final static int MSG_SCAN_PREVIEW = 0x1116;

    private final static String SCAN_DIR = "scan";

    // file path list of pages
    private final List<String> mPages = new ArrayList<>();
    /**
     * Built once at construction; holds every page PNG and the generated PDF, and its regular
     * files are wiped by initDir.
     */
    private final File mDir = new File(new File(BinderSdkController.getDataDirPath()), SCAN_DIR);

    /**
     * Runs on the worker thread, one message at a time in queue order, so adds, crops and preview
     * scans never overlap; a slow frame scan delays a queued add.
     */
    private final Handler.Callback mWorkerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_INIT: {
                    initDir();
                    return true;
                }
                case MSG_ADD_PAGE: {
                    AddPageInfo apInfo = (AddPageInfo)message.obj;
                    addPageImpl(apInfo.data, apInfo.callback);
                    return true;
                }
                case MSG_CROP_PAGE: {
                    CropPageInfo cpInfo = (CropPageInfo)message.obj;
                    cropPageImpl(cpInfo.srcBitmap, cpInfo.cropPoints, cpInfo.file, cpInfo.callback);
                    return true;
                }
                case MSG_SCAN_PREVIEW: {
                    ScanPreviewInfo spInfo = (ScanPreviewInfo)message.obj;
                    // PreviewScanner keeps per-frame state (allocations, timestamp) that is only
                    // touched here, on the worker thread.
                    mPreviewScanner.scan(
                            spInfo.data, spInfo.imageSize, spInfo.viewSize, spInfo.displayOrientation,
                            spInfo.callback);
                    return true;
                }
                default:
                    return false;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread constructing the ViewModel, which
     * must have one; every result runnable is posted here.
     */
    private final Handler mMainHandler = new Handler();
    private final PreviewScanner mPreviewScanner = new PreviewScanner();
    private Listener mListener;
    private EventListener mEventListener;

    private Handler mWorkerHandler;
    /**
     * Set lazily by getFileName or directly by updateFileName; createPdf reads the field as is, so
     * one of those must run before it.
     */
    private String mFileName;
    private int mFlashMode = 3;
    private boolean mAutoScan = true;

    /**
     * The scan directory is cleaned twice: synchronously here, and again when the worker handles
     * the MSG_INIT queued just before.
     */
    public DocScanViewModel() {
        final HandlerThread workerThread = new HandlerThread(WORKER_NAME);
        workerThread.start();
        mWorkerHandler = new Handler(workerThread.getLooper(), mWorkerCallback);
        mWorkerHandler.obtainMessage(MSG_INIT).sendToTarget();
        initDir();
    }

    /**
     * Quitting the looper drops queued messages that have not started; removePages then deletes
     * the files of every page in mPages.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        mWorkerHandler.getLooper().quit();
        removePages();
    }

    /**
     * Names have one-second resolution, so two pages written within the same second map to the
     * same path and the later write replaces the earlier file.
     */
    private static String generateName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Deletes only regular files directly in mDir (subfolders are skipped, not recursed) or
     * creates the folder when absent; any exception is logged, not thrown.
     */
    private void initDir() {
        try {

            if (mDir.exists()) {
                final File[] files = mDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return !file.isDirectory();
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            } else {
                mDir.mkdirs();
            }

        } catch (Exception e) {
            Log.w(TAG, "Initialize scan directory error caught!", e);
        }
    }

    /**
     * Example: a 4000x3000 photo gives scale max(1, 4000/1440, 3000/1080) = 2.78, so sFactor 0.36
     * shrinks it to about 1440x1080, then the 90-degree turn stores it as 1080x1440 portrait. An
     * 800x600 image gets scale 1, keeps its size and is only turned to 600x800.
     */
    private static Bitmap processBitmap(Bitmap bitmap) {
        final Size meanSize;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            meanSize = new Size(bitmap.getWidth(), bitmap.getHeight());
        } else {
            meanSize = new Size(bitmap.getHeight(), bitmap.getWidth());
        }

        // Arguments are passed as (shorter, longer) so calculateScale divides the longer side by
        // MEAN_HEIGHT and the shorter side by MEAN_WIDTH.
        final float scale = calculateScale(meanSize.getHeight(), meanSize.getWidth());
        float sFactor = 1 / scale;
        if (sFactor > 1.0f) {
            sFactor = 1.0f;
        }

        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(sFactor, sFactor);
        bitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, false);

        // Landscape results are turned so every stored page is portrait; portrait or square
        // bitmaps are left as they are.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            final Matrix tMatrix = new Matrix();
            tMatrix.setRotate(90f);
            bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), tMatrix, false);
        }

        return bitmap;
    }

    /**
     * Writes to a fresh timestamped file; returns null when nextFile cannot create the folder or
     * when opening or compressing throws, and callers treat any non-null result as success.
     */
    private File writePage2File(Bitmap bitmap) {
        // write new page to file system
        File output = nextFile();
        if (output != null) {
            OutputStream os;
            try {
                os = new FileOutputStream(output);

                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                final boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                if (success) {
                    os.flush();
                    os.close();
                    Log.d(TAG, "new page write to " + output.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.w(TAG, "write new page to file failed!", e);
                return null;
            }
        } else {
            Log.w(TAG, "create file for new page failed!");
        }
        return output;
    }

    /**
     * data is an encoded image (decoded with BitmapFactory), not a raw preview frame. The page
     * path is added to mPages inside the posted runnable so the list is only changed on the main
     * thread; callback.onSuccess runs before onPageAdded.
     */
    private void addPageImpl(byte[] data, final Callback callback) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        bitmap = processBitmap(bitmap);

        final File file = writePage2File(bitmap);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean success = file != null;
                if (success) {
                    mPages.add(file.getAbsolutePath());
                }
                callback.onSuccess(success);

                if (success && mEventListener != null) {
                    mEventListener.onPageAdded(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Returns the divisor needed to fit inside MEAN_WIDTH x MEAN_HEIGHT, never below 1, so images
     * are only ever shrunk.
     */
    private static float calculateScale(int width, int height) {
        return Math.max(
                1.0f,
                Math.max(((float) height) / MEAN_HEIGHT,((float) width) / MEAN_WIDTH));
    }

    /**
     * Percentage from the tighter of the two fit ratios, capped at 100 and truncated; for density
     * 1 and 2160x2880 both ratios are 0.5, giving 50.
     */
    private static int calculateQuality(int srcWidth, int srcHeight, int density) {
        final float wRatio = ((float) MEAN_WIDTH) / (density * srcWidth);
        final float hRatio = ((float) MEAN_HEIGHT) / (density * srcHeight);
        return (int)(Math.min(1.0f, Math.min(wRatio, hRatio)) * 100);
    }

    /**
     * Overwrites an existing page in place: the old file must be deleted first, so a missing file
     * makes the crop fail. mPages is not changed because the path stays the same.
     */
    private void cropPageImpl(
            Bitmap srcBitmap, Point[] cropPoints, final File file, final Callback callback) {
        boolean success = false;
        try {
            final Bitmap cropped = SmartCropper.crop(srcBitmap, cropPoints);

            // delete returns false rather than throwing, which skips the write and leaves success
            // false.
            if (file.delete()) {
                final OutputStream os = new FileOutputStream(file);
                if (cropped.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    os.flush();
                    os.close();
                    success = true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "crop page failed!", e);
        }

        final boolean finalSuccess = success;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(finalSuccess);

                if (finalSuccess && mEventListener != null) {
                    mEventListener.onPageCropped(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Calculate a name for next file
     */
    private File nextFile() {
        boolean success = true;
        if (!mDir.exists()) {
            success = mDir.mkdirs();
        }

        if (success) {
            return new File(mDir, generateName() + ".png");
        } else {
            return null;
        }
    }

    /**
     * File.delete signals ordinary failure by returning false; the catch covers only exceptions
     * such as SecurityException.
     */
    private void removePages() {
        for (String page : mPages) {
            final File file = new File(page);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    Log.w(TAG, "removePage, delete file({}) failed!", page);
                }
            }
        }

        mPages.clear();
    }

    /**
     * Callable from any thread. The byte array is stored without copying, so the caller must not
     * reuse it until the callback fires.
     */
    void addPage(byte[] data, Callback callback) {
        final AddPageInfo apInfo = new AddPageInfo();
        apInfo.data = data;
        apInfo.callback = callback;

        mWorkerHandler.obtainMessage(MSG_ADD_PAGE, apInfo).sendToTarget();
    }

    /**
     * cropPoints are in srcBitmap's own pixel coordinates and go straight to SmartCropper.crop;
     * filePath should name an existing page file.
     */
    void cropPage(
            Bitmap srcBitmap, Point[] cropPoints, String filePath, final Callback callback) {
        final CropPageInfo cpInfo = new CropPageInfo();
        cpInfo.srcBitmap = srcBitmap;
        cpInfo.cropPoints = cropPoints;
        cpInfo.file = new File(filePath);
        cpInfo.callback = callback;

        mWorkerHandler.obtainMessage(MSG_CROP_PAGE, cpInfo).sendToTarget();
    }

    /**
     * Each call queues one frame; frames are scanned strictly in order on the worker, so a backlog
     * delays every later frame.
     */
    void scanPreview(
            byte[] data, Size imageSize, Size viewSize, int displayOrientation, ScanCallback callback) {
        final ScanPreviewInfo spInfo = new ScanPreviewInfo();
        spInfo.data = data;
        spInfo.imageSize = imageSize;
        spInfo.viewSize = viewSize;
        spInfo.displayOrientation = displayOrientation;
        spInfo.callback = callback;

        mWorkerHandler.obtainMessage(MSG_SCAN_PREVIEW, spInfo).sendToTarget();
    }

    /**
     * Returns the live list, not a copy, so readers see later adds and removals and should read it
     * on the main thread.
     */
    List<String> getPages() {
        return mPages;
    }

    int getFlashMode() {
        return mFlashMode;
    }

    void setFlashMode(int flashMode) {
        mFlashMode = flashMode;
    }

    void setAutoScan(boolean autoScan) {
        mAutoScan = autoScan;
    }

    boolean isAutoScan() {
        return mAutoScan;
    }

    /**
     * Forwards to the listener only; no pages or files are touched.
     */
    void cancel() {
        if (mListener != null) {
            mListener.onCanceled();
        }
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * onPageDeleted fires only when the path was listed in mPages, but the file is deleted even
     * when it was not.
     */
    void removePage(String filePath) {
        if (mPages.remove(filePath) && mEventListener != null) {
            mEventListener.onPageDeleted(filePath);
        }

        final File file = new File(filePath);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                Log.w(TAG, "removePage, delete file({}) failed!", filePath);
            }
        }
    }

    /**
     * Built once and cached: the localized scan label plus the current date and time with
     * abbreviated names, the year and the flag from AppUiUtils.getTimeFormatFlag. It stays cached
     * until updateFileName replaces it.
     */
    String getFileName() {
        if (TextUtils.isEmpty(mFileName)) {
            final Context context = BinderSdkController.getInstance().getApplication();
            int time_format_flag = AppUiUtils.getTimeFormatFlag(context);
            int format_flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR |
                                    time_format_flag;
            mFileName = context.getString(R.string.Doc_scan)
                    + " " + DateUtils.formatDateTime(context, System.currentTimeMillis(), format_flags);
        }

        return mFileName;
    }

    void updateFileName(String name) {
        mFileName = name;
    }

    void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    /**
     * Runs on the caller's thread and decodes every page there. Each page is sized 160/densityDpi
     * of the bitmap: at 480 dpi the ratio is 0.333, so a 1080x1440 page becomes a 360x480 PDF
     * page, and the matching matrix scales the bitmap to fill it. Pages are numbered from 1 in
     * mPages order.
     */
    void createPdf() {
        final PdfDocument document = new PdfDocument();
        int pageNumber = 1;

        final Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        final float ratio = 160.0f /
                BinderSdkController.getContext().getResources().getDisplayMetrics().densityDpi;
        final Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);

        for (String page : mPages) {
            final Bitmap bitmap = BitmapFactory.decodeFile(page);
            final PdfDocument.PageInfo.Builder builder = new PdfDocument.PageInfo.Builder(
                    (int)(bitmap.getWidth() * ratio), (int)(bitmap.getHeight() * ratio), pageNumber);
            final PdfDocument.Page pdfPage = document.startPage(builder.create());
            pdfPage.getCanvas().drawBitmap(bitmap, matrix, paint);
            document.finishPage(pdfPage);
            ++pageNumber;
        }

        // The PDF lands in the same folder as the pages, named after mFileName; onFileCreated is
        // called only when writing succeeds.
        final File output = new File(mDir, mFileName + ".pdf");
        try {
            final OutputStream os = new FileOutputStream(output);
            document.writeTo(os);
            document.close();
            Log.d(TAG, "PDF document created at " + output.getAbsolutePath());

            if (mListener != null) {
                mListener.onFileCreated(output.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.w(TAG, "create PDF document failed!", e);
        }
    }

    /**
     * Holds RenderScript objects reused across frames. timestamp uses Long.MAX_VALUE to mean no
     * unbroken run of valid frames has started.
     */
    private class PreviewScanner {
        private RenderScript rs;
        private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
        private Allocation in, out;
        // Previous frame YUV data size
        private int mPreviousFrameSize;
        private int scanState;
        // Timestamp for locating the valid document, in milliseconds
        private long timestamp;

        PreviewScanner() {
            rs = RenderScript.create(BinderSdkController.getContext());
            yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
            mPreviousFrameSize = 0;
            scanState = SCAN_STATE_INVALID_BORDER;
            timestamp = Long.MAX_VALUE;
        }

        /**
         * Allocations are rebuilt only when the frame's byte length changes; the output size comes
         * from imageSize. The returned bitmap has gone through processBitmap, so crop points found
         * on it are in that shrunk, portrait frame. A RenderScript argument error yields null.
         */
        private Bitmap data2Bitmap(byte[] data, Size imageSize) {
            if (mPreviousFrameSize != data.length) {
                // The YUV data size changed
                final Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(data.length);
                in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

                final Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs));
                rgbaType.setX(imageSize.getWidth()).setY(imageSize.getHeight());
                out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);

                mPreviousFrameSize = data.length;
            }

            Bitmap targetBitmap = Bitmap.createBitmap(
                    imageSize.getWidth(), imageSize.getHeight(), Bitmap.Config.ARGB_8888);
            try {
                in.copyFrom(data);
                yuvToRgbIntrinsic.setInput(in);
                yuvToRgbIntrinsic.forEach(out);
                out.copyTo(targetBitmap);

                return processBitmap(targetBitmap);
            } catch (RSIllegalArgumentException e) {
                Log.e(TAG, "PreviewScanner.data2Bitmap failed!", e);
                return null;
            }
        }

        /**
         * Expects four points. Rejects a null point, a quad whose four points each lie within 8 px
         * of an image corner, any two points closer than 8 px (six pairs checked), and a
         * non-convex quad. Example: (3,2), (1078,5), (1075,1436), (4,1439) on a 1080x1440 bitmap
         * are all near corners, so it is rejected.
         */
        private boolean isValidCropPoints(Point[] cropPoints, Size bmSize) {
            for (Point point : cropPoints) {
                if (point == null) {
                    Log.d(TAG, "PreviewScanner.isValidCropPoints: null point found!");
                    return false;
                }
            }

            // Check crop points near the four borders
            final Point[] corners = {
                new Point(0, 0),
                new Point(bmSize.getWidth(), 0),
                new Point(bmSize.getWidth(), bmSize.getHeight()),
                new Point(0, bmSize.getHeight())
            };
            int countOfNear = 0;
            for (Point point : cropPoints) {
                // Seeding min with the bitmap height caps it, so a point far from every corner
                // still gets a finite distance.
                double min = (double)bmSize.getHeight();
                for (Point corner : corners) {
                    min = Math.min(min, distance(point, corner));
                }
                if (min < (double)MIN_CROP_POINTS_DISTANCE) {
                    ++countOfNear;
                }
            }
            if (countOfNear == 4) {
                Log.d(TAG, "PreviewScanner.isValidCropPoints: four crop points are near the border!");
                return false;
            }

            // Check crop points near with each other
            final int count = 4;
            for (int i = 0; i < count; i++) {
                for (int j = i + 1; j < count; ++j) {
                    if (distance(cropPoints[i], cropPoints[j]) < (double)MIN_CROP_POINTS_DISTANCE) {
                        Log.d(TAG, "PreviewScanner.isValidCropPoints: too near crop points found!");
                        return false;
                    }
                }
            }

            // Check if a quadrangle which is composed of these crop points is concave or convex
            if (!isConvex(cropPoints)) {
                Log.d(TAG, "PreviewScanner.isValidCropPoints: concave quadrangle scanned!");
                return false;
            }

            return true;
        }

        /**
         * Takes the turn direction at each vertex: bit 1 records a positive cross product, bit 2 a
         * zero or negative one. Once both bits are set the turns disagree and the quad is reported
         * as concave. A collinear triple counts as negative, so it fails an otherwise
         * positive-turning quad. A square (0,0), (10,0), (10,10), (0,10) gives +100 at every
         * vertex and passes.
         */
        private boolean isConvex(Point[] cropPoints) {
            int direction = 0;
            int count = cropPoints.length;
            for (int i = 0; i < count; i++) {
                int curDir = crossProduct(
                        cropPoints[i],
                        cropPoints[(i + 1) % count],
                        cropPoints[(i + 2) % count]);
                if (curDir > 0) {
                    direction |= 0x01;
                } else {
                    direction |= 0x02;
                }
                if (direction == 0x03) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Z component of (p2 - p1) x (p3 - p2): positive for one turn direction, negative for the
         * other, zero when the three points are collinear.
         */
        private int crossProduct(Point p1, Point p2, Point p3) {
            return ((p2.x - p1.x) * (p3.y - p2.y) - (p2.y - p1.y) * (p3.x - p2.x));
        }

        private double distance(Point p1, Point p2) {
            return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
        }

        /**
         * Scales by the larger of the two view/image ratios, so the image covers the view. Points
         * are scaled about the origin with no shift. Example: bitmap 1080x1440 and view 1080x2160
         * give scale 1.5, so (100,200) maps to (150,300).
         */
        private Point[] getViewPoints(Point[] cropPoints, Size imageSize, Size viewSize) {
            final float scale = Math.max(
                    ((float) viewSize.getWidth()) / imageSize.getWidth(),
                    ((float) viewSize.getHeight()) / imageSize.getHeight());
            final Point[] viewPoints = new Point[cropPoints.length];
            for (int i = 0; i < cropPoints.length; i++) {
                viewPoints[i] = new Point(
                        (int) (cropPoints[i].x * scale), (int) (cropPoints[i].y * scale));
            }

            return viewPoints;
        }

        /**
         * Compares the two diagonals (points 0 to 2 and 1 to 3) with 70% of the view diagonal; the
         * area counts as small only if both are shorter. For a 1080x1440 view the diagonal is
         * 1800, so MIN is 1260.
         */
        private boolean isSmallArea(Point[] viewPoints, Size viewSize) {
            final double d01 = distance(viewPoints[0], viewPoints[2]);
            final double d13 = distance(viewPoints[1], viewPoints[3]);
            final double MIN = Math.sqrt(
                    Math.pow(viewSize.getWidth(), 2) + Math.pow(viewSize.getHeight(), 2)) * 0.7;
            if (d01 < MIN && d13 < MIN) {
                Log.d(TAG, "PreviewScanner.isSmallArea: d01={}, d13={}, MIN={}", d01, d13, MIN);
                return true;
            }
            return false;
        }

        /**
         * The diagonals of a parallelogram bisect each other, so their midpoints coincide.
         * Midpoints farther apart than 10% of the view width (108 px for 1080) mean a strongly
         * tilted quad.
         */
        private boolean isImproperPerspective(Point[] viewPoints, Size viewSize) {
            final Point m1 = new Point(
                    (viewPoints[0].x + viewPoints[2].x) / 2,
                    (viewPoints[0].y + viewPoints[2].y) / 2);
            final Point m2 = new Point(
                    (viewPoints[1].x + viewPoints[3].x) / 2,
                    (viewPoints[1].y + viewPoints[3].y) / 2);
            final double distance = distance(m1, m2);
            return distance > 0.1f * viewSize.getWidth();
        }

        /**
         * Every exit path except a valid frame resets timestamp, so auto-capture needs an unbroken
         * run of valid frames. Example: valid frames at 1000, 2000 and 2600 ms set timestamp to
         * 1000, then give 1000 ms (no capture), then 1600 ms, which triggers the capture.
         */
        private void scan(
                byte[] data, Size imageSize, Size viewSize, int displayOrientation,
                final ScanCallback callback) {
            // Convert YUV data to bitmap firstly
            final Bitmap target = data2Bitmap(data, imageSize);
            Point[] cropPoints = null;
            Point[] viewPoints = null;
            boolean autoTakePicture = false;
            if (target == null) {
                Log.w(TAG, "PreviewScanner.scan: create bitmap failed!");
                timestamp = Long.MAX_VALUE;
                scanState = SCAN_STATE_INVALID_BORDER;
            } else {
                final Size bmSize = new Size(target.getWidth(), target.getHeight());
                // Scan now
                cropPoints = SmartCropper.scan(target);

                // Check crop points
                if (isValidCropPoints(cropPoints, bmSize)){
                    viewPoints = getViewPoints(cropPoints, bmSize, viewSize);
                    Log.d(TAG, "Crop:{}, view:{}",
                            Arrays.toString(cropPoints), Arrays.toString(viewPoints));
                    if (isSmallArea(viewPoints, viewSize)) {
                        Log.d(TAG, "PreviewScanner.scan: doc is not large enough!");
                        scanState = SCAN_STATE_SMALL_BORDER;
                        timestamp = Long.MAX_VALUE;
                    } else if (isImproperPerspective(viewPoints, viewSize)) {
                        Log.d(TAG, "PreviewScanner.scan: improper perspective!");
                        scanState = SCAN_STATE_IMPROPER_PERSPECTIVE;
                        timestamp = Long.MAX_VALUE;
                    } else {
                        scanState = SCAN_STATE_VALID_BORDER;
                        // Update timestamp
                        final long cur = SystemClock.elapsedRealtime();

                        if (timestamp == Long.MAX_VALUE) {
                            timestamp = cur;
                        } else if (cur - timestamp >= 1500) { // About 1.5 seconds
                            autoTakePicture = true;
                        }
                    }
                } else {
                    Log.d(TAG, "PreviewScanner.scan: invalid crop points({}) scanned!",
                            Arrays.toString(cropPoints));
                    scanState = SCAN_STATE_INVALID_BORDER;
                    cropPoints = null;
                    viewPoints = null;
                    timestamp = Long.MAX_VALUE;
                }
            }

            // Copies values into final locals for the runnable; scanState may change with the next
            // frame before the main thread runs it.
            final int state = scanState;
            final Point[] finalViewPoints = viewPoints;
            final boolean finalAutoTakePicture = autoTakePicture;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanned(state, finalViewPoints, finalAutoTakePicture);
                }
            });
            // onScanned with autoTakePicture true is always posted before onAutoTakePicture, so
            // the UI sees them in that order.
            if (!autoTakePicture) {
                return;
            }
            // Crop the image & save it as a new page file
            final Bitmap cropped = SmartCropper.crop(target, cropPoints);
            final File file = writePage2File(cropped);
            // Reset so a further auto-capture needs another full 1.5-second run of valid frames.
            timestamp = Long.MAX_VALUE;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (file != null) {
                        mPages.add(file.getAbsolutePath());
                        if (mEventListener != null) {
                            mEventListener.onPageAdded(file.getAbsolutePath());
                        }
                    }
                    callback.onAutoTakePicture(file != null);
                }
            });
        }
    }

    /**
     * Argument holders carried in Message.obj; the cast in mWorkerCallback must match the message
     * code used to send each one.
     */
    private static class AddPageInfo {
        byte[] data;
        Callback callback;
    }

    private static class CropPageInfo {
        Bitmap srcBitmap;
        Point[] cropPoints;
        File file;
        Callback callback;
    }

    private static class ScanPreviewInfo {
        byte[] data;
        Size imageSize;
        Size viewSize;
        int displayOrientation;
        ScanCallback callback;
    }

    /**
     * Called on the main-handler thread once each add or crop has finished.
     */
    interface Callback {
        void onSuccess(boolean success);
    }

    /**
     * onCanceled runs on cancel's caller thread, and onFileCreated runs on createPdf's caller
     * thread.
     */
    interface Listener {
        void onCanceled();
        void onFileCreated(String path);
    }

    /**
     * onPageAdded and onPageCropped arrive through mMainHandler; onPageDeleted runs on the thread
     * that called removePage.
     */
    interface EventListener {
        void onPageAdded(String path);
        void onPageCropped(String path);
        void onPageDeleted(String path);
    }

    /**
     * onScanned comes once per frame, with null viewPoints unless the crop points passed
     * isValidCropPoints; onAutoTakePicture follows only an onScanned that reported true.
     */
    interface ScanCallback {
        void onScanned(int state, Point[] viewPoints, boolean autoTakePicture);
        void onAutoTakePicture(boolean successful);
    }
}

/*
 * Records a view, optionally with camera preview frames composited over it, into MPEG-4 segments
 * with MediaRecorder, and joins the segments into one file when recording stops. While recording,
 * CaptureTask snapshots the view on the main thread into a small bitmap pool, and the camera
 * callback converts preview frames into a shared CameraBitmapInfo on a background HandlerThread.
 * CompositeTask, on that same thread, draws those two sources onto the recorder's input Surface.
 * Each pause closes a segment, each resume opens a new one, and stopping records a short watermark
 * segment. WatermarkTask then calls muxClips, which concatenates the segments with mp4parser into
 * outputPath.
 */
package com.belrazo.binder.recording;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.google.android.cameraview.CameraView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.FileUtils;

/**
 * Registers itself as the CameraView's preview callback so that onDataAvailable receives camera
 * frames; the fields below are shared between the main thread, the camera callback and the
 * background compositing thread.
 */
public class ScreenRecorder implements Recorder, CameraView.d_2 {
    /**
     * Logs appear under the Recorder interface's simple name, not this class's.
     */
    private static final String TAG = Recorder.class.getSimpleName();

    private Recorder.RecordingListener listener;
    private final Context context;
    private final List<String> mVideoClips = new ArrayList<String>();
    /**
     * Factor from view pixels to video pixels; startRecording only lowers it, in steps of 0.1, and
     * it scales both the snapshot drawing and the camera overlay geometry.
     */
    private float mScale = 1.0f;
    private MediaRecorder mediaRecorder;
    private volatile Surface surface;
    private String outputPath;
    private long mStartTime;
    private boolean recording, mIsPaused = false;
    private View view;
    /**
     * Milliseconds between capture and composite passes, derived from mFrameRate; 10 fps gives 100
     * ms.
     */
    private int mFrameInterval = 1000 / 10;
    private final Handler mainHandler = new Handler();
    private Handler mBgHandler = null;
    private Runnable captureTask, watermarkTask;
    private volatile Runnable compositeTask;
    private Bitmap watermark;
    /**
     * mVideoWidth and mVideoHeight are the encoder size set in startRecording; watermarkFrameCount
     * counts watermark frames drawn in the current watermark segment.
     */
    private int watermarkFrameCount = 0, mVideoWidth, mVideoHeight, mFrameRate = 10;
    private String currentSegmentPath;
    /**
     * When true, muxClips repeats the final (watermark) clip so it shows for longer;
     * prepareRecorder clears it when no watermark is produced.
     */
    private boolean extendLastClip = true;
    /**
     * Top edge of the window's visible display frame; it is subtracted from on-screen y positions
     * so camera overlays line up with the view snapshot drawn at the canvas origin.
     */
    private final int topOffset;
    /**
     * Holds at most three view snapshots, oldest first; CaptureTask fills it and CompositeTask
     * drains it.
     */
    private final BitmapPool bitmapPool = new BitmapPool(3);

    private final RenderScript renderScript;
    private final ScriptIntrinsicYuvToRGB yuvToRgb;
    private Allocation inputAllocation, outputAllocation;
    /**
     * Byte length of the last YUV frame; the RenderScript allocations are rebuilt only when it
     * changes.
     */
    private int lastDataLength = 0;
    private final int screenWidth;

    /**
     * Lets onDataAvailable accept a new camera frame only after CompositeTask has run since the
     * last one was published, so at most one converted frame waits at a time.
     */
    private volatile boolean readyForFrame = true;

    /**
     * The context must be an Activity, because the cast below throws for any other Context; the
     * display frame, the RenderScript YUV converter and the screen width are all read once here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ScreenRecorder(Context context) {
        this.context = context;

        final Rect rect = new Rect();
        Activity hostAct = (Activity) context;
        hostAct.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        topOffset = rect.top;

        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(
                renderScript, Element.U8_4(renderScript));

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        Log.d(TAG, "Screen width is " + screenWidth);
    }

    /**
     * Passing the view that is already set does nothing; otherwise the old view stops calling
     * back, the cached camera frame is dropped so a frame from the previous camera is never drawn,
     * and the new view (if not null) starts calling back.
     */
    @Override
    public void setCameraView(CameraView cameraView) {
        Log.d(TAG, "setCameraView: " + cameraView);
        if (this.cameraView == cameraView) {
            return;
        }

        if (this.cameraView != null) {
            this.cameraView.setPreviewCallback(null);
        }
        cameraBitmap = null;
        this.cameraView = cameraView;
        if (this.cameraView != null) {
            this.cameraView.setPreviewCallback(this);
        }
    }

    /**
     * Requires both views to exist, the camera view's a() to hold, and the camera view to be at
     * least as wide as the screen; CaptureTask snapshots the view only when this fails, and
     * CompositeTask draws the camera frame alone only when it held.
     */
    private boolean canCapture(CameraView camera, View view) {
        return camera != null && view != null
                && camera.a()
                && camera.getWidth() >= screenWidth;
    }

    /**
     * Thread-safe FIFO of bitmaps; the main thread adds snapshots while the background thread
     * polls them.
     */
    private static class BitmapPool {
        private final ConcurrentLinkedQueue<Bitmap> pool =
                new ConcurrentLinkedQueue<Bitmap>();
        private int maxCount = 0;

        BitmapPool(int maxCount) {
            this.maxCount = maxCount;
        }

        /**
         * Adds data at the tail; once the pool already holds maxCount bitmaps the head is removed
         * first and recycled, so with maxCount 3 the fourth exchange evicts the first snapshot.
         * Returns that evicted bitmap, already recycled, or null.
         */
        public Bitmap exchange(Bitmap data) {
            Bitmap popData = null;
            if (pool.size() >= maxCount) {
                popData = pool.poll();
            }

            pool.offer(data);
            recycleBitmap(popData);

            return popData;
        }

        public Bitmap peek() {
            return pool.peek();
        }

        public Bitmap poll() {
            return pool.poll();
        }

        private void recycleBitmap(Bitmap bitmap) {
            if (isUsable(bitmap)) {
                bitmap.recycle();
            }
        }

        /**
         * Polls until the queue is empty, recycling each bitmap; the final null poll ends the
         * loop.
         */
        public void clear() {
            Bitmap bitmap;
            do {
                bitmap = pool.poll();
                recycleBitmap(bitmap);
            } while (bitmap != null);
        }
    }

    /**
     * Snapshot of the camera view's geometry taken when a preview frame arrives, with the
     * converted bitmap attached later on the background thread.
     */
    private class CameraBitmapInfo {
        private Bitmap bitmap;
        private int bitmapWidth, bitmapHeight;

        private final int viewWidth, viewHeight;
        private final int facing;
        private int rotation;
        private final int[] viewPosition = new int[2];

        private boolean valid;

        /**
         * valid records whether canCapture held at frame time, and viewPosition is the view's
         * on-screen top-left, which still includes topOffset.
         */
        CameraBitmapInfo(CameraView view) {
            valid = canCapture(view, ScreenRecorder.this.view);
            facing = view.getFacing();
            viewWidth = view.getWidth();
            viewHeight = view.getHeight();
            view.getLocationOnScreen(viewPosition);
        }

        void set(Bitmap bitmap, int bitmapWidth, int bitmapHeight, int rotation) {
            this.bitmap = bitmap;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            this.rotation = rotation;
        }

        @Override
        public String toString() {
            return "CameraBitmapInfo=[" + "bitmap=" + bitmap +
                    ", bitmapHeight=" + bitmapHeight +
                    ", bitmapWidth=" + bitmapWidth +
                    ", rotate=" + rotation +
                    ", viewHeight=" + viewHeight +
                    ", viewWidth=" + viewWidth +
                    ", viewPosition=" + viewPosition[0] +
                    "-" + viewPosition[1] +
                    ", facing=" + facing + "]";
        }
    }

    /**
     * Creates the HandlerThread lazily; after muxClips or discardRecording quit its looper and set
     * the field to null, the next call starts a new thread.
     */
    private Handler getBgHandler() {
        if (mBgHandler == null) {
            HandlerThread backgroundThread = new HandlerThread("background");
            backgroundThread.start();
            mBgHandler = new Handler(backgroundThread.getLooper());
        }

        return mBgHandler;
    }

    /**
     * Runs synchronously on the caller's thread. An empty clip list reports a null path and
     * returns before the background looper is quit; otherwise the clips are appended in list
     * order, so segments play in the order they were recorded and the watermark comes last.
     */
    private void muxClips() {
        try {
            if (mVideoClips.size() <= 0) {
                listener.onRecordingFinished(null, 0L);
                Log.e(TAG, "mVideoClips.size() <=0");
                return;
            }

            if (extendLastClip) {
                // Append the last clip (the watermark clip) five more times.
                String lastFile = mVideoClips.get(mVideoClips.size() - 1);
                for (int i = 0; i < 5; i++) {
                    mVideoClips.add(lastFile);
                }
                getEstimatedSize();
            }
            List<Movie> movieList = new ArrayList<Movie>(mVideoClips.size());
            for (String video : mVideoClips) {
                movieList.add(MovieCreator.build(video));
            }
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            // Tracks are split by their ISO handler type; the watermark segment is recorded
            // without an audio source, so it adds only a video track.
            for (Movie movie : movieList) {
                for (Track track : movie.getTracks()) {
                    if (track.getHandler().equals("soun")) {
                        audioTracks.add(track);
                    }
                    if (track.getHandler().equals("vide")) {
                        videoTracks.add(track);
                    }
                }
            }

            Movie mergedMovie = new Movie();
            // Each AppendTrack joins all tracks of one kind end to end, so the merged movie has at
            // most one audio and one video track.
            if (!audioTracks.isEmpty()) {
                mergedMovie.addTrack(new AppendTrack(audioTracks.toArray(
                        new Track[audioTracks.size()])));
            }

            if (!videoTracks.isEmpty()) {
                mergedMovie.addTrack(new AppendTrack(videoTracks.toArray(
                        new Track[videoTracks.size()])));
            }

            Container outputFile = new DefaultMp4Builder().build(mergedMovie);
            FileChannel fileOutputStream = new RandomAccessFile(outputPath, "rw").getChannel();
            Log.d(TAG, "Write to " + outputPath);
            outputFile.writeContainer(fileOutputStream);
            fileOutputStream.close();

            // Delete the temporary video clips
            for (int i = 0; i < mVideoClips.size(); i++) {
                // Names are rebuilt from indices as prepareRecorder assigned them; with the
                // repeated watermark entries the loop also reaches indices that were never
                // written, which deleteQuietly ignores.
                String clipPath = context.getCacheDir() + "/" + i + ".mp4";
                FileUtils.deleteQuietly(new File(clipPath));
            }
            mVideoClips.clear();

            listener.onRecordingFinished(outputPath, mStartTime);
        } catch (IOException ioErr) {
            Log.e(TAG, "Error when build audio track", ioErr);
            if (listener != null) {
                listener.onRecordingError();
            }
        }

        // Reached after both success and IOException; quitting the looper and nulling the handler
        // also stops CompositeTask from rescheduling itself.
        if (mBgHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBgHandler.getLooper().quitSafely();
            } else {
                mBgHandler.getLooper().quit();
            }

            mBgHandler = null;
        }
    }

    /**
     * Sums the sizes of the stored clips that exist, plus the open segment while recording, then
     * adds a margin of width times height times 12 / 100 bytes; for a 540 by 960 video that margin
     * is 62,208 bytes.
     */
    @Override
    public long getEstimatedSize() {
        long videoLength = 0L;
        for (String path : mVideoClips) {
            File file = new File(path);
            if (file.exists()) {
                videoLength += file.length();
            }
        }

        if (recording) {
            File file = new File(currentSegmentPath);
            if (file.exists()) {
                videoLength += file.length();
            }
        }

        long estimateSize = mVideoHeight * mVideoWidth * 4L * 3L / 100L;
        return videoLength + estimateSize;
    }

    /**
     * Target encoder size and frame rate, taken from the camcorder profile and oriented to match
     * the screen.
     */
    private static final class RecordingInfo {
        final int width, height, frameRate;

        RecordingInfo(int width, int height, int frameRate) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }

        @Override
        public String toString() {
            return "RecordingInfo{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    '}';
        }
    }

    /**
     * Falls back to 640 by 480 at 30 fps when no QUALITY_HIGH profile is returned.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private RecordingInfo getRecordingInfo() {
        boolean isLandscape =
                context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
        // get the camcorder profile to determine the recording size and frame rate
        int cameraWidth = 640, cameraHeight = 480, cameraFrameRate = 30;

        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        if (camcorderProfile != null) {
            cameraWidth = camcorderProfile.videoFrameWidth;
            cameraHeight = camcorderProfile.videoFrameHeight;
            cameraFrameRate = camcorderProfile.videoFrameRate;
        }

        Log.d(TAG, "CamcorderProfile: cameraWidth = " + cameraWidth
                + ", cameraHeight = " + cameraHeight
                + ", cameraFrameRate = " + cameraFrameRate
                + ", isLandscape = " + isLandscape);

        // Profiles report a landscape size, so in portrait the sides are swapped; a 1920 by 1080
        // profile becomes width 1080 and height 1920.
        if (!isLandscape) {
            return new RecordingInfo(cameraHeight, cameraWidth, cameraFrameRate);
        } else {
            return new RecordingInfo(cameraWidth, cameraHeight, cameraFrameRate);
        }
    }

    /**
     * Reattaches the preview callback removed by pauseRecording and opens a new segment; the null
     * argument makes startRecording keep the size, scale and output path from the first start.
     */
    @Override
    public void resumeRecording() {
        Log.d(TAG, "resumeRecording");
        mIsPaused = false;
        if (cameraView != null) {
            cameraView.setPreviewCallback(this);
        }
        startRecording(null);
        if (listener != null) {
            listener.onRecordingResumed();
        }
    }

    /**
     * Cancels every frame task before stopping the recorder so nothing draws into the surface
     * while it is torn down; does nothing when no segment is open, for example after a pause.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopCurrentRecording() {
        Log.d(TAG, "stopCurrentRecording");
        if (recording) {
            mainHandler.removeCallbacks(captureTask);
            captureTask = null;

            bitmapPool.clear();

            mainHandler.removeCallbacks(watermarkTask);
            watermarkTask = null;

            mBgHandler.removeCallbacks(compositeTask);
            compositeTask = null;
            // The segment joins mVideoClips only if stop() returns normally; MediaRecorder.stop
            // throws when no valid data was written, and that segment is then left out.
            try {
                mediaRecorder.stop();
                mVideoClips.add(currentSegmentPath);
            } catch (Throwable e) {
                Log.e(TAG, "Error when stop recorder.", e);
            } finally {
                // Clearing surface makes CompositeTask's surface check fail for any pass already
                // in flight.
                surface = null;
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

            recording = false;
            watermarkFrameCount = 0;
        }
    }

    /**
     * Clears the pause flag so a paused recording can be finished, closes any open segment, then
     * starts the watermark segment, whose task ends by muxing.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopRecording() {
        Log.d(TAG, "stopRecording");
        mIsPaused = false;
        stopCurrentRecording();
        prepareRecorder(true);
    }

    /**
     * Drops all stored clips and, if a segment is open, stops it without keeping it, and shuts
     * down the background thread; no listener callback is made.
     */
    @Override
    public void discardRecording() {
        mIsPaused = false;
        mVideoClips.clear();
        if (recording) {
            mainHandler.removeCallbacks(captureTask);
            captureTask = null;

            bitmapPool.clear();

            mainHandler.removeCallbacks(watermarkTask);
            watermarkTask = null;

            mBgHandler.removeCallbacks(compositeTask);
            compositeTask = null;

            mVideoClips.clear();

            if (mBgHandler != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mBgHandler.getLooper().quitSafely();
                } else {
                    mBgHandler.getLooper().quit();
                }

                mBgHandler = null;
            }

            // Same teardown as stopCurrentRecording, except the segment path is not added to the
            // clip list.
            try {
                mediaRecorder.stop();
            } catch (Throwable e) {
                Log.e(TAG, "Error when stop recorder.", e);
            } finally {
                surface = null;
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

            recording = false;
            watermarkFrameCount = 0;
        }
    }

    /**
     * Sets the flag before stopping so compositing passes see isPaused() and skip, and detaches
     * the preview callback so no camera frames are converted while paused.
     */
    @Override
    public void pauseRecording() {
        Log.d(TAG, "pauseRecording");
        mIsPaused = true;
        if (cameraView != null) {
            cameraView.setPreviewCallback(null);
        }

        stopCurrentRecording();
        if (listener != null) {
            listener.onRecordingPaused();
        }
    }


    /**
     * Counts a paused session as still recording, since its clips are kept until stop or discard.
     */
    @Override
    public boolean isRecording() {
        return recording || mIsPaused;
    }

    private static boolean isUsable(Bitmap data) {
        return data != null && !data.isRecycled();
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Main-thread loop that keeps a fresh copy of the view while the camera frame cannot stand
     * alone; it reschedules itself until stopCurrentRecording or discardRecording removes it.
     */
    private final class CaptureTask implements Runnable {
        @Override
        public void run() {
            final long startTime = SystemClock.uptimeMillis();

            // A null view only logs, and the loop keeps running.
            if (!canCapture(cameraView, view)) {
                if (view == null) {
                    Log.w(TAG, "Skip to capture: view is null");
                } else {
                    view.setDrawingCacheEnabled(true);
                    Bitmap initBitmap = view.getDrawingCache();
                    // Copied before the drawing cache is disabled, because the cache bitmap stays
                    // owned by the view; the copy's ownership passes to the pool.
                    Bitmap currentBitmap = initBitmap.copy(initBitmap.getConfig(), true);
                    view.setDrawingCacheEnabled(false);
                    bitmapPool.exchange(currentBitmap);
                }
            }

            // Subtracts the pass's own cost from the delay to keep a steady rate; a pass longer
            // than the interval is reposted at once.
            long timeCost = SystemClock.uptimeMillis() - startTime;
            if (timeCost > mFrameInterval) {
                mainHandler.post(captureTask);
            } else {
                mainHandler.postDelayed(captureTask, mFrameInterval - timeCost);
            }
        }
    }

    /**
     * Latest converted camera frame, written on the background thread and read by CompositeTask.
     */
    private volatile CameraBitmapInfo cameraBitmap;
    private volatile CameraView cameraView;

    /**
     * Background-thread loop that draws one video frame per pass into the recorder's input
     * surface.
     */
    private final class CompositeTask implements Runnable {
        private Bitmap lastFrame = null;
        /**
         * Counts consecutive lock or post failures; a successful post resets it to zero.
         */
        private int errorCount = 0;

        /**
         * Rechecked just before posting the frame, because pause, stop or discard on another
         * thread can clear the surface or the handler mid-pass.
         */
        private boolean canComposite() {
            return !isPaused() && mBgHandler != null && isSurfaceValid();
        }

        private boolean isSurfaceValid() {
            Surface s = surface;
            return s != null && s.isValid();
        }

        /**
         * Takes the oldest pooled snapshot if there is one, recycling the previous one; with an
         * empty pool the last frame is drawn again, so the video never goes blank between
         * captures.
         */
        private void drawLastFrame(Canvas canvas) {
            Bitmap frame = bitmapPool.poll();
            if (isUsable(frame)) {
                if (isUsable(lastFrame)) {
                    lastFrame.recycle();
                }
                lastFrame = frame;
            }

            if (!isUsable(lastFrame)) {
                Log.e(TAG, "SHOULD NOT BE HERE! No capture to draw");
                return;
            }

            canvas.save();
            // Snapshots are at view resolution, so they are scaled down to the video size, for
            // example by 0.5 from 1080 by 1920 into 540 by 960.
            canvas.scale(mScale, mScale);
            canvas.drawBitmap(lastFrame, 0, 0, null);
            canvas.restore();
        }

        private boolean hasCameraBitmap(CameraBitmapInfo cameraBitmap) {
            return cameraBitmap != null && isUsable(cameraBitmap.bitmap);
        }

        @Override
        public void run() {
            final long startTime = SystemClock.uptimeMillis();

            // Runs once; each break skips the rest of the drawing and goes straight to
            // rescheduling.
            do {
                if (!canComposite()) {
                    Log.i(TAG, "Do NOT composite, isPaused:" + isPaused() +
                            ", mBgHandler:" + mBgHandler +
                            ", surfaceValid:" + isSurfaceValid());
                    break;
                }

                // Decides the sources: a view snapshot if the pool head or the last frame is
                // usable, and a camera frame that may or may not be marked valid. A camera frame
                // that is not valid is never drawn on its own; with no view snapshot the pass is
                // skipped.
                boolean hasCapture = isUsable(bitmapPool.peek()) || isUsable(lastFrame);
                boolean hasCameraCapture = hasCameraBitmap(cameraBitmap);
                boolean hasValidCameraCapture = cameraBitmap != null && cameraBitmap.valid;

                if (!hasCapture && !hasCameraCapture) {
                    Log.d(TAG, "Skip to composite: no data");
                    break;
                } else if (hasCameraCapture && !hasValidCameraCapture
                        && !hasCapture) {
                    Log.d(TAG, "Skip to composite: no capture data");
                    break;
                }

                Canvas canvas;
                try {
                    canvas = surface.lockCanvas(null);
                } catch (Exception e) {
                    errorCount++;
                    Log.e(TAG, "lockCanvas error, surface=" + surface, e);
                    break;
                }

                // Clears to transparent rather than filling, so areas not covered by either source
                // stay empty.
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

                // A valid camera frame covers the screen by itself; otherwise the view snapshot is
                // the background and any camera frame is drawn on top at the camera view's
                // position.
                if (hasCameraCapture && hasValidCameraCapture) {
                    drawCameraBitmap(canvas);
                } else {
                    drawLastFrame(canvas);
                    if (hasCameraCapture) {
                        drawCameraBitmap(canvas);
                    }
                }

                if (!canComposite()) {
                    Log.i(TAG, "Do NOT unlockCanvasAndPost, isPaused:" +
                            isPaused() + ", mBgHandler:" + mBgHandler +
                            ", surfaceValid:" + isSurfaceValid());
                    break;
                }

                try {
                    surface.unlockCanvasAndPost(canvas);
                    errorCount = 0;
                } catch (Exception e) {
                    errorCount++;
                    Log.e(TAG, "unlockCanvasAndPost error, surface="
                            + surface, e);
                }
            } while (false);

            // Set on every pass, including skipped ones, so the camera callback resumes delivering
            // frames.
            readyForFrame = true;

            // On the fourth consecutive failure the loop stops rescheduling and reports an error
            // to the listener.
            if (errorCount > 3) {
                Log.w(TAG, "Too many errors, stop!");
                if (listener != null) {
                    listener.onRecordingError();
                }
            } else {
                // A slow pass is reposted immediately; otherwise the next pass waits a full
                // interval without deducting the time this pass took.
                long timeCost = SystemClock.uptimeMillis() - startTime;
                if (mBgHandler == null) {
                    Log.d(TAG, "Stop to composite video frame");
                } else if (timeCost > mFrameInterval) {
                    mBgHandler.post(compositeTask);
                } else {
                    mBgHandler.postDelayed(compositeTask, mFrameInterval);
                }
            }
        }

        /**
         * Maps the camera frame onto the camera view's rectangle in video coordinates and crops it
         * to fill that rectangle, rotating about the view's centre.
         */
        private void drawCameraBitmap(Canvas canvas) {
            if (!hasCameraBitmap(cameraBitmap)) {
                Log.d(TAG, "SHOULD NOT BE HERE, cameraBitmap = " + cameraBitmap);
                return;
            }

            Bitmap data = cameraBitmap.bitmap;
            int viewHeight = cameraBitmap.viewHeight;
            int viewWidth = cameraBitmap.viewWidth;
            int facing = cameraBitmap.facing;
            int bitmapHeight = cameraBitmap.bitmapHeight;
            int bitmapWidth = cameraBitmap.bitmapWidth;
            int rotation = cameraBitmap.rotation;
            int[] viewPosition = cameraBitmap.viewPosition;

            // For 90 or 270 degrees the frame's displayed width and height are its stored height
            // and width, so the crop maths below works in the displayed orientation.
            if (rotation % 180 != 0) {
                int temp = bitmapWidth;
                bitmapWidth = bitmapHeight;
                bitmapHeight = temp;
            }

            canvas.save();

            // The pivot is the view's centre in video pixels, with topOffset removed from the
            // on-screen y.
            if (rotation != 0) {
                canvas.rotate(rotation, mScale *
                                (viewPosition[0] + (viewWidth / 2)),
                        mScale * (viewPosition[1] - topOffset + (viewHeight / 2)));
            }

            // mirror the front camera (facing 1)
            if (facing == 1) {
                float px = mScale * (viewPosition[0] + (viewWidth / 2));
                float py = 0;
                canvas.scale(-1.0f, 1.0f, px, py);
            }

            // Fills the view: the larger of the two scale factors wins and the other axis is
            // cropped. For a 1080 by 1440 view and a 640 by 480 frame, scalex is 1.6875 and scaley
            // is 3.0, so dx is (640 - 360) / 2 = 140 and dy stays 0.
            int dx = 0;
            int dy = 0;
            float scalex = viewWidth / (float) bitmapWidth;
            float scaley = viewHeight / (float) bitmapHeight;
            float scale = Math.max(scalex, scaley);

            if (scale != scalex) {
                dx = (int) ((bitmapWidth - viewWidth / scale) / 2.0f);
            }
            if (scale != scaley) {
                dy = (int) ((bitmapHeight - viewHeight / scale) / 2.0f);
            }

            int x = (int) (viewPosition[0] * mScale);
            int y = (int) ((viewPosition[1] - topOffset) * mScale);

            Rect rect;
            Rect dst;
            // The source rectangle starts at the frame's top-left corner and is narrowed by twice
            // each offset; in the example above it becomes 0,0 to 360,480, matching the view's 3:4
            // shape.
            if (rotation % 180 == 0) {
                rect = new Rect(0, 0, bitmapWidth - 2 * dx, bitmapHeight - 2 * dy);
                dst = new Rect(x, y, (int) (x + viewWidth * mScale),
                        (int) (y + viewHeight * mScale));
            }
            else {
                // Update the coordinates to match rotation.
                int yAdjust = (int) ((viewHeight - viewWidth) * mScale / 2.0f);
                // The destination is the view rectangle transposed about its centre, which the
                // canvas rotation turns back upright. For a 1080 by 1440 view at scale 0.5,
                // yAdjust is 90 and the 720 by 540 target shares the centre of the 540 by 720 view
                // area.
                rect = new Rect(0, 0, bitmapHeight - 2 * dy, bitmapWidth - 2 * dx);
                dst = new Rect(x - yAdjust, y + yAdjust,
                        (int) (x - yAdjust + viewHeight * mScale),
                        (int) (y + yAdjust + viewWidth * mScale));
            }
            canvas.drawBitmap(data, rect, dst, null);

            canvas.restore();
        }
    }

    /**
     * Opens a new segment file and starts its frame tasks; with withWatermark it records a
     * video-only segment of the watermark, otherwise a segment with microphone audio from the
     * composited view and camera. Returns false only when the recorder fails to start.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean prepareRecorder(boolean withWatermark) {
        // make a watermark.
        // make one from the view.
        if (withWatermark && (watermark == null || watermark.isRecycled())) {
            view.setDrawingCacheEnabled(true);
            Bitmap tempBitmap;
            // When the video is scaled down, the snapshot is resized straight to the video size,
            // because WatermarkTask draws it unscaled at the origin.
            if (this.mScale < 1.0f) {
               tempBitmap =  Bitmap.createScaledBitmap(view.getDrawingCache(), mVideoWidth, mVideoHeight, false);
            } else {
                Bitmap originalBitmap = view.getDrawingCache();
                tempBitmap = originalBitmap.copy(
                        originalBitmap.getConfig(), true);
            }
            // The listener turns the snapshot into the watermark; a watermark left unrecycled from
            // an earlier stop is reused without asking it again.
            watermark = listener.createWatermark(tempBitmap);
            view.setDrawingCacheEnabled(false);
            // With no watermark there is no extra segment: the clips are muxed at once without
            // repeating the last one, and no recorder is created.
            if (watermark == null) {
                extendLastClip = false;
                muxClips();
                return true;
            }

            extendLastClip = true;
        }

        mediaRecorder = new MediaRecorder();
        Log.d(TAG, "MediaRecorder({}) created!", mediaRecorder);
        // MediaRecorder needs the sources set before the output format, and the encoders after it,
        // so the audio calls are split around setOutputFormat.
        if (!withWatermark) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (!withWatermark) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoFrameRate(mFrameRate);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(mVideoWidth, mVideoHeight);
        mediaRecorder.setVideoEncodingBitRate(3500000);
        // Segments are named by their index in the clip list, for example 2.mp4 once two clips are
        // stored; any old file with that name is removed first.
        currentSegmentPath = context.getCacheDir() + "/" + mVideoClips.size() + ".mp4";
        FileUtils.deleteQuietly(new File(currentSegmentPath));
        Log.d(TAG, "Write to " + currentSegmentPath);

        mediaRecorder.setOutputFile(currentSegmentPath);

        // recording is set before prepare so that the failure path below can reset it.
        try {
            recording = true;
            mediaRecorder.prepare();
            // The input surface exists only after prepare(); CompositeTask and WatermarkTask draw
            // into it.
            surface = mediaRecorder.getSurface();
            Log.d(TAG, "Surface({}) retrieved.", surface);
            mediaRecorder.start();
            mStartTime = System.currentTimeMillis();
            if (withWatermark) {
                watermarkTask = new WatermarkTask();
                mainHandler.post(watermarkTask);
            } else {
                captureTask = new CaptureTask();
                mainHandler.post(captureTask);

                getBgHandler();
                compositeTask = new CompositeTask();
                // The first composite pass waits two intervals, 200 ms at 10 fps, giving
                // CaptureTask time to put a snapshot in the pool.
                mBgHandler.postDelayed(compositeTask, mFrameInterval * 2);
            }
            return true;
        } catch (Throwable err) {
            Log.e(TAG, "startRecording: ", err);
            recording = false;
            if (listener != null) {
                listener.onRecordingError();
            }
            return false;
        }
    }

    /**
     * A non-null outputLocation starts a new session and computes the video size, scale and frame
     * rate; null, as sent by resumeRecording, reuses them and only opens a new segment.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startRecording(String outputLocation) {
        Log.d(TAG, "startRecording");
        if (outputLocation != null) {
            RecordingInfo recordingInfo = getRecordingInfo();
            // Adjust the size for scale.
            int authorWidth = view.getWidth();
            int authorHeight = view.getHeight();
            int adjustWidth = recordingInfo.width;
            int adjustHeight = recordingInfo.height;
            // The scaled view must fit both the profile size and its transpose, so that either
            // orientation fits. For a 1080 by 1920 view and a 1080 by 1920 portrait profile, the
            // height check against width 1080 fails until mScale nears 0.5.
            if (authorWidth > adjustWidth || authorHeight > adjustHeight ||
                    authorHeight > adjustWidth || authorWidth > adjustHeight) {
                while (true) {

                    mScale -= 0.1f;
                    if ((authorWidth * mScale) <= adjustWidth &&
                            (authorHeight * mScale) <= adjustHeight &&
                            (authorWidth * mScale) <= adjustHeight &&
                            (authorHeight * mScale) <= adjustWidth) {
                        break;
                    }
                }
            }

            // In the example above this gives about 540 by 960; any odd size produced by float
            // rounding is raised by one below, as H.264 encoders expect even dimensions.
            mVideoWidth = (int) (authorWidth * mScale);
            mVideoHeight = (int) (authorHeight * mScale);

            if (mVideoWidth % 2 == 1) {
                mVideoWidth += 1;
            }

            if (mVideoHeight % 2 == 1) {
                mVideoHeight += 1;
            }

            // The frame rate only drops below its initial 10 fps when the profile allows fewer; a
            // profile of 8 fps gives an interval of 125 ms.
            if (mFrameRate > recordingInfo.frameRate) {
                mFrameRate = recordingInfo.frameRate;
                mFrameInterval = 1000 / mFrameRate;
            }

            Log.d(TAG, "Record parameters: mScale = "
                    + mScale + ", mVideoWidth = " + mVideoWidth
                    + ", mVideoHeight = " + mVideoHeight + ", mFrameRate = " + mFrameRate);

            outputPath = outputLocation;
        }

        // The listener hears onRecordingStarted only for a fresh start that actually began
        // recording.
        boolean ok = prepareRecorder(false);
        if (outputLocation != null && ok) {
            if (listener != null) {
                listener.onRecordingStarted();
            }
        }
    }

    @Override
    public void setListener(Recorder.RecordingListener listener) {
        this.listener = listener;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    /**
     * Main-thread loop that draws the watermark into the watermark segment, one frame per
     * interval.
     */
    private final class WatermarkTask implements Runnable {

        @Override
        public void run() {
            if (watermark != null) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(watermark, 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
                watermarkFrameCount++;
            } else {
                Log.w(TAG, "No watermark");
            }
            // Ends after mFrameRate / 2 frames, which is 5 frames or about half a second at 10
            // fps, or at once when there is no watermark.
            if (!((watermarkFrameCount >= mFrameRate / 2) || watermark == null)) {
                mainHandler.postDelayed(watermarkTask, mFrameInterval);
            } else {
                if (isUsable(watermark)) {
                    watermark.recycle();
                }

                // The watermark is recycled first, so the next stop builds a new one; the segment
                // is then closed so it joins the clip list before muxClips reads it.
                stopCurrentRecording();
                muxClips();
            }
        }
    }

    /**
     * Camera callback: captures the view geometry here and hands the pixel conversion to the
     * background thread, which publishes the result as cameraBitmap.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onDataAvailable(final byte[] data, final int format, final int width,
            final int height, final int rotate) {
        // Drops frames while a converted frame has not yet been composited, and also when no
        // camera view is attached.
        if (!readyForFrame) {
            return;
        }

        if (cameraView == null) {
            return;
        }

        // Geometry is taken before the recording check, on the callback thread, so the overlay
        // position matches the moment the frame arrived.
        final CameraBitmapInfo cb = new CameraBitmapInfo(cameraView);
        if (!recording || isPaused()) {
            return;
        }

        // format 1 is a raw YUV frame that is converted with RenderScript
        if (format == 1) {
            // The first frame finds lastDataLength at 0; after that the allocations are rebuilt
            // only when the frame size changes.
            if (lastDataLength == 0 || lastDataLength != data.length) {
                inputAllocation = Allocation.createTyped(this.renderScript,
                        new Type.Builder(renderScript, Element.U8(renderScript))
                                .setX(data.length).create(), Allocation.USAGE_SCRIPT);
                outputAllocation = Allocation.createTyped(this.renderScript,
                        new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                                .setX(width).setY(height).create(), Allocation.USAGE_SCRIPT);
                lastDataLength = data.length;
            }
        }

        // Conversion runs on the same thread as CompositeTask, so a frame is never published
        // halfway through a compositing pass.
        Handler backgroundHandler = getBgHandler();
        backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                if (format == 1) {
                    Bitmap outputBitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                    try {
                        inputAllocation.copyFrom(data);
                        yuvToRgb.setInput(inputAllocation);
                        yuvToRgb.forEach(outputAllocation);
                        outputAllocation.copyTo(outputBitmap);
                    } catch (RSIllegalArgumentException conversionError) {
                        Log.e(TAG, "Error when convert.", conversionError);
                        return;
                    }

                    cb.set(outputBitmap, width, height, rotate);
                } else {
                    // Any other format is decoded as a compressed image: the first pass reads only
                    // the bounds, and the second decodes with a subsampling factor.
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, option);
                    int bitmapWidth = option.outWidth;
                    int bitmapHeight = option.outHeight;
                    // Truncates 1 / mScale, so 1 while mScale is 1.0 and 2 when it is exactly 0.5;
                    // a 1280 by 720 image is then recorded as 640 by 360.
                    int sampleSize = (int) (1.0 / mScale);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    bitmapWidth /= sampleSize;
                    bitmapHeight /= sampleSize;

                    Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    cb.set(result, bitmapWidth, bitmapHeight, rotate);
                }

                // Publishing the frame closes readyForFrame until CompositeTask's next pass sets
                // it again.
                cameraBitmap = cb;
                readyForFrame = false;
            }
        });
    }
}

/*
 * Records a view's content into numbered MP4 clips in the app cache directory, then joins them
 * into one output file. start sizes the video from the target view, scaled to fit the high-quality
 * camcorder profile, and recordScreen asks the RecordService to write a clip. pause and resume use
 * the service's own pause on Android N and later; earlier versions close the current clip and open
 * a new one. stop closes the last clip and records a short watermark clip by drawing a bitmap onto
 * a MediaRecorder input surface, after which mergeAudios appends the clips' audio and video tracks
 * with mp4parser. The methods share mVideoClips, currentClip, the recording flag and the listener
 * that hears each outcome.
 */
package com.belrazo.binder.ui.clip2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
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

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * start with a non-null path reads the target view's size, and recordScreen needs the record
 * service, so setTargetView and setRecordService come first; the watermark and merge steps also
 * call the listener.
 */
public class ScreenRecorder implements Recorder {
    private static final String TAG = "b";
    /**
     * Screen density passed through to the record service's video config with each clip.
     */
    private final int dpi;
    private Context context;
    private View targetView;
    /**
     * Writes the screen clips; recordScreen throws if this is null, and pause or resume then skip
     * the service call.
     */
    private RecordService recordService;
    /**
     * Exists only while the watermark clip is being encoded; it is released and nulled when that
     * clip ends.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Input surface of the watermark recorder.
     */
    private Surface surface;
    /**
     * Scale applied to the target view size to get the video size.
     */
    private float mScale = 1.0F;
    /**
     * The frame rate applied for the recording output.
     */
    private int mFrameRate = 10;
    /**
     * The width of the resulting recording, an even number.
     */
    private int videoWidth;
    /**
     * The height of the resulting recording, an even number.
     */
    private int videoHeight;
    /**
     * If true, then a clip is being recorded.
     */
    private boolean recording;
    /**
     * Keeps isRecording true while paused, even after older platforms have closed the current
     * clip.
     */
    private boolean isPaused;
    /**
     * Set when the watermark recording begins and passed to onRecordingCompleted; without a
     * watermark clip it keeps its previous value, 0 on a new instance.
     */
    private long startTime;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this recorder; it runs the watermark frame task.
     */
    private Handler handler = new Handler();

    /**
     * Starts true so a merge repeats the last clip; recordWaterMark resets it from whether the
     * listener produced a bitmap.
     */
    private boolean hasWatermark = true;

    private RecordingListener listener;
    /**
     * Set only by start with a non-null path, so a resume through start(null) keeps it.
     */
    private String outputFile;
    /**
     * Finished clip paths in playback order; its size numbers the next clip, e.g. with two
     * finished clips the next file is 2.mp4 in the cache dir.
     */
    private List<String> mVideoClips = new ArrayList<>();
    private String currentClip;
    /**
     * Watermark frames drawn so far; stopCurrentClip sets it back to 0.
     */
    private int frameCount;
    private Runnable watermarkTask;
    /**
     * Built once from the last recorded frame and recycled after the watermark clip, which forces
     * a rebuild on the next run.
     */
    private Bitmap watermark;

    public ScreenRecorder(Context context, final int dpi) {
        this.context = context;
        this.dpi = dpi;
    }

    /**
     * Merges the recorded clips into the output file.
     */
    private void mergeAudios() {
        try {
            // With no clips, the listener gets a null path and 0 and no file is written.
            if (mVideoClips.size() <= 0) {
                listener.onRecordingCompleted(null, 0L);
                Log.e(TAG, "mVideoClips.size() <=0");
                return;
            }

            // The watermark clip is last in the list; adding its path five more times gives six
            // copies, so it plays for six times its own length.
            if (hasWatermark) {
                // repeat the watermark clip
                String lastClip = mVideoClips.get(mVideoClips.size() - 1);
                for (int i = 0; i < 5; i++) {
                    mVideoClips.add(lastClip);
                }
            }
            // Each path is parsed into an mp4parser Movie, so a path added six times is parsed six
            // times.
            final List<Movie> inputVideoClips = new ArrayList<Movie>(mVideoClips.size());
            for (String c : mVideoClips) {
                Log.i(TAG, "doneRecording: url={}", c);
                Movie result = MovieCreator.build(c);
                inputVideoClips.add(result);
            }

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();

            // Tracks are sorted by MP4 handler type, soun for audio and vide for video; a track of
            // any other type is left out.
            for (Movie m : inputVideoClips) {
                for (Track t : m.getTracks()) {
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            // AppendTrack joins tracks end to end in list order, so the order of mVideoClips is
            // the playback order; an empty group adds no track.
            Movie result = new Movie();
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks
                        .size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks
                        .size()])));
            }

            Container out = new DefaultMp4Builder().build(result);

            FileChannel fc = new RandomAccessFile(outputFile, "rw")
                    .getChannel();
            Log.d(TAG, "Write to " + outputFile);
            out.writeContainer(fc);
            fc.close();

            // Deletes cache files by index rather than by stored path; with the repeats the index
            // runs past the real files, e.g. nine entries for four files, and deleteQuietly
            // ignores the missing ones.
            for (int clipIndex = 0; clipIndex < mVideoClips.size(); clipIndex++) {
                String clip = getCachePath() + "/" + clipIndex + ".mp4";
                File clipFile = new File(clip);
                FileUtils.deleteQuietly(clipFile);
            }
            // Cleared so a later recording numbers its clips from 0 again.
            mVideoClips.clear();
            listener.onRecordingCompleted(outputFile, startTime);
        } catch (IOException e) {
            // On an I/O failure a log entry is written, and the listener is told of the failure.
            Log.e(TAG, "Error when build audio track", e);
            if (listener != null) {
                listener.onRecordingFailed();
            }
        }
    }

    /**
     * Returns a frame near the end of the newest clip, used as the base image for the watermark.
     */
    private Bitmap getLastFrame() {
        if (mVideoClips == null || mVideoClips.isEmpty()) {
            Log.w(TAG, "getLastFrame: no recorded video list!");
            return null;
        }

        final String clip = mVideoClips.get(mVideoClips.size() - 1);
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(clip);
        long duration = 0;
        try {
            // Duration is in milliseconds; a missing value also ends in the catch, since
            // parseLong(null) throws NumberFormatException, and leaves duration at 0.
            duration = Long.parseLong(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // getFrameAtTime takes microseconds, so a 2500 ms clip gives 2.5 s and is asked for at
        // 2,500,000.
        float lastFrameTime = (float) duration / 1000F;
        Bitmap bm = retriever.getFrameAtTime((int) (lastFrameTime * 1000F * 1000F));
        // Steps back one second at a time until a frame comes back or the time reaches 0 or below;
        // from 2.5 s it tries 1.5, 0.5 and -0.5, then stops.
        while (bm == null) {
            lastFrameTime -= 1F;
            bm = retriever
                    .getFrameAtTime((int) (lastFrameTime * 1000F * 1000F));
            if (bm != null || lastFrameTime <= 0) {
                break;
            }
        }
        // Last fallback is the retriever's frame with no time given.
        if (bm == null) {
            bm = retriever.getFrameAtTime();
        }
        return bm;
    }

    @Override
    public void release() {
    }

    @Override
    @TargetApi(21)
    public void stop() {
        // Closes the screen clip and records the watermark clip; the merge follows when that clip
        // ends, or at once if there is no watermark.
        isPaused = false;
        stopCurrentClip();
        recordNow(true);
    }

    @Override
    public long getEstimatedSize() {
        long size = 0;
        for (String c : mVideoClips) {
            File f = new File(c);
            if (f.exists()) {
                size += f.length();
            }
        }

        // The open clip counts only while recording; after a pause on older platforms it is
        // already in mVideoClips.
        if (recording) {
            File f = new File(currentClip);
            if (f.exists()) {
                size += f.length();
            }
        }
        // rough allowance on top of the clips written so far
        size += (videoHeight * videoWidth * 4L * 3L / 100L);
        // e.g. a 720x1280 video adds 720*1280*4*3/100 = 110,592 bytes.
        return size;
    }

    private String getCachePath() {
        return context.getCacheDir().getPath();
    }

    /**
     * Takes the high-quality camcorder size and frame rate, falling back to 640x480 at 30 fps if
     * no profile is returned.
     */
    @TargetApi(17)
    private RecordingInfo getRecordingInfo() {
        final Configuration configuration = context.getResources()
                .getConfiguration();

        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        final CamcorderProfile cameraProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        int cameraWidth = cameraProfile != null ? cameraProfile.videoFrameWidth : 640;
        int cameraHeight = cameraProfile != null ? cameraProfile.videoFrameHeight : 480;
        int cameraFrameRate = cameraProfile != null ? cameraProfile.videoFrameRate : 30;
        Log.d(TAG, "CamcorderProfile: cameraWidth = " + cameraWidth + ", cameraHeight = "
                + cameraHeight + ", cameraFrameRate = " + cameraFrameRate + ", isLandscape = "
                + isLandscape);

        // Portrait swaps width and height so the limits follow the screen's orientation.
        if (isLandscape) {
            return new RecordingInfo(cameraWidth, cameraHeight, cameraFrameRate);
        } else {
            return new RecordingInfo(cameraHeight, cameraWidth, cameraFrameRate);
        }
    }

    @Override
    public void onCameraViewChanged(CameraView view) {
    }

    @Override
    public void pause() {
        isPaused = true;
        // On Android N and later the service pauses the same clip; earlier versions end the clip,
        // and resume later opens a new one that joins the merge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null != recordService) {
                recordService.pauseRecording();
            }
        } else {
            stopCurrentClip();
        }
        if (listener != null) {
            listener.onRecordingPaused();
        }
    }

    @Override
    public boolean isRecording() {
        return recording || isPaused;
    }

    @Override
    public void resume() {
        isPaused = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null != recordService) {
                recordService.resumeRecording();
            }
        } else {
            // start(null) skips sizing and keeps outputFile, so it only opens the next clip and
            // does not fire onRecordingStarted.
            start(null);
        }
        if (listener != null) {
            listener.onRecordingResumed();
        }
    }

    @Override
    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTargetView(View view) {
        targetView = view;
    }

    /**
     * Opens the next numbered clip, deleting any leftover file of that name first, and starts the
     * service with the computed size, dpi and frame rate.
     */
    private void recordScreen() {
        if (null == this.recordService) {
            throw new IllegalStateException("Record service is not started!");
        }
        currentClip = getCachePath() + "/" + mVideoClips.size()
                + ".mp4";
        File clipFile = new File(currentClip);
        FileUtils.deleteQuietly(clipFile);

        recordService.setVideoConfig(videoWidth, videoHeight, dpi, mFrameRate);
        if (!recordService.startRecord(currentClip)) {
            // Caught in recordNow, which reports it as a failed recording.
            throw new IllegalStateException("Record service did not start!");
        }

        // Set only after the service has started, so stopCurrentClip adds this clip to the list.
        recording = true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void recordWaterMark() throws IOException {
        // A null or recycled bitmap is rebuilt from the newest clip's last frame, or from a
        // transparent frame of video size if none can be read.
        if (watermark == null || watermark.isRecycled()) {
            Bitmap lastFrame = getLastFrame();
            if (lastFrame == null) {
                Log.w(TAG, "recordWaterMark: create an empty bitmap!");
                lastFrame = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                lastFrame.eraseColor(Color.TRANSPARENT);
            }
            // The listener makes the watermark; a null result turns off the watermark clip.
            watermark = listener.createWatermark(lastFrame);
            hasWatermark = watermark != null;
        }
        Log.i(TAG, "recordWaterMark: mHasWaterMark={}", hasWatermark);
        if (!hasWatermark) {
            mergeAudios();
            return;
        }

        // MediaRecorder needs its source and output format set before the encoder settings, and
        // its input surface is only valid after prepare; the clip is H.264 in MPEG-4 at 500000
        // bps.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoFrameRate(mFrameRate);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncodingBitRate(500000);

        // Numbered after the screen clips, so it lands last in mVideoClips once stopCurrentClip
        // adds it.
        currentClip = getCachePath() + "/" + mVideoClips.size()
                + ".mp4";
        File clipFile = new File(currentClip);
        FileUtils.deleteQuietly(clipFile);
        Log.d(TAG, "Write to " + currentClip);
        mediaRecorder.setOutputFile(currentClip);

        mediaRecorder.prepare();

        surface = mediaRecorder.getSurface();

        mediaRecorder.start();

        startTime = System.currentTimeMillis();

        recording = true;

        // Each run draws the bitmap at the top-left as one frame and reposts itself every
        // 1000/mFrameRate ms until frameCount reaches mFrameRate/2; at 10 fps that is 5 frames 100
        // ms apart, about half a second.
        watermarkTask = new Runnable() {

            @Override
            public void run() {
                frameCount++;
                if (watermark != null) {
                    Log.d(TAG, "watermark is created");
                    Canvas c = surface.lockCanvas(null);
                    c.drawBitmap(watermark, 0, 0, null);
                    surface.unlockCanvasAndPost(c);
                }

                if (frameCount < mFrameRate / 2) {
                    handler.postDelayed(watermarkTask, 1000 / mFrameRate);
                } else {
                    // Stop errors are only logged, and the recorder is still reset, released and
                    // nulled.
                    try {
                        if (mediaRecorder != null) {
                            mediaRecorder.stop();
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "Error when stop recorder.", e);
                    } finally {
                        if (mediaRecorder != null) {
                            mediaRecorder.reset();
                            mediaRecorder.release();
                            mediaRecorder = null;
                        }
                    }

                    // Recycling here makes the next run rebuild the watermark.
                    if (watermark != null && !watermark.isRecycled()) {
                        watermark.recycle();
                    }

                    // Adds the watermark clip to the list before merging, where its repeats are
                    // appended.
                    stopCurrentClip();
                    mergeAudios();
                }

            }
        };
        handler.post(watermarkTask);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopCurrentClip() {
        // Does nothing when no clip is open, so a second call adds no clip twice; it also cancels
        // pending watermark frames and stops the service.
        if (recording) {
            handler.removeCallbacks(watermarkTask);
            watermarkTask = null;
            if (null != recordService) {
                recordService.stopRecording();
            }
            mVideoClips.add(currentClip);

            recording = false;
            frameCount = 0;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void start(final String outputFile) {
        // Sizing runs only for a new recording; resume passes null and reuses the earlier size.
        if (outputFile != null) {
            final RecordingInfo recordingInfo = getRecordingInfo();
            int viewWidth = targetView.getWidth();
            int viewHeight = targetView.getHeight();
            // The view is checked against both orientations of the limit, so the scaled size fits
            // either way round.
            if (viewWidth > recordingInfo.width || viewHeight > recordingInfo.height
                    || viewHeight > recordingInfo.width || viewWidth > recordingInfo.height) {
                // The scale drops by 0.1 until it fits; e.g. a 1440x2560 view against a 1080x1920
                // limit ends near 0.4, giving 576x1024 after even rounding.
                do {
                    mScale -= 0.1F;
                } while ((viewWidth * mScale) > recordingInfo.width
                        || (viewHeight * mScale) > recordingInfo.height
                        || (viewWidth * mScale) > recordingInfo.height
                        || (viewHeight * mScale) > recordingInfo.width);
            }
            videoWidth = (int) (viewWidth * mScale);
            videoHeight = (int) (viewHeight * mScale);
            // The videoWidth and videoHeight must be a number multiple of 2. Or app will crash
            // immediately with exceptions.
            if (videoWidth % 2 == 1) {
                videoWidth = videoWidth + 1;
            }
            if (videoHeight % 2 == 1) {
                videoHeight = videoHeight + 1;
            }

            // Lowers the frame rate until it equals the profile's, e.g. 10 against 8 gives 8; a
            // lower rate is kept.
            if (mFrameRate > recordingInfo.frameRate) {
                while (--mFrameRate > recordingInfo.frameRate) {
                    ;
                }
            }

            Log.d(TAG, "Record parameters: mScale = " + mScale + ", mVideoWidth = " + videoWidth
                    + ", mVideoHeight = " + videoHeight + ", mFrameRate = " + mFrameRate);

            this.outputFile = outputFile;
        }
        // onRecordingStarted fires only for a new recording whose clip started; a failure was
        // already reported in recordNow.
        boolean isConfigured = recordNow(false);
        if (outputFile != null && isConfigured && listener != null) {
            listener.onRecordingStarted();
        }
    }

    /**
     * Record a clip.
     *
     * @param isForWatermark true to record the watermark clip, false to record the screen
     * @return true if the operation is success.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean recordNow(final boolean isForWatermark) {
        Log.i(TAG, "recordNow: isForWaterMark={}", isForWatermark);
        boolean success = false;
        if (isForWatermark) {
            try {
                recordWaterMark();
                success = true;
            } catch (IOException e) {
                Log.e(TAG, "recordWaterMark: ", e);
                success = false;
            }
        } else {
            try {
                recordScreen();
                success = true;
            } catch (IllegalStateException e) {
                Log.e(TAG, "recordScreen: ", e);
                success = false;
            }
        }
        Log.i(TAG, "recordNow: success={}", success);
        // Either kind of failure is reported to the listener here, once.
        if (!success && listener != null) {
            listener.onRecordingFailed();
        }
        return success;
    }

    /**
     * Pixel size and frame-rate limits from the camcorder profile, already swapped for
     * orientation.
     */
    static final class RecordingInfo {
        // With unit px
        final int width;

        // With unit px
        final int height;

        // With unit fps (frame per second)
        final int frameRate;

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
     * Must be set before start; without it recordScreen throws, which recordNow reports as a
     * failed recording.
     */
    public void setRecordService(RecordService service) {
        this.recordService = service;
    }
}

/*
 * Drives a small audio-recording panel: a start button, a recording layout with a time counter,
 * and a stopped layout with replay time, play and delete. Clicks move the panel through
 * RecordState and forward to an optional RecordEventListener, which does the actual audio work. A
 * single Handler ticks once per second: it counts up elapsed seconds in timeText's tag while
 * recording and counts down in replayTimeText's tag while playing. Views are looked up in
 * onFinishInflate, so the panel methods must not run before inflation ends.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.common.framework.R;

public class AudioRecorderPanel extends FrameLayout implements View.OnClickListener {
    private ImageButton startButton;
    private FrameLayout recordingLayout;
    private TextView timeText;
    private ProgressBar progressBar;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private FrameLayout stopLayout;
    private TextView replayTimeText;
    private ImageButton playButton;
    private ImageButton deleteButton;

    /**
     * Created with the object, so its messages are delivered on the looper of the thread that
     * builds the view.
     */
    private TimerHandler timerHandler = new TimerHandler();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The start button only notifies the listener; the panel itself changes state only when
        // startRecording is called.
        if (id == R.id.btn_start_rec) {
            if (eventListener != null)
                eventListener.onStart(v);
        } else if (id == R.id.btn_pause_rec) {
            // Below Android N the pause button does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                togglePause(v);
        } else if (id == R.id.btn_stop_rec) {
            stopRecording(v);
        } else if (id == R.id.btn_play_rec) {
            playRecording(v);
        } else if (id == R.id.btn_delete_rec) {
            deleteRecording(v);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The start button is required; the recording and stopped layouts are optional. If a
        // layout is missing, its child fields stay null and methods that use them fail.
        startButton = (ImageButton) findViewById(R.id.btn_start_rec);
        startButton.setOnClickListener(this);

        recordingLayout = (FrameLayout) findViewById(R.id.fl_rec_recording);
        if (recordingLayout != null) {
            recordingLayout.setVisibility(GONE);
            pauseButton = (ImageButton) recordingLayout.findViewById(R.id.btn_pause_rec);
            progressBar = (ProgressBar) recordingLayout.findViewById(R.id.record_progressbar);
            pauseButton.setOnClickListener(this);
            stopButton = (ImageButton) recordingLayout.findViewById(R.id.btn_stop_rec);
            stopButton.setOnClickListener(this);
            timeText = (TextView) recordingLayout.findViewById(R.id.tv_rec_time);
        }
        stopLayout = (FrameLayout) findViewById(R.id.fl_rec_stop);
        if (stopLayout != null) {
            stopLayout.setVisibility(GONE);
            playButton = (ImageButton) stopLayout.findViewById(R.id.btn_play_rec);
            playButton.setOnClickListener(this);
            deleteButton = (ImageButton) stopLayout.findViewById(R.id.btn_delete_rec);
            deleteButton.setOnClickListener(this);
            replayTimeText = (TextView) stopLayout.findViewById(R.id.tv_replay_time);
        }
    }

    private RecordEventListener eventListener;

    /**
     * Null until a recording or playback action runs, so getRecordState can return null.
     */
    private RecordState recordState;

    public enum RecordState {
        REC_NONE,
        REC_IN_PROGRESS,
        REC_PAUSE,
        REC_DONE,
        REC_PLAYING
    }

    /*
     * Record lifecycle:
     *
     * REC_IN_PROGRESS
     *  -> REC_PAUSE
     *  -> REC_IN_PROGRESS
     *  ...
     *  -> REC_DONE
     *  -> REC_PLAYING
     *  -> REC_DONE
     */

    public interface RecordEventListener {
        void onStart(View v);

        void onStop(View v);

        void onPause2(View v);

        void onResume2(View v);

        void onPlay(View v);

        void onDelete(View v);

        boolean checkPermission(View v);
    }

    public AudioRecorderPanel(Context context) {
        super(context);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEventListener(RecordEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * A null time falls back to the text shown by the recording counter.
     */
    public void setPlayDone(String timeStr) {
        this.recordState = RecordState.REC_DONE;
        if (timeStr == null) {
            replayTimeText.setText(timeText.getText());
        } else {
            replayTimeText.setText(timeStr);
        }
    }

    public RecordState getRecordState() {
        return recordState;
    }

    private boolean isPaused() {
        return this.recordState == RecordState.REC_PAUSE;
    }

    private boolean isInProgress() {
        return this.recordState == RecordState.REC_IN_PROGRESS;
    }

    private boolean isPlaying() {
        return this.recordState == RecordState.REC_PLAYING;
    }

    public void startRecording(View v) {
        // With no listener the permission check is skipped and recording starts.
        if (eventListener != null && !eventListener.checkPermission(v)) {
            Toast.makeText(this.getContext(), R.string.Unable_to_access_microphone, Toast.LENGTH_LONG).show();
            return;
        }
        if (recordingLayout != null)
            recordingLayout.setVisibility(VISIBLE);
        startButton.setVisibility(GONE);
        // Resets the elapsed-seconds counter kept in the tag; the first tick comes after one
        // second and shows 00:01.
        timeText.setTag(0);
        timeText.setText(BinderSdkController.getLocalizedString(R.string.oo_oo));
        timerHandler.scheduleTick(1000);
        this.recordState = RecordState.REC_IN_PROGRESS;
    }

    private void stopRecording(View v) {
        showDoneState();
        if (eventListener != null) {
            eventListener.onStop(v);
        }
    }

    /**
     * Setting REC_DONE also ends any tick chain, because the next tick matches no branch and sends
     * nothing.
     */
    private void showDoneState() {
        this.recordState = RecordState.REC_DONE;
        replayTimeText.setText(timeText.getText());
        if (stopLayout != null)
            stopLayout.setVisibility(VISIBLE);
        if (recordingLayout != null)
            recordingLayout.setVisibility(GONE);
        startButton.setVisibility(GONE);
    }

    private void playRecording(View v) {
        if (isPlaying()) {
            return;
        }
        this.recordState = RecordState.REC_PLAYING;
        Integer secs = (Integer) timeText.getTag();
        if (secs == null)
            secs = 0;
        // Seconds are stored negated. For a 75-second recording the tag becomes -75 and the
        // immediate tick shows -01:15.
        replayTimeText.setTag(-secs);
        timerHandler.scheduleTick(0);

        if (eventListener != null)
            eventListener.onPlay(v);
    }

    /**
     * Play state blocks deletion; recordState is left as it was.
     */
    private void deleteRecording(View v) {
        if (isPlaying()) {
            return;
        }
        if (stopLayout != null)
            stopLayout.setVisibility(GONE);
        if (recordingLayout != null)
            recordingLayout.setVisibility(GONE);
        startButton.setVisibility(VISIBLE);
        if (eventListener != null)
            eventListener.onDelete(v);
    }

    private void togglePause(View v) {
        // Pausing leaves the pending tick in place; when it fires it hides the progress bar and
        // stops the chain. Resuming restarts it after one second.
        if (isInProgress()) {
            this.recordState = RecordState.REC_PAUSE;
            if (eventListener != null)
                eventListener.onPause2(v);
        } else if (isPaused()) {
            this.recordState = RecordState.REC_IN_PROGRESS;
            timerHandler.scheduleTick(1000);
            if (eventListener != null)
                eventListener.onResume2(v);
        }
    }

    /**
     * Only REC_DONE has an effect. With 125 seconds, mins is 2 and the text is 02:05.
     */
    public void setRecordedTime(RecordState state, int secs) {
        int mins = secs / 60;
        String t = String.format("%1$02d:%2$02d", mins, secs - mins * 60);

        if (state == RecordState.REC_DONE) {
            showDoneState();
            timeText.setText(t);
            timeText.setTag(secs);
            replayTimeText.setText(t);
            replayTimeText.setTag(secs);
        }
    }


    private class TimerHandler extends Handler {
        public void scheduleTick(int delay) {
            // A tick still pending is dropped first, so only one tick chain runs at a time.
            removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            sendMessageDelayed(msg, delay);
        }

        @Override
        public void handleMessage(Message msg) {

            // Increments the counter, so 59 becomes 60 and shows 01:00, then schedules the next
            // tick.
            if (recordState == RecordState.REC_IN_PROGRESS) {
                progressBar.setVisibility(VISIBLE);
                Integer qq = (Integer) timeText.getTag();
                if (qq == null)
                    qq = 0;
                qq++;
                int mm = qq / 60;
                int ss = qq - mm * 60;
                timeText.setText(String.format("%1$02d:%2$02d", mm, ss));
                timeText.setTag(qq);
                sendMessageDelayed(obtainMessage(0), 1000);
            } else if (recordState == RecordState.REC_PLAYING) {
                // Counts down. With a tag of -2 it shows -00:02, then stores -1. The next tick
                // shows -00:01 and reaches 0, which sets REC_DONE; the tick after that does
                // nothing. -00:00 is never shown, and the listener is not told when playback
                // finishes.
                Integer qq = (Integer) replayTimeText.getTag();
                qq = -qq;
                int mm = qq / 60;
                int ss = qq - mm * 60;
                replayTimeText.setText(String.format("-%1$02d:%2$02d", mm, ss));

                qq--;

                if (qq <= 0) {
                    recordState = RecordState.REC_DONE;
                    qq = 0;
                }
                replayTimeText.setTag(-qq);
                sendMessageDelayed(obtainMessage(0), 1000);
            } else if (recordState == RecordState.REC_PAUSE) {
                progressBar.setVisibility(INVISIBLE);
            }
        }
    }
}

/*
 * Renders an audio row from the cached MediaItem of a DecoratedFeed. bind reads the mode and picks
 * one of five branches, NORMAL, DOWNLOAD, PLAYING, RECORDING or a blank fallback, each setting the
 * button icon, timer text, progress value and sending spinner. The mode, progress and time-left
 * values are written elsewhere, so bind must run again after each change to show it. The expanded
 * flag only decides whether the NORMAL branch resizes the progress bar to the clip length.
 */
package com.belrazo.binder.ui.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.core.media.MediaItem;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MediaMode;
import com.belrazo.common.framework.R;

/**
 * Binds a feed's MediaItem to the play button, progress bar and timer of one audio row.
 */
public class AudioViewHolder {
    public final ImageView playButton;
    private final ProgressBar sendingProgress;
    private final ProgressBar audioProgress;
    private final TextView timerText;
    /**
     * When false, binding a NORMAL item sets the progress bar width from the clip duration.
     */
    private boolean expanded = false;

    public AudioViewHolder(View view) {
        // sendingProgress is null-checked on every use, so layouts without pb_sending still bind;
        // the other three views are used without checks.
        this.playButton = (ImageView)view.findViewById(R.id.iv_play_btn);
        this.sendingProgress = (ProgressBar)view.findViewById(R.id.pb_sending);
        this.audioProgress = (ProgressBar)view.findViewById(R.id.pb_audio_progressing);
        this.timerText = (TextView)view.findViewById(R.id.tv_timer_counter);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void bind(DecoratedFeed item) {
        MediaItem state = item.getCachedItem();
        long time = 0L;
        // A missing MediaItem leaves the mode null, which falls through to the blank final
        // branch.
        MediaMode mode = null;
        if (state != null) {
            // formatDuration takes milliseconds, so a duration of 65000 shows as 1:05 with the
            // m:ss pattern.
            time = state.getDuration();
            // A MediaItem without a mode is shown as NORMAL.
            if (state.getMode() == null) {
                mode = MediaMode.NORMAL;
            } else {
                mode = state.getMode();
            }
        }

        boolean isServerFeed = item.getFeed() != null && item.getFeed().isServerFeed();
        // Tagging both views with the item lets click handlers get the DecoratedFeed back from the
        // clicked view.
        this.playButton.setTag(item);
        this.audioProgress.setTag(item);
        if (mode == MediaMode.NORMAL) {
            if (item.isHidden()) {
                this.playButton.setImageResource(R.drawable.ic_play_w);
            } else {
                this.playButton.setImageResource(R.drawable.ic_play_w);
            }

            String timeStr = org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(time, "m:ss");
            this.timerText.setText(timeStr);
            if (!this.expanded) {
                ViewGroup.LayoutParams params = this.audioProgress.getLayoutParams();
                params.width = ViewUtils2.getTimeOffset(time);
                this.audioProgress.setLayoutParams(params);
            }

            this.audioProgress.setProgress(0);
            if (this.sendingProgress != null) {
                // 8 and 0 are View.GONE and View.VISIBLE: the sending spinner shows while the feed
                // is not a server feed.
                this.sendingProgress.setVisibility(isServerFeed ? 8 : 0);
            }
        } else if (mode == MediaMode.DOWNLOAD) {
            if (item.isHidden()) {
                this.playButton.setImageResource(R.drawable.ic_play_w);
            } else {
                this.playButton.setImageResource(R.drawable.ic_play_w);
            }

            if (this.sendingProgress != null) {
                this.sendingProgress.setVisibility(0);
            }

            String timeStr = org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(time, "m:ss");
            this.timerText.setText(timeStr);
            this.audioProgress.setProgress(0);
        } else if (mode == MediaMode.PLAYING) {
            if (item.isHidden()) {
                this.playButton.setImageResource(R.drawable.ic_stop_w);
            } else {
                this.playButton.setImageResource(R.drawable.ic_stop_w);
            }

            if (this.sendingProgress != null) {
                this.sendingProgress.setVisibility(8);
            }

            // state cannot be null here, because mode is only non-null when state is.
            this.audioProgress.setProgress(state.getProgress());
            // The float time left is truncated to long milliseconds, so 4999.9 shows as 0:04.
            String timeStr = org.apache.commons.lang3.time.DurationFormatUtils.formatDuration((long)state.getTimeLeft(), "m:ss");
            this.timerText.setText(timeStr);
        } else if (mode == MediaMode.RECORDING) {
            this.playButton.setImageResource(R.drawable.chat_recording);
            if (this.sendingProgress != null) {
                this.sendingProgress.setVisibility(8);
            }

            this.audioProgress.setProgress(state.getProgress());
            String timeStr = org.apache.commons.lang3.time.DurationFormatUtils.formatDuration((long)state.getTimeLeft(), "m:ss");
            this.timerText.setText(timeStr);
        } else {
            // No MediaItem: the row is blanked with no icon and a timer of 0.
            this.playButton.setImageResource(0);
            this.timerText.setText("0");
            this.audioProgress.setProgress(0);
            if (this.sendingProgress != null) {
                this.sendingProgress.setVisibility(8);
            }
        }

    }

    public void setTimerColor(int color) {
        if (this.timerText != null) {
            this.timerText.setTextColor(color);
        }

    }
}

package com.belrazo.binder.core.media;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.ui.vo.MediaMode;

/**
 * Playback state of one media item in a list row: its mode, progress percent and seconds left.
 */
public class MediaItem {
    private final BinderItem2 item;
    private MediaMode mode;
    private int progress;
    private float timeLeft;

    private MediaItem(BinderItem2 item) {
        this.item = item;
    }

    public static MediaItem from(BinderItem2 item) {
        return new MediaItem(item);
    }

    /**
     * Duration of the media in milliseconds.
     */
    public long getDuration() {
        return item.getMediaDuration();
    }

    public MediaMode getMode() {
        return mode;
    }

    public void setMode(MediaMode mode) {
        this.mode = mode;
    }

    /**
     * Moves the item to the given mode; leaving PLAYING clears the progress.
     */
    public void uploadMedia(MediaMode mode) {
        if (mode != MediaMode.PLAYING) {
            progress = 0;
            timeLeft = 0;
        }
        this.mode = mode;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(float timeLeft) {
        this.timeLeft = timeLeft;
    }
}

/*
 * Wraps a fixed BinderItem2 with mutable UI state: a MediaMode status, a float progress and an int
 * position, built only through the static factory.
 */
package com.belrazo.binder.base;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.ui.vo.MediaMode;

public class ItemState {
    private final BinderItem2 entity;
    private MediaMode status;
    private float progress;
    private int position;

    private ItemState(BinderItem2 data) {
        this.entity = data;
    }

    public static <T> ItemState create(BinderItem2 entity) {
        return new ItemState(entity);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Returns -1 when no entity is wrapped.
     */
    public long getEntityId() {
        return entity != null ? entity.getMediaDuration() : -1;
    }

    public int getPosition() {
        return position;
    }

    public MediaMode getStatus() {
        return status;
    }

    public void setStatus(MediaMode status) {
        this.status = status;
        // Switching to NORMAL resets position to 0; other statuses keep the current position.
        if (status == MediaMode.NORMAL)
            setPosition(0);
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

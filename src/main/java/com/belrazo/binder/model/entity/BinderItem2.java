/*
 * Wraps a binder item whose fields are read by key from the EntityBase store. Offline mode swaps
 * some of those reads for values held locally. When offlineMode is false, the getters for created
 * and updated time, media path, media duration and the media flag refresh their field from the
 * store on every call. When it is true, they return whatever the matching setters last stored, and
 * those setters throw unless the item is offline. Actor and page lookups return entity handles
 * that are reused while the stored id stays the same, and uploadMedia lets only one media_path
 * retrieval run at a time.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.isdk.model.SdkResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * An {@link EntityBase} which represents a Item belonged to a binder.
 */
public class BinderItem2 extends EntityBase {



    /**
     * Set at construction and changeable later; decides whether the offline-capable getters read
     * the store or return the fields below.
     */
    private boolean offlineMode;

    private BoardMember cachedActor;
    private long createdTime;
    private long mediaDuration;
    private long updatedTime;
    private String mediaPath;
    private Page2 cachedPage;
    /**
     * Request id of the outstanding media_path retrieval; it is non-empty while one is running and
     * cleared once its response reports finished.
     */
    private String uploadKey;
    private boolean mediaAttached;

    public BinderItem2() {
        this(false);
    }

    public void setUpdatedTime(long updatedTime) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.updatedTime = updatedTime;
    }

    public void setOfflineMode(boolean offlineMode) {
        if (this.offlineMode != offlineMode) {
            this.offlineMode = offlineMode;
        }
    }

    public BoardMember getActor() {
        String actorId = super.getString("actor");
        if (StringUtils.isNotEmpty(actorId)) {
            // A new handle is built only when none exists or the stored actor id has changed, so
            // repeated calls return the same object; with an empty id, a fresh blank member is
            // returned on each call.
            if (cachedActor == null || !StringUtils.equals(cachedActor.getId(), actorId)) {
                cachedActor = new BoardMember();
                cachedActor.setEntityId(actorId);
                cachedActor.setObjectId(objectId);
            }
        } else {
            cachedActor = new BoardMember();
        }
        return cachedActor;
    }

    public long getMediaDuration() {
        if (!offlineMode) {
            mediaDuration = super.getLong("media_duration");
        }
        // Rounds up to the next whole second in milliseconds and writes the result back; e.g. 1500
        // becomes 2000, while 2000 stays 2000.
        mediaDuration = (long) (Math.ceil(mediaDuration / 1000.0) * 1000.0);
        return mediaDuration;
    }

    public long getCreatedTime() {
        if (!offlineMode) {
            createdTime = super.getLong("created_time");
        }
        return createdTime;
    }

    public long getUpdatedTime() {
        if (!offlineMode) {
            updatedTime = super.getLong("updated_time");
        }
        return updatedTime;
    }

    public String getMediaPath() {
        if (!offlineMode) {
            mediaPath = super.getString("media_path");
        }
        return mediaPath;
    }

    public Page2 getPage() {
        String pageId = super.getString("page");
        if (StringUtils.isNotEmpty(pageId)) {
            // Same reuse rule as getActor, keyed on the stored page id.
            if (cachedPage == null || !StringUtils.equals(cachedPage.getId(), pageId)) {
                cachedPage = new Page2();
                cachedPage.setEntityId(pageId);
                cachedPage.setObjectId(objectId);
            }
        } else {
            cachedPage = new Page2();
        }
        return cachedPage;
    }

    public String getRichText() {
        return super.getString("rich_text");
    }

    public String getText() {
        return super.getString("text");
    }

    public boolean hasMedia() {
        if (!offlineMode) {
            mediaAttached = super.getBoolean("has_media");
        }
        return mediaAttached;
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isModified() {
        return super.getBoolean("is_modified");
    }

    /**
     * The offline flag is fixed here; the no-argument constructor passes false.
     */
    public BinderItem2(boolean offline) {
        this.offlineMode = offline;
    }

    public void setCreatedTime(long createdTime) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.createdTime = createdTime;
    }

    public void setMediaAttached(boolean mediaAttached) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.mediaAttached = mediaAttached;
    }

    public void setMediaPath(String mediaPath) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.mediaPath = mediaPath;
    }

    public void uploadMedia(EntityCallback callback) {
        //Skip if a request is already outstanding
        if (StringUtils.isEmpty(uploadKey)) {
            uploadKey = UUID.randomUUID().toString();
            // The anonymous callback clears uploadKey once the response is finished, which lets
            // the next call start a new retrieval; until then, repeat calls do nothing.
            super.retrieveProperty("media_path", uploadKey, new PropertyDownloadCallback("media_path", callback) {

                @Override
                public void onItem(SdkResponse resp, String requestId) {
                    super.onItem(resp, requestId);

                    if (resp.isFinished()) {
                        uploadKey = null;
                    }
                }

            });
        }
    }

    public EntityBase getPosition() {
        String positionId = super.getString("position_comment");
        // Unlike getActor and getPage, an empty or missing id yields null instead of a blank
        // entity.
        if (positionId == null || positionId.isEmpty()) {
            return null;
        }
        CommentPosition position = new CommentPosition();
        position.setObjectId(objectId);
        position.setEntityId(positionId);
        return position;
    }
}

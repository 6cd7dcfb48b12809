/*
 * Wraps a stored file resource entity. Plain getters read its properties through EntityBase, while
 * getResourceFile and getCreator build linked entities in the same objectId and reuse them until
 * the referenced id changes. The two upload methods each start a property retrieval through
 * EntityBase.retrieveProperty and share one pendingUploadKey, so only one such retrieval runs at a
 * time. getSize and getFile are aliases for the content length and resource file getters.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.isdk.model.SdkResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class BinderFileResource extends EntityBase {

    /**
     * Reused by getResourceFile while the resource_file id it was built for stays the same, and
     * reset to null when that property is empty.
     */
    private BoardFile cachedResourceFile;

    private User2 cachedCreator;

    /**
     * Set while an upload retrieval is in flight and cleared when its response reports finished.
     * Both upload methods share it, so while either is pending a call to either one is ignored,
     * and if no finished response arrives it stays set.
     */
    private String pendingUploadKey;

    /**
     * Starts a retrieval of resource_with_annotation_path keyed by a fresh UUID. The caller's
     * callback goes into PropertyDownloadCallback, and the override passes each response on to it
     * before checking for completion.
     */
    public void uploadAnnotatedResource(final EntityCallback callback) {
        if (StringUtils.isEmpty(pendingUploadKey)) {
            pendingUploadKey = UUID.randomUUID().toString();
            super.retrieveProperty("resource_with_annotation_path", pendingUploadKey, new PropertyDownloadCallback("resource_with_annotation_path", callback) {
                @Override
                public void onItem(SdkResponse sdkResponse, String binderId) {
                    super.onItem(sdkResponse, binderId);
                    // Only a finished response frees the key, so intermediate responses keep new
                    // upload calls blocked.
                    if (sdkResponse.isFinished()) {
                        pendingUploadKey = null;
                    }
                }
            });
        }
    }

    public long getContentLength() {
        return super.getLong("content_length");
    }

    /**
     * Builds a BoardFile in this resource's objectId for the resource_file id. It is rebuilt only
     * when the cached one's getId() differs, so repeated calls with an unchanged id return the
     * same instance.
     */
    public BoardFile getResourceFile() {
        String file = super.getString("resource_file");
        if (!StringUtils.isEmpty(file)) {
            if (cachedResourceFile == null || !StringUtils.equals(cachedResourceFile.getId(), file)) {
                cachedResourceFile = new BoardFile();
                cachedResourceFile.setEntityId(file);
                cachedResourceFile.setObjectId(objectId);
            }
        } else {
            cachedResourceFile = null;
        }
        return cachedResourceFile;
    }

    public String getContentType() {
        return super.getString("content_type");
    }

    public User2 getCreator() {
        // The creator id is read from the creator property, and the User2 object is rebuilt only
        // when that id changes.
        String users2 = super.getString("creator");
        if (!StringUtils.isEmpty(users2)) {
            if (cachedCreator == null || !StringUtils.equals(cachedCreator.getId(), users2)) {
                cachedCreator = new User2(objectId, users2);
            }
        } else {
            cachedCreator = null;
        }
        return cachedCreator;
    }

    //maybe extension is null
    public String getName() {
        // The linked resource file's name takes precedence, and the entity's own name property is
        // the fallback when resource_file is empty.
        if (getResourceFile() != null) {
            return getResourceFile().getName();
        }
        return super.getString("name");
    }

    /**
     * Appends the raw name's extension when the display name has none: display name report with
     * raw name report.pdf gives report.pdf. A display name that already has an extension is
     * returned unchanged, and so is one whose raw name has no extension either.
     */
    public String getFileNameWithExtension() {
        String fileName = getName();
        String extension = FilenameUtils.getExtension(fileName);
        if (StringUtils.isEmpty(extension)) {
            String rawName = getRawName();
            extension = FilenameUtils.getExtension(rawName);
            if (StringUtils.isNotEmpty(extension)) {
                fileName = String.format("%s.%s", fileName, extension);
            }
        }

        return fileName;

    }

    public String getRawName() {
        return super.getString("name");
    }

    public String getContentPath() {
        return super.getString("content_path");
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    public int getStatus() {
        return super.getInt("status");
    }

    public String getUrl() {
        return super.getString("url");
    }

    /**
     * Same flow as uploadAnnotatedResource but for content_path, and it is blocked by the same
     * pending key.
     */
    public void uploadContent(final EntityCallback entityCallback) {
        if (StringUtils.isEmpty(pendingUploadKey)) {
            pendingUploadKey = UUID.randomUUID().toString();
            super.retrieveProperty("content_path", pendingUploadKey, new PropertyDownloadCallback("content_path", entityCallback) {
                @Override
                public void onItem(SdkResponse sdkResponse, String binderId) {
                    super.onItem(sdkResponse, binderId);
                    if (sdkResponse.isFinished()) {
                        pendingUploadKey = null;
                    }
                }
            });
        }
    }

    /**
     * Aliases for getContentLength and, below, getResourceFile.
     */
    public long getSize() {
        return getContentLength();
    }

    public BoardFile getFile() {
        return getResourceFile();
    }
}

/*
 * Presents one page of a binder as a typed view over keys read through the inherited getters, with
 * wrappers for its creator, file, signature file, original resource and owning binder. The page
 * type is read once and cached; isDocumentPage, isUnsupported and toString all use that cached
 * value. Resource fetches go through retrieveProperty with a fresh random path and a
 * PropertyDownloadCallback. Each of the four upload methods keeps its own pending path, so one
 * request per property runs at a time. download, downloadFile, downloadWebDoc and loadEntity start
 * a new request on every call. getPageTags parses the stored page_tags JSON into a new map, which
 * getProperties also returns.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.isdk.model.SdkResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Page2 extends EntityBase {

    /**
     * Filled on the first getPageType call and never refreshed, so a later change to the stored
     * page_type is not seen by this instance.
     */
    private Integer cachedPageType = null;// cached value

    /**
     * Cached wrapper for getCreator.
     */
    private BoardMember  creator;
    /**
     * Pending request paths for uploadBackground, uploadOriginalImage, uploadThumbnail and
     * uploadVector; each is non-null while its request is in flight.
     */
    private String       backgroundPath;
    private String       originalImagePath;
    private String       thumbnailPath;
    private String       vectorPath;
    /**
     * Set by setTitle; when non-null it overrides the stored name in getName, even if it is empty.
     */
    private String       localTitle;

    public String getVectorResourceName() {
        return super.getString("vector_resource_name");
    }

    public String getVectorPath() {
        return super.getString("vector_path");
    }

    public long getVector() {
        return super.getLong("vector");
    }

    public String getVectorUrl() {
        return super.getString("vector_url");
    }

    public long getWidth() {
        return super.getLong("width");
    }

    public boolean hasElements() {
        return getElementsCount() > 0;
    }

    public boolean hasOriginalImage() {
        return super.getBoolean("has_original_image");
    }

    public boolean hasThumbnail() {
        return super.getBoolean("has_thumbnail");
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isGif() {
        // False when no original resource id is stored. Otherwise the resource's content type must
        // equal image/gif exactly, so a differently cased type does not match.
        BinderFileResource original = getOriginalResource();
        return (original != null) && StringUtils.equals("image/gif", original.getContentType());
    }

    public boolean isDocumentPage() {
        // True for page type 30, 40 or 70, all taken from the cached value.
        int pageType = getPageType();
        return (pageType == 30) ||
                (pageType == 40) ||
                (pageType == 70);
    }

    public boolean isUnsupported() {
        return (80 == getPageType());
    }

    public boolean isDesktopShare() {
        return super.getBoolean("is_desktop_share");
    }

    public boolean isServerPage() {
        return super.getBoolean("is_server_page");
    }

    public boolean hasOriginalImageFile() {
        return super.getBoolean("original_image_exist");
    }

    public String getBackgroundPath() {
        return super.getString("background_path");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public BoardMember getCreator() {
        String creatorId = super.getString("creator");
        if (!StringUtils.isEmpty(creatorId)) {
            // Reused while its id matches, rebuilt on a new id, and reset to null when creator is
            // empty.
            if (this.creator == null || !StringUtils.equals(this.creator.getId(), creatorId)) {
                this.creator = new BoardMember(this.objectId, creatorId);
            }
        } else {
            this.creator = null;
        }
        return this.creator;
    }

    public String getName() {
        if (localTitle != null) {
            return localTitle;
        }
        return super.getString("name");
    }

    /**
     * Sets a local title that overrides the stored name, for a page built before the store has it.
     */
    public void setTitle(String title) {
        this.localTitle = title;
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public long getBackground() {
        return super.getLong("background");
    }

    public Binder2 getBinder() {
        // A new Binder2 on each call with only this page's object id set; no entity id is given.
        Binder2 binder = new Binder2();
        binder.setObjectId(objectId);
        return binder;
    }

    /**
     * Reads the stored binder_id key, while getBinder builds its binder from the object id
     * instead.
     */
    public String getBinderId() {
        return super.getString("binder_id");
    }

    public int getCommentsCount() {
        return (int) super.getLong("comments_count");
    }

    public String getDescription() {
        return super.getString("description");
    }

    public int getElementsCount() {
        return (int) super.getLong("elements_count");
    }

    public BoardFile getFile() {
        // Builds a new BoardFile on each call, so two calls give different instances; null when no
        // file id is stored.
        String fileId = super.getString("file");
        if (StringUtils.isNotEmpty(fileId)) {
            BoardFile file = new BoardFile();
            file.setEntityId(fileId);
            file.setObjectId(this.objectId);
            return file;
        }

        return null;
    }

    public long getHeight() {
        return super.getLong("height");
    }

    public String getOriginalResourceName() {
        return super.getString("original_resource_name");
    }

    public BinderFileResource getOriginalResource() {
        String resourceId = super.getString("original_resource");
        if (StringUtils.isNotEmpty(resourceId)) {
            BinderFileResource res = new BinderFileResource();
            res.setEntityId(resourceId);
            res.setObjectId(this.objectId);
            return res;
        }
        return null;
    }

    public Map<String, String> getPageTags() {
        // Returns a new map on each call. A missing or empty page_tags value gives an empty map.
        // On a JSONException the stack trace is printed and the entries read before it stay in the
        // result.
        Map<String, String> pageTagMap = new HashMap<String, String>();
        String json = super.getString("page_tags");
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject ref = new JSONObject(json);
                Iterator<String> it = ref.keys();
                if (it != null) {
                    while (it.hasNext()) {
                        String key = it.next();
                        String val = ref.getString(key);
                        pageTagMap.put(key, val);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pageTagMap;
    }

    public String getPageTypeString() {
        return super.getString("page_type_string");
    }

    public int getPositionCommentsCount() {
        return (int) super.getLong("position_comments_count");
    }

    public long getRotate() {
        return super.getLong("rotate");
    }

    @Override
    public String toString() {
        return super.toString() + " pageType=" + getPageType() + " size=(" + getWidth() + ":" + getHeight() + ")";
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    public SignatureFile getSignatureFile() {
        // Reads the same file key as getFile but wraps the id as a SignatureFile.
        String fileId = super.getString("file");
        if (StringUtils.isNotEmpty(fileId)) {
            SignatureFile file = new SignatureFile();
            file.setEntityId(fileId);
            file.setObjectId(this.objectId);
            return file;
        }
        return null;
    }

    public String getThumbnailPath() {
        return super.getString("thumbnail_path");
    }

    public long getThumbnail() {
        return super.getLong("thumbnail");
    }

    public int getPageType() {
        // The first call reads page_type and keeps it; later calls return that value even if the
        // stored one changes.
        if (cachedPageType == null) {
            cachedPageType = super.getInt("page_type");
        }
        return cachedPageType;
    }

    public String getUrl() {
        return super.getString("url");
    }

    public void uploadBackground(final EntityCallback callback) {
        // Single-request guard: while backgroundPath is set, the call returns without sending
        // anything or using its callback.
        if (StringUtils.isEmpty(this.backgroundPath)) {
            String newPath = UUID.randomUUID().toString();
            this.backgroundPath = newPath;
            // The property is retrieved into a fresh random path, and holding that path in the
            // field is what marks the request as pending.
            super.retrieveProperty("background_path", this.backgroundPath, new PropertyDownloadCallback("background_path", callback) {

                @Override
                public void onItem(SdkResponse response, String result) {
                    super.onItem(response, result);
                    // The guard reopens only on a finished response, so responses that do not
                    // report finished keep it closed.
                    if (response.isFinished()) {
                        backgroundPath = null;
                    }
                }

            });
        }
    }

    public void uploadOriginalImage(final EntityCallback callback) {
        // Same guard as uploadBackground, keyed on originalImagePath; fetchImage goes through here
        // too.
        if (StringUtils.isEmpty(this.originalImagePath)) {
            String newPath = UUID.randomUUID().toString();
            this.originalImagePath = newPath;
            super.retrieveProperty("original_image_path", this.originalImagePath, new PropertyDownloadCallback("original_image_path", callback) {

                @Override
                public void onItem(SdkResponse response, String result) {
                    super.onItem(response, result);
                    if (response.isFinished()) {
                        originalImagePath = null;
                    }
                }

            });
        }
    }

    public void uploadThumbnail(final EntityCallback callback) {
        // Same guard, keyed on thumbnailPath and cleared on a finished response.
        if (StringUtils.isEmpty(this.thumbnailPath)) {
            String newPath = UUID.randomUUID().toString();
            this.thumbnailPath = newPath;
            super.retrieveProperty("thumbnail_path", this.thumbnailPath, new PropertyDownloadCallback("thumbnail_path", callback) {

                @Override
                public void onItem(SdkResponse response, String result) {
                    super.onItem(response, result);
                    if (response.isFinished()) {
                        thumbnailPath = null;
                    }
                }

            });
        }
    }

    public void uploadVector(final EntityCallback callback) {
        // Same guard, keyed on vectorPath; loadEntity requests the same property without it.
        if (StringUtils.isEmpty(this.vectorPath)) {
            String newPath = UUID.randomUUID().toString();
            this.vectorPath = newPath;
            super.retrieveProperty("vector_path", this.vectorPath, new PropertyDownloadCallback("vector_path", callback) {

                @Override
                public void onItem(SdkResponse response, String result) {
                    super.onItem(response, result);
                    if (response.isFinished()) {
                        vectorPath = null;
                    }
                }

            });
        }
    }

    public String getFileName() {
        return super.getString("file_name");
    }

    public boolean isVideo() {
        return super.getBoolean("is_video");
    }

    public boolean isContentCached() {
        return super.getBoolean("is_content_cached");
    }

    public String getLocalPath() {
        return super.getString("local_path");
    }

    public int getFileType() {
        return super.getInt("file_type");
    }

    public boolean isPlayable() {
        return super.getBoolean("is_playable");
    }

    public boolean isInlinePlayable() {
        return super.getBoolean("is_inline_playable");
    }

    public boolean isUploaded() {
        return super.getBoolean("is_uploaded");
    }

    public boolean hasCover() {
        return super.getBoolean("has_cover");
    }

    public boolean isImagePage() {
        return super.getBoolean("is_image_page");
    }

    public boolean isDownloaded() {
        return super.getBoolean("is_downloaded");
    }

    public String getThumbnailUrl() {
        return super.getString("thumbnail_url");
    }

    public boolean isImage() {
        return super.getBoolean("is_image");
    }

    public boolean isCached() {
        return super.getBoolean("is_cached");
    }

    public String getFilePath() {
        return super.getString("file_path");
    }

    public String getPageNumber() {
        return super.getString("page_number");
    }

    public boolean hasFile() {
        return super.getBoolean("has_file");
    }

    public boolean M() {
        return super.getBoolean("is_file_attachment");
    }

    public boolean isHidden() {
        return super.getBoolean("is_hidden");
    }

    public boolean isFilePage() {
        return super.getBoolean("is_file_page");
    }

    public String getPath() {
        return super.getString("path");
    }

    public boolean isAnnotated() {
        return super.getBoolean("is_annotated");
    }

    public String getResourceId() {
        return super.getString("resource");
    }

    public String getOriginalId() {
        return super.getString("original_resource");
    }

    public boolean isPrivate() {
        return super.getBoolean("is_private");
    }

    public boolean isViewable() {
        return super.getBoolean("is_viewable");
    }

    public boolean isReadOnly() {
        return super.getBoolean("is_read_only");
    }

    public String getResourcePath() {
        return super.getString("resource_path");
    }

    public String getContent() {
        return super.getString("content");
    }

    public long getVersion() {
        return super.getLong("version");
    }

    public BoardFile getOwnerFile() {
        // Alias of getFile, so it also builds a new BoardFile on each call.
        return getFile();
    }

    public Map<String, String> getProperties() {
        // Alias of getPageTags, so each call parses the JSON again into a new map.
        return getPageTags();
    }

    public void loadIfNeeded() {
        // Requests resource_path only while none is stored. No callback is passed, and nothing
        // stops a second request from starting before the first one fills the path.
        if (StringUtils.isEmpty(getResourcePath())) {
            super.retrieveProperty("resource_path", UUID.randomUUID().toString(), null);
        }
    }

    public void download(final EntityCallback callback) {
        // No pending guard here: each call sends a new request with its own random path.
        super.retrieveProperty("resource_path", UUID.randomUUID().toString(), new PropertyDownloadCallback("resource_path", callback));
    }

    public void downloadFile(final EntityCallback callback) {
        super.retrieveProperty("file_path", UUID.randomUUID().toString(), new PropertyDownloadCallback("file_path", callback));
    }

    public void fetchImage(final EntityCallback callback) {
        // Shares uploadOriginalImage's guard, so it does nothing while an original-image request
        // is pending.
        uploadOriginalImage(callback);
    }

    public void fetchMedia(final EntityCallback callback) {
        // Alias of download, so it starts a new resource_path request on every call.
        download(callback);
    }

    public void downloadWebDoc(final EntityCallback callback) {
        // Unguarded like download; each call retrieves content into a new random path.
        super.retrieveProperty("content", UUID.randomUUID().toString(), new PropertyDownloadCallback("content", callback));
    }

    public void loadEntity(final EntityCallback callback) {
        // Retrieves vector_path without uploadVector's pending guard, so the two can both be in
        // flight at once.
        super.retrieveProperty("vector_path", UUID.randomUUID().toString(), new PropertyDownloadCallback("vector_path", callback));
    }
}

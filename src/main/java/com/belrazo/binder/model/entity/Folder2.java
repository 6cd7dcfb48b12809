/*
 * Represents a folder entity whose fields are read by property name through EntityBase. getEntries
 * asks the store for the folder's entries list and builds a child Folder2 for each returned id,
 * sharing this folder's objectId. requestThumbnail starts a download of the thumbnail property and
 * uses a private field to avoid starting a second download while one is pending.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Folder2 extends EntityBase {
    private List<Folder2> entries = new ArrayList<>();
    private String thumbnailPath;

    public List<Folder2> getEntries() {
        // The same list object is cleared and returned on every call, so a list returned earlier
        // is emptied and refilled too; it holds only what the callback has added by the time
        // sendRequest returns.
        entries.clear();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(entityId);
        req.setObjectId(objectId);
        req.putData("property", "entries");
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                // A non-success response, missing data or a missing entries array leaves the list
                // empty.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        List<JsonWrapper> entryList = data.getObjectList("entries");
                        if (entryList != null) {
                            for (JsonWrapper js : entryList) {
                                String folderId = js.getString ("id");
                                Folder2 folder = new Folder2();
                                folder.setEntityId(folderId);
                                folder.setObjectId(objectId);
                                entries .add (folder);
                            }
                        }
                    }
                }
            }
        });
        return entries;
    }

    public long getLength() {
        return super.getLong("length");
    }

    public String getName() {
        return super.getString("name");
    }

    public long getModified() {
        return super.getLong("modified");
    }

    public String getThumbnailPath() {
        return super.getString("thumbnail_path");
    }

    public int getType() {
        return super.getInt("type");
    }

    public boolean isFolder() {
        return true;
    }

    public void requestThumbnail(EntityCallback callback) {
        // The thumbnailPath field is a request id guard, separate from the thumbnail_path property
        // that getThumbnailPath reads; it is set while a download is pending and reset to null
        // once the response reports finished, which allows the next request.
        if (StringUtils.isEmpty(thumbnailPath)) {
            thumbnailPath = UUID.randomUUID().toString();
            super.retrieveProperty("thumbnail_path", thumbnailPath,
                    new PropertyDownloadCallback("thumbnail_path", callback) {
                        @Override
                        public void onItem(SdkResponse response, String requestId) {
                            super.onItem(response, requestId);
                            if (response.isFinished()) {
                                thumbnailPath = null;
                            }
                        }
                    });
        }
    }
}

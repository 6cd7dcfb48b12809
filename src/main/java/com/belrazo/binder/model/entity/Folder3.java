/*
 * Wraps a folder record with its fields and fetches its files and subfolders from the store.
 * getFiles and getSubFolders each send a RETRIEVE_LIST request for one property. Each fills a list
 * kept in a field with new handles that share this folder's objectId. The parent folder, unlike
 * the lists, is rebuilt as a new handle on every call.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import org.apache.commons.lang3.StringUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Folder3 extends EntityBase {
    private List<BoardFile> files;
    private List<Folder3> subFolders;

    /**
     * Returns null for an empty parent id. No handle is cached, so two calls give distinct
     * objects.
     */
    public Folder3 getParentFolder() {
        String parentId = super.getString("parent");
        Folder3 f = null;
        if (!StringUtils.isEmpty(parentId)) {
            f = new Folder3();
            f.setEntityId(parentId);
            f.setObjectId(objectId);
        }
        return f;
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public String getName() {
        return super.getString("name");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public boolean isSignFolder() {
        // Checks the entity id itself, while isSignatureFolder reads a stored flag, so the two can
        // disagree.
        return "sign_folder".equals(entityId);
    }

    /**
     * The cached list is cleared and refilled with the returned ids on each successful call.
     * Callers receive this shared list, not a copy.
     */
    public List<BoardFile> getFiles() {
        if (files == null) {
            files = new ArrayList<>();
        }
        final String requestId = UUID.randomUUID().toString();
        final SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.setItemId(getId());
        request.putData("property", "files");
        store.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String entityId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    String[] values = response.getStringArray("data");
                    if (values != null) {
                        // Clearing only after data arrives means a failed reply or a null data
                        // array leaves the previous entries in place.
                        files.clear();
                        for (String id : values) {
                            EntityBase instance = new BoardFile();
                            instance.setEntityId(id);
                            instance.setObjectId(objectId);
                            files.add((BoardFile) instance);
                        }
                    }
                }
            }
        });
        // If the callback runs after sendRequest returns, the caller first gets the earlier
        // contents and sees the update later through the same list.
        return files;
    }

    /**
     * Subfolders behave like files: each call refills the same shared list.
     */
    public List<Folder3> getSubFolders() {
        if (subFolders == null) {
            subFolders = new ArrayList<>();
        }
        final String requestId = UUID.randomUUID().toString();
        final SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.setItemId(getId());
        request.putData("property", "folders");
        store.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String entityId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    String[] values = response.getStringArray("data");
                    if (values != null) {
                        // As with files, the previous subfolders survive a failed reply or a null
                        // data array.
                        subFolders.clear();
                        for (String id : values) {
                            EntityBase instance = new Folder3();
                            instance.setEntityId(id);
                            instance.setObjectId(objectId);
                            subFolders.add((Folder3) instance);
                        }
                    }
                }
            }
        });
        return subFolders;
    }

    public int getFolderType() {
        return super.getInt("folder_type");
    }

    public boolean isSignatureFolder() {
        return super.getBoolean("is_signature_folder");
    }
}

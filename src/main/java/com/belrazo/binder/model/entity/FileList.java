/*
 * Represents a stored file list entity. Two flags come straight from its properties, and getFiles
 * asks the store for the list's reference_files, turning each entry into a BoardFile or a Page2 in
 * the same objectId.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileList extends EntityBase {
    /**
     * Reused across getFiles calls. Each call empties it before sending a new request, so a list
     * returned earlier changes too.
     */
    private List<EntityBase> files;

    public FileList() {
        super();
    }

    public FileList(String binderId, String id) {
        super(binderId, id);
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return super.getBoolean("is_original_file_deleted");
    }

    /**
     * Returns the same list instance that the response callback fills, so its contents depend on
     * when the store delivers the response. Entries of type FILE become BoardFile and entries of
     * type PAGE become Page2; any other type is skipped. A failed response, missing data or
     * missing reference_files leaves the list empty.
     */
    public List<EntityBase> getFiles() {
        if (files == null) {
            files = new ArrayList<>();
        }
        files.clear();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(entityId);
        req.putData("property", "reference_files");
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String s) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = resp.getData();
                    if (data == null) {
                        return;
                    }
                    List<JsonWrapper> fromFiles = data.getObjectList("reference_files");
                    if (fromFiles != null) {
                        for (JsonWrapper file : fromFiles) {
                            String id = file.getString("id");
                            String type = file.getString("type");
                            if ("FILE".equals(type)) {
                                EntityBase boardFile = new BoardFile();
                                boardFile.setEntityId(id);
                                boardFile.setObjectId(objectId);
                                files.add(boardFile);
                            } else if ("PAGE".equals(type)) {
                                EntityBase page = new Page2();
                                page.setEntityId(id);
                                page.setObjectId(objectId);
                                files.add(page);
                            }
                        }
                    }
                }
            }
        });
        return files;
    }
}

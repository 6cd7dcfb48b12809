/*
 * Lists the files and pages a reference set points to, and reads its deletion flags by property
 * name. getReferences sends a RETRIEVE_LIST request for reference_files and turns each returned
 * entry into a BoardFile or Page2 that shares this entity's objectId.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReferenceFiles extends EntityBase {
    private List<EntityBase> references;

    public ReferenceFiles() {
        super();
    }

    /**
     * The list is kept and refilled with the fetched references on each call.
     */
    public List<EntityBase> getReferences() {
        if (references == null)
            references = new ArrayList<EntityBase>();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(entityId);
        req.putData("property", "reference_files");
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String id) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = resp.getData();
                    if (data != null) {
                        List<JsonWrapper> referenceList = data.getObjectList("reference_files");
                        if (referenceList != null) {
                            // The list is cleared only when a reference array arrives, so a failed
                            // response or one without the array leaves the previous references in
                            // place.
                            references.clear();
                            for (JsonWrapper r : referenceList) {
                                String reference_id = r.getString("id");
                                String type = r.getString("type");
                                // Entries whose type is neither FILE nor PAGE, including a null
                                // type, are skipped, so the result can be shorter than the
                                // returned array.
                                if ("FILE".equals(type)) {
                                    BoardFile reference = new BoardFile();
                                    reference.setEntityId(reference_id);
                                    reference.setObjectId(objectId);
                                    references.add((EntityBase) reference);
                                } else if ("PAGE".equals(type)) {
                                    Page2 reference = new Page2();
                                    reference.setEntityId(reference_id);
                                    reference.setObjectId(objectId);
                                    references.add((EntityBase) reference);
                                }
                            }
                        }
                    }
                }
            }
        });
        // Holds whatever the callback has added by the time sendRequest returns.
        return references;
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return super.getBoolean("is_original_file_deleted");
    }
}

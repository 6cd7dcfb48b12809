/*
 * Represents one comment record, giving its text and creation time and looking up its participant
 * roster through the store. getParticipant sends a request and keeps the resulting roster in a
 * field, so a later call can return a roster set by an earlier reply.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ParticipantEntry;
import org.apache.commons.lang3.StringUtils;
import java.util.UUID;

public class Comment extends EntityBase implements ParticipantEntry {
    private Participant commentRoster;

    public Comment(BinderSdkApi store, String id, String objectId) {
        super(store, id, objectId);
    }

    public String getText() {
        // Without a store there is nothing to read from, so empty text is returned.
        if (store == null) {
            return "";
        }
        return getString("text");
    }

    @Override
    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    @Override
    public Participant getParticipant() {
        // Returns whatever commentRoster holds when sendRequest returns. If the callback runs
        // later, this call sees the previous value. A matching roster id keeps the existing
        // entity, a new id replaces it, and a failed reply clears it to null.
        final SdkRequest request = new SdkRequest("GET_COMMENT_ROSTER");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.putData("comment_id", entityId);
        store.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String entityId) {
                if (response.isSuccess()) {
                    // Parse the reply data.
                    JsonWrapper jsonWrapper = response.getData();
                    String id = jsonWrapper.getString("roster_id");
                    if (commentRoster == null || !StringUtils.equals(((AudioComponentEntity)commentRoster).getId(), id)) {
                        commentRoster = new AudioComponentEntity(store, objectId, id);
                    }
                } else {
                    commentRoster = null;
                }
            }
        });
        return commentRoster;
    }
}

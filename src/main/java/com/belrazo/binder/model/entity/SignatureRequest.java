/*
 * Wraps one signee's request on a signature file, reading its counts, flags and times from stored
 * properties. getActor turns the stored actor id into a User2, returns the matching current or
 * deleted board member when there is one, and caches both until the id changes. getElements and
 * getSignatureFile build field and file handles that share this request's object id.
 * getSigningState combines the file's pending signees, ordering and status with this request's
 * submission flags into a small integer code.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.util.StringUtil;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SignatureRequest extends EntityBase {

    /**
     * Board member matched to actor; null when no member matches, in which case getActor returns
     * actor itself.
     */
    private BoardMember member;

    public User2 actor;

    public User2 getActor() {
        String id = super.getString("actor");
        if (!StringUtils.isEmpty(id)) {
            if (actor == null || !StringUtils.equals(actor.getId(), id)) {
                // actor is assigned before findMember runs because the lookup uses its user id.
                actor = new User2(objectId, id);
                member = findMember(actor.getUserId());
            }
        } else {
            // Both are cleared so a stale member is not returned once the actor id is removed.
            actor = null;
            member = null;
        }
        return member == null ? actor : member;
    }

    public int getElementsCount(){
        return super.getInt("elements_count");
    }

    public String getDeclineReason(){
        return getString("msg");
    }

    public long getUpdatedTime(){
        return super.getLong("updated_time");
    }

    public List<SignatureField> getElements(){
        final List<SignatureField> elements = new ArrayList<>();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(entityId);
        req.setObjectId(objectId);
        req.putData("property", "elements");
        // The callback fills the same list object that is returned, so its contents are whatever
        // onItem has added by then; a failed status or a missing elements array adds nothing.
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse res, String itemId) {
                if (res.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    List<JsonWrapper> li = res.getData().getObjectList("elements");
                    if (li != null) {
                        for (JsonWrapper json : li) {
                            String id = json.getString("id");
                            SignatureField field = new SignatureField();
                            field.setEntityId(id);
                            field.setObjectId(objectId);
                            elements.add(field);
                        }
                    }
                }
            }
        });

        return elements;
    }

    public SignatureFile getSignatureFile(){
        String id = getString("current_signature");

        if (!StringUtil.isNullOrEmpty(id)) {
            SignatureFile file = new SignatureFile();
            file.setEntityId(id);
            file.setObjectId(objectId);
            return file;
        }

        return null;
    }

    public boolean isCompleted() {
        // For example, is_submitted true with submitted_elements_count 0 gives false.
        return isSubmitted() && getSubmittedElementsCount() > 0;
    }

    public int getSigningState() {
        SignatureFile file = getSignatureFile();
        // getSignatureFile can return null, which counts as not a pending signee.
        if (file == null || !file.getPendingSignees().contains(this)) {
            return 0;
        }

        // The checks run in this order: submitted with 0 elements gives 3, submitted with some
        // gives 4, file status 40 gives 5, unordered signing gives 2, and ordered signing gives 2
        // only for the current signee, otherwise 1.
        if (isSubmitted()) {
            if (getSubmittedElementsCount() == 0) {
                return 3;
            } else {
                return 4;
            }
        }

        if (file.getStatus() == 40) {
            return 5;
        }

        if (!file.isSignByOrder()) {
            return 2;
        }

        if (file.getCurrentSignee().equals(this)) {
            return 2;
        } else {
            return 1;
        }
    }

    public int getSubmittedElementsCount(){
        return super.getInt("submitted_elements_count");
    }

    public boolean isAnonymous(){
        return super.getBoolean("is_anonymous");
    }

    public boolean isSubmitted(){
        return super.getBoolean("is_submitted");
    }

    private BoardMember findMember(String userId) {
        Binder2 board = new Binder2();
        board.setObjectId(objectId);
        // Current members are searched before deleted ones, so a user in both lists resolves to
        // the current record.
        for (BoardMember m : board.getMembers()) {
            if (m.getUserId().equals(userId)) {
                return m;
            }
        }
        for (BoardMember m : board.getDeletedMembers()) {
            if (m.getUserId().equals(userId)) {
                return m;
            }
        }
        return null;
    }

}

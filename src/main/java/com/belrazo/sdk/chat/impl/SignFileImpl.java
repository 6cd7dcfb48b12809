/*
 * Wraps a SignatureFile entity as the SDK's SignFile, on top of FileImpl. The constructor works
 * out the signee list, current signee, owner, state and decline details once, and the getters
 * return those stored values. The per-signee queries search the entity's request entries again on
 * each call, matching users by unique id and org id, and throw IllegalArgumentException when the
 * user is not among them. The parcel form holds only the file id and object id; CREATOR builds a
 * bare SignatureFile from those two ids and runs the constructor again.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SignFileImpl extends FileImpl implements SignFile {

    private final SignatureFile signatureFile;

    private final List<User> allSignees;
    private final User currentSignee;
    private final User owner;
    private final String declineReason;
    private final long declineTime;
    private final SignFileState state;

    public SignFileImpl(SignatureFile signatureFile) {
        super(signatureFile);
        // Must be assigned before the helper calls below, because buildAllSignees,
        // findDeclineReason and findDeclineTime read this field rather than the parameter.
        this.signatureFile = signatureFile;
        allSignees = buildAllSignees();
        // Null when the entity reports no current signee, since toUser maps a null request to
        // null.
        currentSignee = toUser(signatureFile.getCurrentSignee());
        owner = new UserImpl(signatureFile.getCreator());
        state = SignFileState.valueOf(signatureFile.getStatus());
        declineReason = findDeclineReason();
        declineTime = findDeclineTime();
    }

    /**
     * A non-null request always yields a fresh UserImpl built from the request's actor.
     */
    private User toUser(SignatureRequest request) {
        return request == null ? null : new UserImpl(request.getActor());
    }

    /**
     * Returns the empty string, not null, when no entry is in the declined state.
     */
    private String findDeclineReason() {
        SignatureRequest declineEntry = findDeclineEntry();
        return declineEntry == null ? "" : declineEntry.getDeclineReason();
    }

    /**
     * Scans in the entity's list order and stops at the first match, so with several declined
     * entries the earliest one supplies both the reason and the time.
     */
    private SignatureRequest findDeclineEntry() {
        for (SignatureRequest request : signatureFile.getSignees()) {
            // signing state 3: declined
            if (request.getSigningState() == 3) {
                return request;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no entry has declined. Otherwise it returns that entry's updated time.
     */
    private long findDeclineTime() {
        SignatureRequest entry = findDeclineEntry();
        return entry == null ? -1 : entry.getUpdatedTime();
    }

    @Override
    public List<User> getAllSignees() {
        return allSignees;
    }

    @Override
    public User getCurrentSignee() {
        return currentSignee;
    }

    @Override
    public String getDeclineReason() {
        return declineReason;
    }

    @Override
    public long getDeclineTime() {
        return declineTime;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    @Override
    public SignFileState getState() {
        return state;
    }

    @Override
    public FileSigneeState getStateForSignee(User signee) {
        // The lookup runs on every call and is not cached, so it reflects the entity's current
        // signee list.
        SignatureRequest signeeEntry = findSigneeEntry(signee);
        if (null == signeeEntry) {
            throw new IllegalArgumentException(
                    "User[UniqueId=" + signee.getUniqueId() + ", OrgId=" + signee.getOrgId()
                            + "] is not signee!");
        }
        return FileSigneeState.valueOf(signeeEntry.getSigningState());
    }

    @Override
    public long getUpdatedTimeForSignee(User signee) {
        SignatureRequest signeeEntry = findSigneeEntry(signee);
        if (null == signeeEntry) {
            throw new IllegalArgumentException(
                    "User[UniqueId=" + signee.getUniqueId() + ", OrgId=" + signee.getOrgId()
                            + "] is not signee!");
        }
        return signeeEntry.getUpdatedTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these two strings back in this same order. Swapping them would
        // put the id into the object id.
        dest.writeString(signatureFile.getId());
        dest.writeString(signatureFile.getObjectId());
    }

    public static final Parcelable.Creator<SignFileImpl> CREATOR = new Parcelable.Creator<SignFileImpl>() {
        @Override
        public SignFileImpl createFromParcel(Parcel source) {
            String fileId = source.readString();
            String objectId = source.readString();
            // Only the entity id and object id are set before the constructor derives every other
            // field from this entity.
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setEntityId(fileId);
            signatureFile.setObjectId(objectId);
            return new SignFileImpl(signatureFile);
        }

        @Override
        public SignFileImpl[] newArray(int size) {
            return new SignFileImpl[size];
        }
    };

    /**
     * Produces one user per request entry, in the entity's order.
     */
    private List<User> buildAllSignees() {
        List<User> result = new ArrayList<>();
        for (SignatureRequest request : signatureFile.getSignees()) {
            result.add(toUser(request));
        }
        return result;
    }

    /**
     * An entry matches on equal unique id plus org id: both org ids must pass StringUtils.isEmpty, or the
     * caller's org id must fail StringUtils.isEmpty and equal the entry's. Returns null when nothing matches.
     */
    private SignatureRequest findSigneeEntry(User signee) {
        List<SignatureRequest> signees = signatureFile.getSignees();
        String signeeOrgId = signee.getOrgId();
        for (SignatureRequest entry : signees) {
            User2 requestSignee = entry.getActor();
            String entryOrgId = requestSignee.getOrgId();
            // Unique ids are compared with equals on the entry actor's id first. Any entry with a
            // different id is skipped before org ids are looked at.
            if (!requestSignee.getUniqueId().equals(signee.getUniqueId())) {
                continue;
            }
            // Both sides passing StringUtils.isEmpty counts as a match with no org id comparison.
            if (StringUtils.isEmpty(signeeOrgId) && StringUtils.isEmpty(entryOrgId)) {
                return entry;
            } else if (!StringUtils.isEmpty(signeeOrgId) && signeeOrgId.equals(entryOrgId)) {
                // Reached when the caller's org id is non-empty and equal to the entry's. For
                // example, caller "A" against entry "A" returns here, while caller null against
                // entry "A" moves on to the next entry.
                return entry;
            }
        }
        return null;
    }
}

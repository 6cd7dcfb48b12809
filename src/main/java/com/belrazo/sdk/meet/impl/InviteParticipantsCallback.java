/*
 * Continues the invite flow once the login step for the current meet reports back. On success it
 * counts the invitees plus roster entries already in the JOINED state and compares that total with
 * the session users limit. It then either reports SDK error 4 or sends one invite request that
 * maps a single organization ID to the invitee list. On error it converts the code into an SDK
 * code and message. InviteResultCallback receives this object and reads its callback field, so
 * that field is where the final outcome goes.
 */
package com.belrazo.sdk.meet.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class InviteParticipantsCallback implements Callback<Void> {
    /**
     * Raw list of invitee unique IDs; it is used both in the size check and as the value of the
     * invite map.
     */
    final List uniqueIds;
    final LiveMeetManager liveMeet;
    final ApiCallback callback;
    final String orgId;

    InviteParticipantsCallback(MeetSessionImpl session, List uniqueIds, LiveMeetManager liveMeet,
            ApiCallback callback, String orgId) {
        this.uniqueIds = uniqueIds;
        this.liveMeet = liveMeet;
        this.callback = callback;
        this.orgId = orgId;
    }

    @Override
    public void onCompleted(Void data) {
        // Zero or a negative limit switches the cap off, as the check below shows.
        long maxUsers = UsageLimits.getSessionUsersLimit();
        // Starts from the invitee count, and joined participants are then added to it.
        int size = this.uniqueIds.size();

        // Invitees plus already joined participants count against the session users limit
        for (Participant participant : liveMeet.getRoster()) {
            // Only AudioComponentEntity roster entries whose invite response is JOINED are
            // counted; null entries and other states do not add to the total.
            if (participant != null && participant instanceof AudioComponentEntity
                    && ((AudioComponentEntity) participant).getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
                ++size;
            }
        }

        // Example: with a limit of 10, 3 invitees and 8 joined entries, the total is 11 and 11 >
        // 10, so error 4 is reported and no invite is sent. With 7 joined entries the total is
        // exactly 10, which passes.
        if (maxUsers > 0L && (long) size > maxUsers) {
            Log.e(MeetSessionImpl.TAG, "inviteParticipants: number of meet members exceeded.");
            if (this.callback != null) {
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                this.callback.onError(4, errorMessage);
            }
        } else {
            Map hashMap = new HashMap<>();
            // A null or empty orgId falls back to the org ID of the current user's own roster
            // entry.
            hashMap.put(TextUtils.isEmpty(orgId) ? liveMeet.getMyRoster().getOrgId() : orgId,
                    this.uniqueIds);
            // The final outcome is reported from InviteResultCallback, which calls back into this
            // object's callback.
            LiveMeetManager.getInstance().inviteToMeet(null, null, null,
                    null, null, hashMap, "", new InviteResultCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String aMessage) {
        Log.e(MeetSessionImpl.TAG,
                "inviteParticipants: onError() called with: errorCode = {}, message = {}", errorCode,
                aMessage);
        if (this.callback != null) {
            // The incoming code is translated into the SDK code space before its message is looked
            // up, so the caller gets a converted pair.
            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
            this.callback.onError(errorCode, errorMessage);
        }

    }
}

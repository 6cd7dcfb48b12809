/*
 * Checks a planned meet invitation against the session member limit and then sends it, as the
 * callback run when a preliminary step finishes. On success it adds the users to invite to the
 * participants already joined, reports SDK error 4 if the total exceeds the limit, and otherwise
 * groups user IDs by org ID and hands them to LiveMeetManager. On failure it converts the error
 * code and forwards it to the caller's callback.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class InviteParticipantsCallback2 implements Callback<Void> {
    final /* synthetic */ LiveMeetManager val$liveMeetManager;
    final /* synthetic */ List val$users;
    final /* synthetic */ ApiCallback val$callback;

    InviteParticipantsCallback2(MeetSessionImpl impl, List list, LiveMeetManager liveMeetManager, ApiCallback apiCallback) {
        this.val$users = list;
        this.val$liveMeetManager = liveMeetManager;
        this.val$callback = apiCallback;
    }

    @Override
    public void onCompleted(Void aVoid) {
        // A limit of zero or less turns the check below off. For example, with a limit of 10, 3
        // users to invite and 8 joined participants, the size is 11 and the invite is rejected.
        long maxMembersInMeet = UsageLimits.getSessionUsersMax();
        int size = this.val$users.size();
        for (Participant participant : this.val$liveMeetManager.getParticipants()) {
            // Only audio component participants whose invite response is JOINED count toward the
            // limit; participants in other states are ignored.
            if (participant != null && participant instanceof AudioComponentEntity) {
                if (((AudioComponentEntity) participant).getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
                    size++;
                }
            }
        }
        if (maxMembersInMeet > 0 && ((long) size) > maxMembersInMeet) {
            Log.e(MeetSessionImpl.TAG, "inviteParticipants: number of meet members exceeded.");
            // With no caller callback the rejection is only logged.
            if (this.val$callback != null) {
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                this.val$callback.onError(4, errorMessage);
                return;
            }
            return;
        }
        // Users without an org ID are invited directly; the rest are grouped by org ID.
        Map<String, List<String>> userMap = new HashMap();
        List<String> unbound_users = new ArrayList();
        for (User user : (List<User>) this.val$users) {
            // For example, users A and B in org x and C with no org give a map of x to [A, B] and
            // an unbound list of [C].
            if (userMap.keySet().contains(user.getOrgId())) {
                ((List) userMap.get(user.getOrgId())).add(user.getUniqueId());
            } else if (StringUtils.isEmpty(user.getOrgId())) {
                unbound_users.add(user.getUniqueId());
            } else {
                List<String> userIds = new ArrayList();
                userIds.add(user.getUniqueId());
                userMap.put(user.getOrgId(), userIds);
            }
        }
        // The result of the invite is reported through InviteUsersResultCallback, which is given
        // this instance.
        LiveMeetManager.getInstance().inviteUsersToMeet(null, null, null, null, unbound_users, userMap, "", new InviteUsersResultCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(MeetSessionImpl.TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
        if (this.val$callback != null) {
            // The code is converted first so that the message is looked up from the SDK code, not
            // the internal one.
            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
            String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
            this.val$callback.onError(errorCode, message);
        }
    }
}

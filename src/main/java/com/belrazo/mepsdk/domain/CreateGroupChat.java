/*
 * Looks up a user binder by the request's title through the user-binders interactor from
 * InteractorFactory, invites the request's invitees to the binder it finds, and passes that binder
 * to the caller's ApiCallback. The invite is sent without a callback and is not awaited, so the
 * caller hears of success as soon as the invite has been requested, whatever its outcome. A failed
 * lookup reaches the caller with its code converted to an SDK code and then mapped by
 * MEPClientInternal.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.Callback;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class CreateGroupChat extends Interactor<GroupChatParams, ApiCallback<UserBinder>> {
    private static final String TAG = "a";

    public CreateGroupChat(ApiCallback<UserBinder> callback) {
        super(callback);
    }

    @Override
    public void execute(GroupChatParams param) {
        InteractorFactory.getInstance().makeUserBindersInteractor().findInviteeByName(param.getTitle(),
                new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        Log.i(TAG, "createGroupChat: success");
                        InviteesVO invitees = param.getInvitees();
                        // With no invitees set, the binder is still reported and only the invite
                        // step is skipped.
                        if (invitees != null) {
                            InteractorFactory.getInstance().makeUserBindersInteractor()
                                    .inviteToBinder(userBinder, invitees, 200, null, false, false,
                                            null);
                        }
                        if (callback != null) {
                            callback.onCompleted(userBinder);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createGroupChat: onError() called with: " +
                                "errorCode = {}, message = {}", errorCode, message);
                        if (callback != null) {
                            // A null callback is allowed; the failure is then only logged.
                            callback.onError(
                                    MEPClientInternal.mapErrorCode(
                                            ErrorCodeUtils.convertToSDKErrorCode(errorCode)),
                                    message);
                        }
                    }
                });
    }
}

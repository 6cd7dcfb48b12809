/*
 * Joins a meeting and reports the outcome to the caller's ApiCallback. A linked client joins
 * through MEPClient with the meet id and access token; otherwise the live-meet manager joins
 * anonymously with password, display name and email. After an anonymous join the branding wording
 * is reset and members are fetched, then the live meeting screen opens and success is reported
 * whether or not the fetch worked. Join failures are turned into MEPError codes.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.MEPError;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

public class JoinMeet extends Interactor<JoinMeet.JoinMeetParams, Void> {
    /**
     * Holds the caller's callback, since the base class is given null and its callback type is
     * Void.
     */
    private ApiCallback<Void> callback2;

    public JoinMeet(ApiCallback<Void> callback) {
        super(null);
        callback2 = callback;
    }

    /**
     * The linked path reads only meetId and accessToken; the anonymous path reads meetId,
     * password, displayName and email.
     */
    public static class JoinMeetParams {
        public String meetId;
        public String password;
        public String displayName;
        public String email;
        public String accessToken;
    }

    @Override
    public void execute(final JoinMeetParams joinMeetParams) {
        if (MEPClient.isLinked()) {
            MEPClient.joinMeet(joinMeetParams.meetId,
                    joinMeetParams.accessToken, callback2);
        } else {
            LiveMeetManager.getInstance().joinAnonymousMeet(joinMeetParams.meetId,
                    joinMeetParams.password, joinMeetParams.displayName,
                    joinMeetParams.email,
                    new LiveMeetManager.MeetStartCallback() {
                        @Override
                        public void onMeetJoined(String meetId) {
                            Log.i("LinkWithAccessToken",
                                    "onMeetJoined: meetId={}", meetId);
                            BrandingManager bmgr = BrandingManager.getInstance();
                            bmgr.resetWording();
                            // Both outcomes of the member fetch open the live meeting screen and
                            // complete with null, so a fetch error never fails a join that already
                            // succeeded.
                            MyProfileInteractorImpl.getInstance().fetchMembers(null, new Callback<GroupEntity>() {
                                @Override
                                public void onCompleted(GroupEntity groupEntity) {
                                    NavigationHelper.startLiveMeetMode2Bundle(BinderSdkController.getAppContext(), null);
                                    if (callback2 != null) {
                                        callback2.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    Log.e("LinkWithAccessToken", "fetchMockOrgId: errorCode={}, message={}", code, msg);
                                    //to start sdk anyway
                                    NavigationHelper.startLiveMeetMode2Bundle(BinderSdkController.getAppContext(), null);
                                    if (callback2 != null) {
                                        callback2.onCompleted(null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onMeetJoinFailed(int code, String message) {
                            // Codes 60020 and 60030 map to MEPMeetEndedError and
                            // MEPIncorrectMeetPasswordError with their own messages; 2085, 2082
                            // and 2083 map to MEPPermissionError but keep the server's message.
                            if (code == 60020) {
                                if (callback2 != null) {
                                    callback2.onError(
                                            MEPError.MEPMeetEndedError
                                                    .getErrorCode(),
                                            MEPError.MEPMeetEndedError
                                                    .getErrorMessage());
                                }
                            } else if (60030 == code) {
                                if (callback2 != null) {
                                    callback2.onError(
                                            MEPError.MEPIncorrectMeetPasswordError
                                                    .getErrorCode(),
                                            MEPError.MEPIncorrectMeetPasswordError
                                                    .getErrorMessage());
                                }
                            } else if (2085 == code
                                    || 2082 == code
                                    || 2083 == code) {
                                if (callback2 != null) {
                                    callback2.onError(
                                            MEPError.MEPPermissionError
                                                    .getErrorCode(),
                                            message);
                                }
                            } else {
                                // Any other code goes through MeetErrorImpl.fromCode, then
                                // convertToSDKErrorCode, then mapErrorCode, and keeps the server's
                                // message.
                                if (callback2 != null) {
                                    callback2.onError(
                                            MEPClientInternal
                                                    .mapErrorCode(ErrorCodeUtils
                                                            .convertToSDKErrorCode(MeetErrorImpl.fromCode(code))),
                                            message);
                                }
                            }
                        };

                        // Waiting-state changes are ignored, so the caller hears only of a join or
                        // a failure.
                        @Override
                        public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState waitingState) {
                        }
                    });
        }
    }
}

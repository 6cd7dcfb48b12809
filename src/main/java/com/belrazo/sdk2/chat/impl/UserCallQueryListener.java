/*
 * Handles the meet query for a call to a phone number. Unless the call was canceled, it builds a
 * call log request whose peer SIP address combines the cleaned number, an optional display name
 * and the SIP gateway address from the user's profile description. It then sends the request with
 * a UserCallLogListener that completes the call. On failure it reports the error and leaves the
 * meeting.
 */
package com.belrazo.sdk2.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CallLogService;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

class UserCallQueryListener implements Callback<UserBinder> {

    final ChatClientImpl chatClient;
    final ApiCallback callback;
    final String sessionKey;
    final String phoneNumber;
    final User2 peerUser;

    UserCallQueryListener(ChatClientImpl chatClient, ApiCallback callback, String sessionKey, String phoneNumber, User2 peerUser) {
        this.chatClient = chatClient;
        this.callback = callback;
        this.sessionKey = sessionKey;
        this.phoneNumber = phoneNumber;
        this.peerUser = peerUser;
    }

    @Override
    public void onCompleted(UserBinder userBinder) {
        Log.i(ChatClientImpl.LOG_TAG, "queryMeet: completed");
        // Cancellation is checked before any call log exists, so null is passed in place of a log.
        if (chatClient.tryCancelCall(callback, null))
            return;

        // The request is built and sent only when the client has a call log interactor.
        if (chatClient.callLogsInteractor != null) {
            CallLogService.CallLogRequest request = new CallLogService.CallLogRequest();
            request.callStatus = 100;
            request.callType = 10;
            request.clientType = 10;
            request.sessionKey = sessionKey;
            request.boardId = userBinder.getBoardId();

            BinderService instance = MyProfileInteractorImpl.getInstance();
            // The SIP gateway address is parsed from the current user's profile description as
            // JSON.
            SipConfig config = SipConfig.fromJson(instance.getDescription());
            Log.i(ChatClientImpl.LOG_TAG, "makeUserCallLog: sip address={}", request.peerSipAddress);
            // Keep only digits and dial symbols
            String dialString = phoneNumber.replaceAll("[^0-9*#+]", "");
            // For example, "+1 (555) 010-9999" becomes "+15550109999", and '*' and '#' are kept.
            Log.i(ChatClientImpl.LOG_TAG, "makeUserCallLog: dialString={}", dialString);
            // The first name is preferred as the display name, then the last name. For example,
            // first name Lee, dial string 123 and gateway gw give "Lee" <sip:123@gw>.
            if (peerUser != null) {
                if (!StringUtils.isEmpty(peerUser.getFirstName()))
                    request.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", peerUser.getFirstName(), dialString, config.getSipGtwyAddr());
                else if (!StringUtils.isEmpty(peerUser.getLastName()))
                    request.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", peerUser.getLastName(), dialString, config.getSipGtwyAddr());
                else
                    request.peerSipAddress = String.format("<sip:%s@%s>", dialString, config.getSipGtwyAddr());
            } else {
                // Without a peer user the address carries no display name, such as <sip:123@gw>.
                request.peerSipAddress = String.format("<sip:%s@%s>", dialString, config.getSipGtwyAddr());
            }
            // UserCallLogListener gets this listener so it can reach the client and callback,
            // along with the binder needed for the session.
            chatClient.callLogsInteractor.createCallLog(request, new UserCallLogListener(this, userBinder));
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.i(ChatClientImpl.LOG_TAG,"queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, errorMessage);
        callback.onError(errorCode, errorMessage);
        // Leaving the meeting here leaves no meet open for a call that never started.
        LiveMeetManager.getInstance().leaveMeetSafely(null);
    }
}

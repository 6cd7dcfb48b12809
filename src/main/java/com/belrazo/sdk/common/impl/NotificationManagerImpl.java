/*
 * Sets up push notifications and turns incoming notification intents into SDK Chat and Meet
 * objects. Three domain strings are stored through setters and read back only when the built-in
 * notification service is started. setBaseDomain and setDomain must therefore run before
 * useBuiltInPushNotification, or those values are passed as null. The two fetch methods read an id
 * extra from the intent, look it up through the user-binder services and hand the callback a
 * ChatImpl or MeetImpl wrapping the result.
 */
package com.belrazo.sdk.common.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.util.Log;

public class NotificationManagerImpl implements NotificationManager {

    private static final String TAG = NotificationManagerImpl.class.getSimpleName();

    /**
     * Null until setBaseDomain or setDomain assigns them. Their only reader is
     * useBuiltInPushNotification, through the getters.
     */
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;

    @Override
    public void setNotificationDeviceToken(String deviceToken) {
        Log.i(TAG, "setNotificationDeviceToken() called with: token = {}", deviceToken);
        // A null or empty token is logged and dropped, so nothing is stored. Otherwise the token
        // is stored through setKeyValue, with the app package name as the second argument.
        if (TextUtils.isEmpty(deviceToken)) {
            Log.e(TAG, "setNotificationDeviceToken: user is not linked or empty token");
            return;
        }

        SdkHolder.getSdk().setKeyValue(deviceToken, BinderSdkController.getAppPackageName());
    }

    @Override
    public void useBuiltInPushNotification(String intentServiceClassName) {
        Log.i(TAG, "useBuiltInPushNotification() called with: intentServiceClassName = {}", intentServiceClassName);
        // Passes the app context, the given service class name and the three stored domains, in
        // the order base, https, wss.
        BinderSdkController.startNotificationService(BinderSdkController.getAppContext(), intentServiceClassName, getBaseDomain(),getHttpsDomain(), getWssDomain());
    }

    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }
    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public String getBaseDomain() { return this.baseDomain; }
    public String getHttpsDomain() { return this.httpsDomain; }
    public String getWssDomain() { return this.wssDomain; }

    @Override
    public void fetchChatFromChatNotification(Intent intent, final ApiCallback<Chat> apiCallback) {
        Log.d(TAG, "fetchChatFromMeetNotification called.");
        // The chat id is read from the "board_id" extra. If the extra is absent the id is null,
        // and it is passed to getInviteeById as is.
        String chatId = intent.getStringExtra("board_id");

        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeById(chatId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.d(TAG, "fetchChatFromMeetNotification fetch chat success.");
                // A successful lookup may still deliver no binder. That case is reported as error
                // code 8 with a fixed message, not as success with null.
                if (userBinder != null) {
                    ChatImpl chat = new ChatImpl(userBinder);
                    apiCallback.onCompleted(chat);
                } else {
                    apiCallback.onError(8, "Chat not found!");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "fetchChatFromMeetNotification: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int errorCodeSDK = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errorMsgSDK = ErrorCodeUtils.convertToSDKErrorMessage(errorCodeSDK);
                apiCallback.onError(errorCodeSDK, errorMsgSDK);
            }
        });
    }

    @Override
    public void fetchMeetFromMeetNotification(Intent intent, final ApiCallback<Meet> apiCallback) {
        Log.d(TAG, "fetchMeetFromMeetNotification called.");

        // The meet id comes from the "session_key" extra. queryMeetByMeetId has already mapped
        // errors to SDK codes and messages, so onError here forwards them unchanged.
        final String meetId = intent.getStringExtra("session_key");
        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.d(TAG, "fetchMeetFromMeetNotification() fetch meet success.");
                MeetImpl meet = new MeetImpl(userBinder);
                apiCallback.onCompleted(meet);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchMeetFromMeetNotification : onError() with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }
}

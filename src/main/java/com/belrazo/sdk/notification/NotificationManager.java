package com.belrazo.sdk.notification;

import android.content.Intent;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Push notifications of the SDK: the device token and opening the chat or meet a notification names.
 */
public interface NotificationManager {

    void setNotificationDeviceToken(String deviceToken);

    void useBuiltInPushNotification(String intentServiceClassName);

    void fetchChatFromChatNotification(Intent intent, ApiCallback<Chat> apiCallback);

    void fetchMeetFromMeetNotification(Intent intent, ApiCallback<Meet> apiCallback);
}

/*
 * Repository of meets built on BaseRepo: it starts new meets by topic, optionally tied to a chat
 * or protected by an agenda and password, and starts or joins existing ones. It also fetches,
 * accepts, declines and deletes meets. Starting and joining return a MeetSession through the
 * callback; other calls return meets or nothing.
 */
package com.belrazo.sdk.meet.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.List;

public interface MeetRepo extends BaseRepo<Meet> {

    void startMeetWithTopic(String topic, ApiCallback<MeetSession> callback);

    void startMeetWithTopic(String topic, Chat chat, ApiCallback<MeetSession> callback);

    void startMeetWithTopic(String topic, String agenda, String password, ApiCallback<MeetSession> callback);

    void startMeetWithTopic(String topic, Chat chat, String agenda, String password, ApiCallback<MeetSession> callback);

    void startMeetWithMeetID(String meetID, ApiCallback<MeetSession> callback);

    void joinMeet(String meetID, String password, ApiCallback<MeetSession> callback);

    /**
     * Joins from dial-in information alone, with no separate meet ID or password.
     */
    void joinMeet(String joinDialInfo, ApiCallback<MeetSession> callback);

    void fetchMeets(ApiCallback<List<Meet>> callback);

    void acceptMeet(String meetID, ApiCallback<Meet> callback);

    void declineMeet(String meetID, ApiCallback<Void> callback);

    void deleteMeet(Meet meet, ApiCallback<Void> callback);
}

package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;

/**
 * Lets the agenda and topic of a meet be changed; cleanup releases it.
 */
public interface MeetDetail {

    void cleanup();

    void updateMeetAgenda(String agenda, ApiCallback<Meet> apiCallback);

    void updateMeetTopic(String topic, ApiCallback<Meet> apiCallback);
}

/*
 * Display operations the floating-indicator presenter calls: user and meet labels, status text, a
 * chat badge fed with the attendee count, org id, recording state, page info and the self-video
 * view.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.meetsdk.MeetSdk.RecordingState;

public interface MeetFloatView extends BaseView {
    void setChatBadge(int count);

    void setCurrentUser(AudioComponentEntity audioComponentEntity);

    void setOrgId(String orgId);

    void setRecordingState(RecordingState recordingState);

    void setSessionInfo(Page2 page);

    void setShowRecording(boolean show);

    void setUserName(String name);

    void showSelfVideo();

    void showStatus(int resId);

    void showUser(AudioComponentEntity audioComponentEntity);
}

/*
 * Callbacks through which MeetRingPresenter2 drives the ring screen: join results, room readiness,
 * roster entry, dismissal and meet end.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Binder2;

public interface RingCallView extends BaseView {
    void onMeetJoined();
    void onUserEntered();
    void onRoomReady(Binder2 binder, String binderId);
    void onAlreadyJoined(Binder2 binder);
    void dismiss();
    void onMeetEnded();
}

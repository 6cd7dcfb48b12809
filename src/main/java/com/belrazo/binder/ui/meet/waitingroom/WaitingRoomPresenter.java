/*
 * Declares the operations the waiting-room fragment calls on its presenter, on top of the generic
 * presenter that binds a Binder2 model and attaches a WaitingRoomView.
 */
package com.belrazo.binder.ui.meet.waitingroom;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;

public interface WaitingRoomPresenter extends Presenter<WaitingRoomView, Binder2> {
    void joinBinderMeet(String sessionCode, Binder2 binder, String name);
    void checkJoin(String sessionCode);
    void joinMeetWithName(String name, String sessionCode);
    void leaveMeetRoom();
    void joinMeet(String sessionCode);
}

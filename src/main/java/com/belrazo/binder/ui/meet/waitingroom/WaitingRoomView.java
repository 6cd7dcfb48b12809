/*
 * Declares the callbacks that the presenter and its helper callbacks use to drive the waiting-room
 * screen, through lookup, waiting, join, denial, errors and closing. The progress methods come
 * from BaseView.
 */
package com.belrazo.binder.ui.meet.waitingroom;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Binder2;

public interface WaitingRoomView extends BaseView {
    void onSessionFound(String sessionCode, Binder2 binder);
    void showJoinError(int errCode, String errMsg);
    void onJoinDenied();
    void onWaitingRoomEntered(Binder2 binder, String sessionCode);
    void promptForName(String sessionCode);
    void joinMeetWithName();
    void onMeetJoined();
    void showJoinFailedDialog();
    void closeWaitingRoom();
}

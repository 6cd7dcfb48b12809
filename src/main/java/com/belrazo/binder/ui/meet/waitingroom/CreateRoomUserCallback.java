/*
 * Handles the result of creating a room user when the room had no users. Success reports the
 * entered waiting room; failure is logged. Either way the progress indicator is hidden.
 */
package com.belrazo.binder.ui.meet.waitingroom;

import com.belrazo.binder.service.Callback;
import com.belrazo.util.Log;

class CreateRoomUserCallback implements Callback<Void> {

    final RoomUsersCallback roomUsers;

    CreateRoomUserCallback(RoomUsersCallback roomUsers) {
        this.roomUsers = roomUsers;
    }

    @Override
    public void onCompleted(Void aVoid) {
        // Skips the UI when no view is attached, so a late result only ends here.
        if (roomUsers.presenter.view != null) {
            roomUsers.presenter.view.onWaitingRoomEntered(roomUsers.binder, roomUsers.sessionCode);
            roomUsers.presenter.view.hideProgress();
        }
    }

    @Override
    public void onError(int errorCode, String s) {
        Log.e(WaitingRoomPresenterImpl.TAG, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, s);
        if (roomUsers.presenter.view != null) {
            roomUsers.presenter.view.hideProgress();
        }
    }
}

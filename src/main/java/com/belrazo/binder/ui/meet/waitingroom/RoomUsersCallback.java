/*
 * Receives the room's current user list after joinBinderMeet subscribes, and chooses between
 * joining by name and creating a new room user. It keeps the presenter, session code, name and
 * binder so that CreateRoomUserCallback can reach them later.
 */
package com.belrazo.binder.ui.meet.waitingroom;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.util.Log;

import java.util.List;

class RoomUsersCallback implements Callback<List<AudioComponentEntity>> {

    final WaitingRoomPresenterImpl presenter;
    final String sessionCode;
    final String name;
    final Binder2 binder;

    RoomUsersCallback(WaitingRoomPresenterImpl presenter, String sessionCode, String name, Binder2 binder) {
        this.presenter = presenter;
        this.sessionCode = sessionCode;
        this.name = name;
        this.binder = binder;
    }

    @Override
    public void onCompleted(List<AudioComponentEntity> list) {
        // A non-empty list sends the view to promptForName, which joins with the typed name. An
        // empty or null list creates a room user under the stored name instead. For example, zero
        // users leads to createRoomUser.
        if (list != null && list.size() > 0) {
            if (presenter.view != null) {
                presenter.view.promptForName(sessionCode);
            }
        } else {
            presenter.roomController.createRoomUser(name, new CreateRoomUserCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String s) {
        Log.e(WaitingRoomPresenterImpl.TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}",
                errorCode, s);
        if (presenter.view != null) {
            presenter.view.hideProgress();
        }
    }
}

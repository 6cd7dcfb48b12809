/*
 * Drives the waiting room for the fragment. It joins a meet by id or by name through
 * LiveMeetManager, looks up a binder by session code, and tracks this user's entry in the room
 * roster. bindModel and joinBinderMeet create the BinderServiceImpl room controller and register
 * this class as its roster listener. attachView registers on both event buses and, when a
 * controller exists, subscribes to room users. Roster callbacks keep the myself entry that
 * leaveMeetRoom needs, and an approval calls view.joinMeetWithName once, guarded by
 * approvedNotified. Every view call is skipped while no view is attached.
 */
package com.belrazo.binder.ui.meet.waitingroom;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.core.ApprovalStatus;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.util.Log;

import java.util.List;

public class WaitingRoomPresenterImpl implements WaitingRoomPresenter, BinderApi.AudioListener {

    /**
     * This log tag is also used by RoomUsersCallback and CreateRoomUserCallback.
     */
    static final String TAG = "d";

    /**
     * Package-visible so the helper callbacks can reach the view. It is null until attachView, and
     * detachView leaves it set.
     */
    WaitingRoomView view;

    /**
     * Package-visible so RoomUsersCallback can create a room user. It is null until bindModel gets
     * a binder or joinBinderMeet runs, and null again after cleanup.
     */
    BinderServiceImpl roomController;
    /**
     * This user's own roster entry. leaveMeetRoom needs it to leave the waiting room.
     */
    private AudioComponentEntity myself;

    /**
     * Never reset, so approval seen both in the subscribe result and in roster updates triggers
     * joinMeetWithName only once.
     */
    private boolean approvedNotified = false;

    @Override
    public void cleanup() {
        if (roomController != null) {
            roomController.cleanup();
            // Once nulled, leaveMeetRoom and later subscriptions do nothing until a new controller
            // is built.
            roomController = null;
        }
    }

    @Override
    public void joinMeetWithName(String name, String sessionCode) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInstance().joinMeetDeprecated(sessionCode, name, new LiveMeetManager.MeetStartCallback() {
            @Override
            public void onMeetJoined(final String meetID) {
                Log.i(TAG, "onMeetJoined(), meetId={}", meetID);

                if (view != null) {
                    view.hideProgress();
                    view.onMeetJoined();
                }
            }

            @Override
            public void onMeetJoinFailed(final int errCode, final String errMsg) {
                if (view != null) {
                    view.hideProgress();
                    Log.w(TAG, "onMeetJoinFailed(), errCode={}, errMsg={}", errCode, errMsg);
                    // Codes 413 and 130 go to showJoinError. Every other failure shows the generic
                    // join-failed dialog.
                    if(errCode == 413 || errCode == 130)
                    {
                        view.showJoinError(errCode, errMsg);
                        return;
                    }
                    view.showJoinFailedDialog();
                }

            }

            @Override
            public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState state) {

            }
        });
    }

    @Override
    public void onRosterChanged(List<AudioComponentEntity> list) {
        // Keeps the entry marked as this user from any changed list and ignores the others.
        Log.i(TAG, "onRoomUsersCreated==" + list);
        if (list != null) {
            for (AudioComponentEntity roomUser : list) {
                if (roomUser.isMyself()) {
                    myself = roomUser;
                }
            }
        }
    }

    @Override
    public void leaveMeetRoom() {
        // Leaves only when both this user's entry and a controller are known. Before the roster
        // arrives, the call does nothing.
        if (myself != null && roomController != null) {
            roomController.leaveWaitingRoom(myself, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "leaveMeetRoom");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}",
                            errorCode, message);
                }
            });

        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetBinderEvent event) {
        // An event with code 1025 whose entry is approved cancels the pending post-join step and
        // tells the view the meet was joined. Any other event is ignored.
        if (event.getCode() == 1025) {
            AudioComponentEntity binder = event.binder;
            if (binder != null && binder.getWaitingRoomStatus() == ApprovalStatus.approved) {
                LiveMeetManager.getInstance().cancelPostJoin();
                if (view != null) {
                    view.onMeetJoined();
                }
            }
        }
    }

    @Override
    public void onRosterAdded(List<AudioComponentEntity> list) {
        Log.i(TAG, "onRoomUsersDeleted==" + list);
        // Clears the remembered entry when this user's entry is in the list.
        if (list != null) {
            for (AudioComponentEntity roomUser : list) {
                if (roomUser.isMyself()) {
                    myself = null;
                }
            }
        }
    }

    @Override
    public void onRosterRemoved(List<AudioComponentEntity> list) {
        Log.i(TAG, "onRoomUsersUpdated==" + list);
        if (list != null) {
            // Records this user's entry and acts on approval or denial.
            for (AudioComponentEntity roomUser : list) {
                if (roomUser.isMyself()) {
                    myself = roomUser;
                    if (roomUser.getWaitingRoomStatus() == ApprovalStatus.approved) {
                        // Repeated approved updates do not join again.
                        if (!approvedNotified) {
                            if (view != null) {
                                view.joinMeetWithName();
                            }
                            approvedNotified = true;
                        }
                    } else if (myself.getWaitingRoomStatus() == ApprovalStatus.denied) {
                        if (view != null) {
                            view.onJoinDenied();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void joinMeet(String sessionCode) {
        if (view != null) {
            view.showProgress();
        }
        // Joins by id with no name. Every failure is passed to showJoinError with its code.
        LiveMeetManager.getInstance().joinMeetById(sessionCode, new LiveMeetManager.MeetStartCallback() {
            @Override
            public void onMeetJoined(final String meetID) {

                if (view != null) {
                    view.hideProgress();
                    view.onMeetJoined();
                }
            }

            @Override
            public void onMeetJoinFailed(final int errCode, final String errMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showJoinError(errCode, errMsg);
                }

            }

            @Override
            public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState state) {

            }
        }, null);
    }

    @Override
    public void checkJoin(String sessionCode) {
        // Runs two lookups. Only when fetchBinder succeeds does fetchBinderById, with the same
        // code, decide the outcome. If fetchBinder fails, it falls back to promptForName, which
        // joins by name with this code.
        MyProfileInteractorImpl.getInstance().fetchBinder(sessionCode, new Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder) {
                // The first lookup's binder is not used. An active meet from this second lookup
                // goes to onSessionFound. An inactive meet or a null binder does nothing, and an
                // error here is only logged.
                MyProfileInteractorImpl.getInstance().fetchBinderById(sessionCode, new Callback<Binder2>() {
                    @Override
                    public void onCompleted(Binder2 binder) {
                        if (binder != null && view != null) {
                            if(binder.isMeetActive()) {
                                view.onSessionFound(sessionCode, binder);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}",
                                errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.promptForName(sessionCode);
                }
            }
        });
    }

    @Override
    public void detachView() {
        // Undoes both registrations from attachView. The view and the controller are left in
        // place.
        DefaultHolders.getDefaultHolder().unregister(this);
        MeetEventBus.unregister(this);
    }

    @Override
    public void bindModel(Binder2 binder) {
        // A null binder creates no controller, so attachView then skips the room-user
        // subscription.
        if (binder != null) {
            roomController = new BinderServiceImpl(binder);
            roomController.setRosterListener(this);
        }
    }

    @Override
    public void attachView(WaitingRoomView meetRoomView) {
        this.view = meetRoomView;
        // Registers for both event buses; detachView must undo both.
        DefaultHolders.getDefaultHolder().register(this);
        MeetEventBus.register(this);
        // subscribeRoomUsers
        if (roomController != null) {
            roomController.subscribeRoomUsers(new Callback<List<AudioComponentEntity>>() {
                @Override
                public void onCompleted(List<AudioComponentEntity> list) {
                    Log.i(TAG, "subscribeRoomUsers==" + list);
                    if (list != null) {
                        for (AudioComponentEntity roomUser : list) {
                            if (roomUser.isMyself()) {
                                myself = roomUser;
                                // This is the same approval handling as onRosterRemoved, without
                                // the denial branch. It shares approvedNotified, so only the first
                                // source to see approval joins.
                                if (roomUser.getWaitingRoomStatus() == ApprovalStatus.approved) {
                                    if (!approvedNotified) {
                                        if (view != null) {
                                            view.joinMeetWithName();
                                        }
                                        approvedNotified = true;
                                    }
                                }
                            }

                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(PayloadHolder holder) {
        // A payload with id 200 closes the waiting room. Other ids are ignored.
        if (holder.getId() == 200) {
            if (view != null) {
                view.closeWaitingRoom();
            }
        }
    }

    @Override
    public void joinBinderMeet(final String sessionCode, final Binder2 binder, final String name) {
        if (view != null) {
            view.showProgress();
        }
        // Builds a fresh controller for the found binder and listens to its roster. The initial
        // user list goes to RoomUsersCallback, which then joins by name or creates a room user.
        roomController = new BinderServiceImpl(binder);
        roomController.setRosterListener(this);
        roomController.subscribeRoomUsers(new RoomUsersCallback(this, sessionCode, name, binder));
    }
}

/*
 * Drives the incoming-meet ring screen. start() records the ringing meet, starts an invitation
 * watcher and loads invitees, and attachView() arms a 30-second auto-dismiss; the listener
 * callbacks then pass roster, end and removal events to the attached RingCallView. Joining goes
 * either straight to the scheduled-meet join or, when the meet's board allows it, through fetching
 * the binder, subscribing to its room users and creating a room user if the room is empty. Every
 * use of view is null-checked because detach() clears it while async results may still arrive, and
 * cleanup() releases the helpers, handler and room subscriber.
 */
package com.belrazo.binder.ui.meet.ring;

import android.os.Handler;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InvitationView;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MeetStatusSubscriber;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

import java.util.List;

public class MeetRingPresenter2 implements MeetRingPresenter, InvitationView.Listener, InviteeRepository.InviteeListener {

    static final String TAG = "b";

    RingCallView view;
    private UserBinder meetBinder;
    private InvitationView ringHelper;
    private InviteeRepository joinHelper;
    /**
     * The no-argument Handler binds to the constructing thread's Looper. cleanup() sets this field
     * to null, so attachView() and detach() must not be called after cleanup(), since both
     * dereference it.
     */
    private Handler handler = new Handler();
    /**
     * Keeps the auto-dismiss task posted by attachView() so that cleanup() can cancel it.
     */
    private Runnable timeoutTask = null;
    /**
     * Created only in subscribeRoom(). SubscribeRoomUsersCallback reaches it through the presenter
     * to create a room user.
     */
    BinderServiceImpl roomSubscriber;

    @Override
    public void dismissView() {
        if (view != null) {
            view.dismiss();
        }
    }

    @Override
    public void onAccept(AudioComponentEntity user) {
        Log.i(TAG, "onUserRosterEnter()");
        if (view != null) {
            view.onUserEntered();
        }

    }

    @Override
    public void onLogin() {
        Log.i(TAG, "onUserJoin()");
    }

    @Override
    public void onLoginDone() {
        Log.i(TAG, "onUserNotJoin()");
    }

    @Override
    public void joinMeet(String binderId) {
        // Without a meet, or when the board disallows it, this falls back to the scheduled-meet
        // join, and binderId goes unused.
        if (meetBinder == null || !meetBinder.getBoard().isMeetAllowed()) {
            joinMeet();
            return;
        }

        // meetBinder is set only by start(), which also creates ringHelper, so ringHelper is
        // non-null here unless cleanup() has run since then.
        ringHelper.stop();

        com.belrazo.binder.service.BinderService interactor = MyProfileInteractorImpl.getInstance();
        interactor.fetchBinderById(binderId, new Callback<Binder2>() {

            @Override
            public void onCompleted(Binder2 binder) {
                // A null fetch result is dropped silently. A binder the user has already joined
                // goes to the view instead of being subscribed again.
                if (binder != null) {
                    if (binder.isJoined()) {
                        if (view != null) {
                            view.onAlreadyJoined(binder);
                        }
                    } else {
                        subscribeRoom(binder, binderId);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errCode, errMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        // Each resource is released and then nulled, so a second cleanup() call does nothing.
        if (ringHelper != null) {
            ringHelper.stop();
            ringHelper = null;
        }
        if (joinHelper != null) {
            joinHelper.cleanup();
            joinHelper = null;
        }
        if (handler != null) {
            // Removes only the saved timeout task, whereas detach() clears every pending post.
            handler.removeCallbacks(timeoutTask);
            handler = null;
            timeoutTask = null;
        }
        if (roomSubscriber != null) {
            roomSubscriber.cleanup();
            roomSubscriber = null;
        }
    }

    @Override
    public void onReject(AudioComponentEntity user) {
        Log.i(TAG, "onUserRosterLeft()");
    }

    @Override
    public void dismiss() {
        // Only UC meets remove the invitee on decline. The removal is asynchronous, and the view
        // is dismissed without waiting for it.
        if (meetBinder != null && meetBinder.isUCMeet()) {
            UserBoardRepository btHelper = new UserBoardRepository();
            btHelper.removeInvitee(meetBinder, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "declineBinder: completed");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "declineBinder: errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
        if (view != null) {
            view.dismiss();
        }
    }

    @Override
    public void onInviteesLoaded2(List<UserBinder> userBinders) {

    }

    @Override
    public void onInviteesUpdated(List<UserBinder> binders) {

    }

    /**
     * The view is dismissed at most once, on the first deleted binder equal to the ringing meet.
     */
    @Override
    public void onInviteesRemoved2(List<UserBinder> binders) {
        if (binders != null) {
            for (UserBinder b : binders) {
                Log.i(TAG, "onUserBindersDeleted: binder={}, mMeetBinder={}", b, meetBinder);
                if (view != null && b != null && b.equals(meetBinder)) {
                    view.dismiss();
                    return;
                }
            }
        }
    }

    /**
     * Joins meetBinder as a scheduled meet and is also the fallback and non-empty-room path of the
     * other join. Only a successful join reaches the view; failures are logged and waiting-state
     * changes are ignored.
     */
    public void joinMeet() {
        LiveMeetManager.getInstance().joinScheduledMeet(meetBinder, new LiveMeetManager.MeetStartCallback() {

            @Override
            public void onMeetJoined(String vidInfo) {
                Log.i(TAG, "onMeetJoined: meetId={}", vidInfo);
                if (view != null) {
                    view.onMeetJoined();
                }
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "onMeetJoinFailed: errCode={}, errMsg={}", errCode, errMsg);
            }

            @Override
            public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState waitingState) {

            }
        });
    }

    @Override
    public void start(UserBinder roomBinder) {
        // Stored first so that joinMeet(), dismiss() and the removal check all compare against
        // this meet.
        meetBinder = roomBinder;
        ringHelper = new MeetStatusSubscriber();
        ringHelper.loadInvitation(roomBinder, this);
        ringHelper.start();
        // The invitee repository reports removals to onInviteesRemoved2(), which dismisses the
        // view when this meet is among them.
        joinHelper = new UserBoardRepository();
        joinHelper.addListener(this);
        joinHelper.loadInvitees(false, null);
    }

    @Override
    public void onDismiss() {
        Log.i(TAG, "onMeetEnded()");
        if (view != null) {
            view.onMeetEnded();
        }
    }

    @Override
    public void detach() {
        view = null;
        // Clears every pending post, including the timeout, so a detached presenter never
        // dismisses later. Attaching again arms a new timeout.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void attachView(RingCallView view) {
        this.view = view;
        // Posts the dismissal for 30 * 1000 = 30000 ms after attaching. The assignment inside the
        // call keeps a reference for cleanup().
        handler.postDelayed(timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Reads the field when the task runs, so a view detached in the meantime is left
                // alone.
                if (MeetRingPresenter2.this.view != null) {
                    MeetRingPresenter2.this.view.dismiss();
                }
            }
        }, 30 * 1000);
    }

    private void subscribeRoom(Binder2 binder, String binderId) {
        // Assigned before subscribing because the callback creates the room user through
        // presenter.roomSubscriber.
        roomSubscriber = new BinderServiceImpl(binder);
        roomSubscriber.subscribeRoomUsers(new SubscribeRoomUsersCallback(this, binder, binderId));
    }

    /**
     * A static class that holds the presenter explicitly and carries binder and binderId through
     * to the view's onRoomReady().
     */
    static class SubscribeRoomUsersCallback implements Callback<List<AudioComponentEntity>> {

        final MeetRingPresenter2 presenter;
        final Binder2 binder;
        final String binderId;

        SubscribeRoomUsersCallback(MeetRingPresenter2 presenter, Binder2 binder, String binderId) {
            this.presenter = presenter;
            this.binder = binder;
            this.binderId = binderId;
        }

        @Override
        public void onCompleted(List<AudioComponentEntity> audioComponentEntities) {
            // A null or empty user list means nobody is in the room yet, so a room user is created
            // and the view is told the room is ready. Otherwise the scheduled join runs directly.
            if (audioComponentEntities == null || audioComponentEntities.size() <= 0) {
                presenter.roomSubscriber.createRoomUser(null, new CreateRoomUserCallback(this));
            } else {
                presenter.joinMeet();
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errCode, errMsg);
        }

        /**
         * Reaches the presenter, binder and binderId through the enclosing callback instance it
         * holds.
         */
        static class CreateRoomUserCallback implements Callback<Void> {

            final SubscribeRoomUsersCallback subscriber;

            CreateRoomUserCallback(SubscribeRoomUsersCallback subscriber) {
                this.subscriber = subscriber;
            }

            @Override
            public void onCompleted(Void aVoid) {
                if (subscriber.presenter.view != null) {
                    subscriber.presenter.view.onRoomReady(subscriber.binder, subscriber.binderId);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError createRoomUser with: errorCode = {}, message = {}", errCode, errMsg);
            }
        }
    }
}

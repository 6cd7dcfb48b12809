/*
 * Decides between a one-to-one audio call and a meeting for the call screen and carries out either
 * one. bindModel turns preselected ReminderVO invitees into contacts, and attachView pushes those
 * contacts to the view. startMeet starts an audio call through LiveMeetManager when exactly one
 * user is chosen and VOIP is available; otherwise it starts a session, and MeetStartCallback sends
 * the invitations. The view field is shared with MeetStartCallback and the callbacks after it,
 * which check it for null because detachView may clear it first. cleanup releases the services and
 * the event registration made in bindModel.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.service.MeetManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.ReminderVO;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.ConversationBadges;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.SessionManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CallNowPresenterImpl implements CallNowPresenter {
    /**
     * Package-visible so the callback classes in this package log under the same tag.
     */
    final static String LOG_TAG = "i";

    /**
     * Null before attachView and after detachView; the callback classes read it directly.
     */
    CallNowView view;
    /**
     * Created in bindModel and set to null in cleanup; UpdateMeetCallback uses it for the
     * follow-up invite and skips that invite once it is null.
     */
    InviteService meetService;
    private BinderServiceImpl binderServiceImpl;
    private BinderService binderService;
    private PresenceManager presenceService  = SessionManager.getInstance().getConnectionHandler();

    /**
     * Contacts pushed to the view on attach; selectedUsers is checked in startMeet to decide
     * whether the default binder's board is kept.
     */
    List<ContactInfo> contacts = new ArrayList<>();
    List<BoardMember> selectedUsers = new ArrayList<>();

    @Override
    public void cleanup() {
        if (meetService != null) {
            meetService.cleanup();
            meetService = null;
        }
        if (binderService != null) {
            binderService = null;
        }
        if (binderServiceImpl != null) {
            binderServiceImpl.cleanup();
            binderServiceImpl = null;
        }
        DefaultHolders.getDefaultHolder().unregister(this);
    }

    @Override
    public void bindModel(List<IdTitlePair> users) {
        DefaultHolders.getDefaultHolder().register(this);
        meetService = createMeetService();
        binderService = MyProfileInteractorImpl.getInstance();
        if (users != null) {
            for (IdTitlePair u : users) {
                if (u instanceof ReminderVO) {
                    ReminderVO vo = (ReminderVO)u;
                    BoardMember member = vo.toBoardMember();
                    if (member.isInternalType() || !member.isMyself()) {
                        selectedUsers.add(member);
                        contacts.add(new ContactInfo(member));
                        continue;
                    }
                }
            }
        }
    }

    @Override
    public boolean isMeetEnabled() {
        return SessionManager.getInstance().getSessionCallback().isMeetEnabled();
    }

    InviteService createMeetService() {
        return new MeetManager();
    }

    @Override
    public void attachView(CallNowView view) {
        this.view = view;
        if (this.view != null)
            this.view.showInvitees(contacts);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Picks a conversation by the pair's internal flags: both internal gives the private
     * conversation with that user; both external gives null; a mixed pair gives the board for
     * their relation, or null when there is no relation.
     */
    private UserBinder findMeetBinder(User2 user) {
        ConversationBadges notifier = SessionManager.getInstance().getNotifier();
        BoardRelationCache contactFilter = SessionManager.getInstance().getBoardRelationCache();
        User2 me = MyProfileInteractorImpl.getInstance().getSettings();
        if (me.isInternal() && user.isInternal()) {//internal -- internal
            return notifier.findPrivateConversation(user.getUserId());
        } else if (!me.isInternal() && !user.isInternal()) {//external -- external
            return null;
        } else { //  internal -- external,external -- internal
            UserRelation relation = contactFilter.findRelation(user.getUserId());
            if (relation != null) {
                return contactFilter.findBoardForRelation(relation);
            }
        }
        return null;
    }

    @Override
    public void startMeet(String meetTitle, UserBinder defaultBinder, CallStarter.CallOptions options, List<ContactInfo> users) {
        boolean isMakingCall = false;
        User2 peer = null;
        if (users != null && users.size() == 1) {
            ContactInfo info = users.get(0);
            Object entity = info.getEntity();
            if (entity instanceof User2) {
                peer = (User2)entity;
                if (defaultBinder == null) {
                    options.binder = findMeetBinder(peer);
                    options.showDialog = canUseCallWith(peer);
                }
                isMakingCall = true;
            }
        }
        // Without VOIP, even a single user goes through the meeting path below.
        if (isMakingCall && MeetFeatures.hasVOIP()) {
            if (view != null) {
                view.showConnecting();
            }
            final User2 callPeer = peer;
            // On success the session is stored in the holder before the view opens the call screen
            // and closes; on error only the progress is hidden.
            LiveMeetManager.getInstance().startAudioCall(meetTitle, new UserImpl(peer), options, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession session) {
                    CallSessionHolder.getInstance().setSession(session);
                    if (view != null) {
                        view.openCallWithUser(callPeer);
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            // Returns before any progress is shown when the usage limit check rejects the user
            // count; a null or empty list skips the check.
            if (users != null && users.size() > 0 && UsageLimits.isSessionUsersOverLimitForMeet(true, users.size())) {
                return;
            }
            if (view != null) {
                view.showStarting();
            }

            // boardId stays null without a default binder or when the check fails, so the session
            // then starts without a board.
            String boardId = null;
            if (defaultBinder != null) {
                if (ConversationUtils.containsAllContacts(selectedUsers, users)) {
                    boardId = defaultBinder.getBoardId();
                } else {
                    // reset the binder in case user selected extra contacts from the list.
                    options.binder = null;
                }
            }
            startMeetWithInvitees(meetTitle, boardId, users, null, options);
        }
    }

    private void startMeetWithInvitees(String meetTitle, String boardId, List invitees, String aclVO, CallStarter.CallOptions options) {
        // A null options object counts as a non-group start; MeetStartCallback keeps the invitees
        // and sends them once the session starts.
        boolean isGroup = options != null && options.isGroupCall;
        LiveMeetManager.getInstance().startSessionWithSpeakers(meetTitle, null, boardId, false, isGroup, new MeetStartCallback(this, invitees, aclVO, isGroup));
    }

    @Override
    public void checkPresence(final List<ContactInfo> contacts) {
        if (contacts == null || contacts.size() <= 0) {
            return;
        }
        List<User2> users = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            if (contact.getEntity() instanceof User2) {
                users.add((User2)contact.getEntity());
            }
        }
        presenceService.queryPresence(users, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(LOG_TAG, "queryPresenceStatus onCompleted.");
                if (view != null) {
                    view.onPresenceLoaded(contacts);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.i(LOG_TAG, "queryPresenceStatus error, errorCode={}, message={}", errCode, errMsg);
            }
        });
    }

    private boolean canUseCallWith(User2 user) {
        // True only when both sides are internal and the session allows calls; the result becomes
        // options.showDialog.
        User2 me = MyProfileInteractorImpl.getInstance().getSettings();
        return (me.isInternal() && user.isInternal() && SessionManager.getInstance().getSessionCallback().isCallEnabled());
    }
}

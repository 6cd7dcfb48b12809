/*
 * Presenter for a meet's invite screen. bindModel must run first: it registers on the event bus
 * and creates the invite, contact and binder services that attachView and the other calls use.
 * attachView subscribes to the binder and refreshes the member list on each member or online
 * change. setMembers queries presence for chosen contacts, and a bus event triggers
 * inviteContacts. cleanup releases the services and unregisters from the bus, while detachView
 * only drops the view, so callbacks arriving later are ignored.
 */
package com.belrazo.mepsdk.meet.edit;

import android.text.TextUtils;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.core.ContentState;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.service.MeetManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.SessionManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InvitePresenter implements MeetParticipantsPresenter {
    private static final String TAG = "l";

    private InviteService inviteService;
    private BinderService contactService;
    private BinderApi binderService;

    /**
     * Read once when the presenter is created. It may be null, which setMembers checks before
     * querying presence.
     */
    private PresenceManager presenceService = SessionManager.getInstance().getConnectionHandler();
    private UserBinder binder;
    /**
     * Set by attachView and cleared by detachView; every callback checks it, so results that
     * arrive after detach are dropped.
     */
    private InviteView view;

    @Override
    public void bindModel(UserBinder userBinder) {
        // Registering lets onSubscribeEvent receive bus payloads; cleanup unregisters.
        DefaultHolders.getDefaultHolder().register(this);

        inviteService = createMeetingService();
        contactService = MyProfileInteractorImpl.getInstance();
        binder = userBinder;
        binderService = new BinderServiceImpl();
    }

    /**
     * Package-private factory, so a subclass can supply another InviteService.
     */
    InviteService createMeetingService() {
        return new MeetManager();
    }

    @Override
    public void attachView(final InviteView inviteView) {
        view = inviteView;
        // Member additions, removals and changes, as well as online changes, all re-fetch the
        // whole member list. Declining the meet closes the view.
        binderService.setBinderListener(new BinderApi.BinderListener() {

            @Override
            public void onSynced() {

            }

            @Override
            public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

            }

            @Override
            public void onPagesChanged(List<BoardMember> members) {
                notifyMembersChanged();
            }

            @Override
            public void onPagesAdded2(List<BoardMember> members) {
                notifyMembersChanged();
            }

            @Override
            public void onPagesRemoved2(List<BoardMember> members) {
                notifyMembersChanged();
            }

            @Override
            public void onPageProgress(BoardMember pageId, long progress) {

            }

            @Override
            public void onOnlineChanged(boolean online) {
                notifyMembersChanged();
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onCompleted2() {

            }

            @Override
            public void onError2(int errorCode, String message) {

            }

            @Override
            public void onWarning(int errorCode, String message) {

            }

            @Override
            public void onFailed(int errorCode, String message) {

            }

            @Override
            public void onCleared() {

            }

            @Override
            public void onDeclined() {
                Log.d(TAG, "onBinderDeleted");
                if (view != null) {
                    view.onClose();
                }
            }
        });

        binderService.subscribeUserBinder(binder, new Callback<ContentState>() {
            @Override
            public void onCompleted(ContentState object) {
            }

            @Override
            public void onError(int errorCode, String message) {
                // On subscribe failure, falls back to the board's locally held members plus its
                // team members, shown with updated false.
                if (view != null) {
                    List<BoardMember> members =  binder.getBoard().getMembers();
                    members.addAll(binder.getBoard().getTeamMembers());
                    view.showMembers(members, false);
                }
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void setMembers(final List<ContactInfo> contacts) {
        // Null or empty input is ignored. Only User2 entities are queried, but on success the full
        // contact list is handed to showPresence.
        if (contacts != null && contacts.size() > 0) {
            List<User2> members = new ArrayList<>();
            for (ContactInfo info : contacts) {
                if (info.getEntity() instanceof User2) {
                    members.add((User2) info.getEntity());
                }
            }
            if (presenceService != null) {
                presenceService.queryPresence(members, new Callback<Void>() {

                    @Override
                    public void onCompleted(Void object) {
                        Log.d(TAG, "queryPresenceStatus onCompleted.");
                        if (view != null) {
                            view.showPresence(contacts);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, message);
                    }
                });
            }
        }
    }

    /**
     * Shows the meet's members as the subscription delivers them, flagged as updated.
     */
    private void notifyMembersChanged() {
        // Each change event starts a new subscribeAllMembers request. Results are shown with
        // updated true, and errors are dropped.
        if (binderService != null) {
            binderService.subscribeAllMembers(new Callback<List<BoardMember>>() {

                @Override
                public void onCompleted(List<BoardMember> object) {
                    if (view != null) {
                        view.showMembers(object, true);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void removeMembers(List<BoardMember> members) {
        // Sends one request per member; outcomes are only logged, and the view is not told here.
        for (BoardMember member : members) {
            if (binderService != null) {
                binderService.removeMember(member, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void object) {
                        Log.d(TAG, "removeMember success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "removeMember errorCode{} message{}", errorCode, message);
                    }
                });
            }
        }
    }

    @Override
    public void cleanup() {
        // Services are nulled after cleanup, so later calls such as notifyMembersChanged and
        // removeMembers skip them through their null checks.
        if (inviteService != null) {
            inviteService.cleanup();
            inviteService = null;
        }
        if (contactService != null) {
            contactService = null;
        }
        if (binderService != null) {
            binderService.cleanup();
            binderService = null;
        }

        DefaultHolders.getDefaultHolder().unregister(this);
    }

    /**
     * Only payload id 105 is handled; its tag is cast unchecked to the list of contacts to invite.
     */
    @SuppressWarnings("unchecked")
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(PayloadHolder payloadHolder) {
        int id = payloadHolder.getId();
        if (id == 105) {
            inviteContacts((List<ContactInfo>)payloadHolder.getTag());
        }
    }
    /**
     * Puts each non-null contact into one bucket. A Team2, or a BoardMember that is a team, adds a
     * team id. Anything else adds its email, or its org id only when the email is empty, and is
     * skipped when both are empty. For example, a contact with both an email and an org id is
     * invited by email alone. bindModel must have run, since inviteService is created there.
     */
    public void inviteContacts(final List<ContactInfo> contacts) {
        if (contacts != null && binder != null) {
            List<String> emails = new ArrayList<>();
            List<String> orgIds = new ArrayList<>();
            List<String> teams = new ArrayList<>();
            for (ContactInfo contact : contacts) {
                if (contact == null){
                    continue;
                }
                if (contact.getEntity() instanceof  Team2) {
                    teams.add(((Team2)contact.getEntity()).getTeamId());
                } else if (contact.getEntity() instanceof BoardMember && ((BoardMember) contact.getEntity()).isTeam()) {
                    // A team member's id comes from its group.
                    teams.add(((BoardMember) contact.getEntity()).getGroup().getTeamId());
                } else {
                    String email = contact.getEmail();
                    String orgId = contact.getOrgId();
                    if (!TextUtils.isEmpty(email)) {
                        emails.add(email);
                    }else if (!TextUtils.isEmpty(orgId)) {
                        orgIds.add(orgId);
                    }
                }
            }
            InviteesVO vo = new InviteesVO();
            vo.setEmails(emails);
            vo.setUniqueIds(orgIds);
            vo.setTeamIds(teams);
            // On success the view receives the original list, including any contacts that were
            // skipped above.
            inviteService.sendInvites(binder, null, vo, new Callback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    Log.d(TAG, "inviteToMeet success");
                    if (view != null) {
                        view.onInvited(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "inviteToMeet errorCode{} message{}", errorCode, message);
                }
            });
        }
    }
}

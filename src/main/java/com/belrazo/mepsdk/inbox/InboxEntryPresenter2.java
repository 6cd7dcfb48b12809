/*
 * Feeds the inbox entry view two lists: contacts that are not hidden and not already tied to an
 * active board, and pending conversations taken from the board relation cache. bindModel must run
 * before attachView, because attachView registers a listener on the contact manager and reload
 * reads both managers. attachView does a full reload, including the pending list. After that,
 * contact changes reload only the contacts. The invitee callbacks add rows to or remove rows from
 * the pending list directly. cleanup drops the view and listeners, and every async callback checks
 * the view for null before using it.
 */
package com.belrazo.mepsdk.inbox;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.util.LocalBoardUtils;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.ContactManager;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.ClientDelegate;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class InboxEntryPresenter2 implements InboxEntryPresenter, InviteeRepository.InviteeListener {

    /**
     * Set by attachView and cleared by cleanup; callbacks that finish after cleanup see null and
     * do nothing.
     */
    private InboxEntryView view;
    private ContactManager contactManager;
    /**
     * Nulled by cleanup, while reload and removeUnavailable use it without a null check, so both
     * may run only between bindModel and cleanup.
     */
    private BoardRelationCache conversationManager;
    private RelationManager inviteService;
    /**
     * Any create, update or delete of contacts reloads with paging false, which refreshes the
     * contact rows but leaves the pending list untouched.
     */
    private final ListListener<UserRelation> contactsListener = new ListListener<UserRelation>() {
        @Override
        public void onItemsCreated(Collection<UserRelation> data) {
            reload(false);
        }

        @Override
        public void onItemsUpdated(Collection<UserRelation> data) {
            reload(false);
        }

        @Override
        public void onItemsDeleted(Collection<UserRelation> data) {
            reload(false);
        }
    };

    // Keeps only boards that have a relation and are not pending
    private List<UserBinder> removeUnavailable(List<UserBinder> inviteeResults) {
        // Filters the caller's list in place and returns that same list; null passes through as
        // null.
        if (inviteeResults != null) {
            Iterator it = inviteeResults.iterator();

            while (it.hasNext()) {
                UserBinder invitee = (UserBinder) it.next();
                if (conversationManager.findRelationForBoard(invitee) == null || ConversationUtils.isChannelConnected(invitee)) {
                    it.remove();
                }
            }
        }

        return inviteeResults;
    }

    /**
     * Social type 0 resolves to the board's relation from the session cache, and other types
     * resolve to the board member returned by findMyMemberOfBoard. The result is null once cleanup
     * has cleared inviteService, or when invitee is null.
     */
    private User2 resolveChat(UserBinder invitee) {
        if (inviteService != null && invitee != null) {
            return invitee.getSocialType() == 0 ? SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(invitee) : BoardRelationCache.findMyMemberOfBoard(invitee);
        } else {
            return null;
        }
    }

    /**
     * Returns boards that are channel-connected and not inactive, sorted so the newest invited
     * time comes first; it returns an empty list when the cache is missing or has no boards.
     */
    private List<UserBinder> loadConversations() {
        List<UserBinder> conversations = new ArrayList<>();
        if (this.conversationManager != null) {
            Collection<UserBinder> unfiltered = this.conversationManager.getBoards();
            if (unfiltered != null) {
                Iterator it = unfiltered.iterator();

                while (it.hasNext()) {
                    UserBinder b = (UserBinder) it.next();
                    if (ConversationUtils.isChannelConnected(b) && !b.isInactive()) {
                        // Boards that meet the condition are kept; every other board is removed
                        // through the iterator.
                        ;
                    } else {
                        it.remove();
                    }
                }

                conversations.addAll(unfiltered);
                Collections.sort(conversations, this.invitationTimeOrder);
            }
        }

        return conversations;
    }

    /**
     * The paging flag only decides whether the pending list is also pushed to the view; contacts
     * are always rebuilt and shown.
     */
    private void reload(boolean paging) {
        List<UserRelation> contacts = new ArrayList<>();
        // When contacts are disabled, the view receives an empty list.
        if (SessionManager.getInstance().getSessionCallback().isContactsEnabled()) {
            contacts = contactManager.getBinders();
            Iterator iterator = contacts.iterator();

            while (iterator.hasNext()) {
                UserRelation r = (UserRelation) iterator.next();
                if (r.isHidden()) {
                    iterator.remove();
                }
            }

            // Contacts that already have an active conversation are not listed
            iterator = conversationManager.getBoards().iterator();

            // The inner do-while skips inactive boards and leaves the labelled loop once the
            // boards run out. Each active board then removes the contact whose user id equals that
            // of the board's member from findMyMemberOfBoard.
            boardLoop:
            while (true) {
                Iterator it;
                UserBinder binder;
                do {
                    if (!iterator.hasNext()) {
                        break boardLoop;
                    }

                    binder = (UserBinder) iterator.next();
                } while (binder.isInactive());

                User2 loggerInfo = BoardRelationCache.findMyMemberOfBoard(binder);
                if (loggerInfo != null) {
                    it = contacts.iterator();

                    while (it.hasNext()) {
                        UserRelation relation = (UserRelation) it.next();
                        if (loggerInfo.getUserId().equals(relation.getUserId())) {
                            it.remove();
                            // Only the first contact with that user id is removed for each board.
                            break;
                        }
                    }
                }
            }
        }

        // Contacts are sorted newest-created first; an empty list from the disabled branch is
        // simply sorted as empty.
        Collections.sort(contacts, this.createdTimeOrder);
        List<UserBinder> conversations = this.loadConversations();
        if (this.view != null) {
            this.view.showNewClients(contacts);
            // Only attachView passes true; reloads driven by contact changes leave pending rows to
            // the invitee callbacks.
            if (paging) {
                this.view.setPendingItems(conversations);
            }

        }
    }

    public boolean canInvite() {
        return SessionManager.getInstance().getSessionCallback().isInviteEnabled();
    }

    @Override
    public void cleanup() {
        this.view = null;
        this.contactManager.removeBinderListener(this.contactsListener);
        if (this.conversationManager != null) {
            this.conversationManager.removeBoardListener(this);
            this.conversationManager = null;
        }

        if (this.inviteService != null) {
            this.inviteService.cleanup();
            this.inviteService = null;
        }

    }

    @Override
    public void onInviteesLoaded2(List<UserBinder> inviteeResults) {
        if (this.view != null) {
            this.removeUnavailable(inviteeResults);
            this.view.removePending(inviteeResults);
        }

    }

    @Override
    public void onInviteesRemoved2(List<UserBinder> inviteeIds) {
        if (this.view != null) {
            this.keepVisibleOnly(inviteeIds);
            this.view.addPending(inviteeIds);
        }

    }

    private List<UserBinder> keepVisibleOnly(List<UserBinder> inviteeResults) {
        if (inviteeResults != null) {
            Iterator it = inviteeResults.iterator();

            while (it.hasNext()) {
                UserBinder invitee = (UserBinder) it.next();
                if (!ConversationUtils.isChannelConnected(invitee)) {
                    it.remove();
                }
            }
        }

        return inviteeResults;
    }

    /**
     * Does nothing once cleanup has cleared inviteService; every path that reaches the service
     * reports its outcome through updateStatus.
     */
    public void resendInvitation(final UserBinder binder) {
        if (this.inviteService != null) {
            // Social type 0 sends the invite through confirmRelation; other types go through
            // inviteBySocialConnection.
            if (binder.getSocialType() == 0) {
                User2 inviteInfo = this.conversationManager.findRelationForBoard(binder);
                // A board of type 0 with no relation in the cache opens the board instead.
                if (this.canInvite() && inviteInfo != null && !TextUtils.isEmpty(inviteInfo.getEmail())) {
                    this.inviteService.confirmRelation(SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(binder), true, new Callback<String>() {
                        @Override
                        public void onCompleted(String boardId) {
                            if (InboxEntryPresenter2.this.view != null) {
                                InboxEntryPresenter2.this.view.updateStatus(binder, true);
                            }

                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            if (InboxEntryPresenter2.this.view != null) {
                                InboxEntryPresenter2.this.view.updateStatus(binder, false);
                                InboxEntryPresenter2.this.view.showFailure(errorCode, binder);
                            }

                        }
                    });
                } else if (this.view != null) {
                    this.view.openBinderActivity(binder);
                }
            } else {
                // For other social types the board member supplies the user id, email and phone
                // number for the invite; if there is no member, failure is shown without calling
                // the service and without showFailure.
                User2 member = BoardRelationCache.findMyMemberOfBoard(binder);
                if (member == null) {
                    if (this.view != null) {
                        this.view.updateStatus(binder, false);
                    }

                    return;
                }

                this.inviteService.inviteBySocialConnection(member.getUserId(), member.getEmail(), member.getPhoneNumber(), binder.getSocialType(), new Callback<Void>() {
                    @Override
                    public void onCompleted(Void data) {
                        if (InboxEntryPresenter2.this.view != null) {
                            InboxEntryPresenter2.this.view.updateStatus(binder, true);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        if (InboxEntryPresenter2.this.view != null) {
                            InboxEntryPresenter2.this.view.updateStatus(binder, false);
                            InboxEntryPresenter2.this.view.showFailure(errorCode, binder);
                        }

                    }
                });
            }
        }

    }

    /**
     * Creates a local board for the contact; the success string is shown as a toast and the error
     * string as an error, and both are skipped when no view is attached.
     */
    public void addContact(UserRelation contact) {
        LocalBoardUtils.createLocalBoard(contact, new Callback<String>() {
            @Override
            public void onCompleted(String s) {
                if (view != null) {
                    view.showToast(s);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.showError(s);
                }
            }
        });
    }

    @Override
    public void bindModel(Void data) {
        this.contactManager = SessionManager.getInstance().getContactManager();
        this.conversationManager = SessionManager.getInstance().getBoardRelationCache();
        this.conversationManager.addBoardListener(this);
        this.inviteService = new RelationManager();
        this.inviteService.setSdkListener(SdkHolder.getSdk(), null);
    }

    @Override
    public void detachView() {
    }

    /**
     * Returns true only when the client delegate supplies a resend listener, the invitee is
     * non-null and resolveChat finds a relation. The listener then receives the chat wrapper and
     * the relation's sequence number.
     */
    public boolean notifyResend(UserBinder invitee) {
        ClientDelegate.ChatTimeCallback callback = ((MEPClientDelegate) MEPClient.getClientDelegate()).getResendInvitationListener();
        if (callback != null && invitee != null) {
            User2 loggerInfo = this.resolveChat(invitee);
            if (loggerInfo != null) {
                ChatImpl chat = new ChatImpl(invitee);
                Log.i("InboxEntryPresenter", "click resend button: notify callback, chat={}, relationID={}", chat, loggerInfo.getSequence());
                callback.onChatTimestamp(new MEPChat(chat), loggerInfo.getSequence());
                return true;
            }
        }

        return false;
    }

    @Override
    public void attachView(InboxEntryView view) {
        this.view = view;
        this.contactManager.addBinderListener(this.contactsListener);
        this.reload(true);
    }

    @Override
    public void onInviteesUpdated(List<UserBinder> inviteeResults) {
    }

    /**
     * Example: invited times 100 for lhs and 200 for rhs compare to a positive value, so rhs comes
     * first. If only lhs lacks a member, the result is 1 and lhs moves after rhs.
     */
    Comparator<UserBinder> invitationTimeOrder = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            BoardMember li = BoardRelationCache.findMyMemberOfBoard(lhs);
            BoardMember ri = BoardRelationCache.findMyMemberOfBoard(rhs);
            // Descending invited time; boards with no own member sort last.
            if (li == null || ri == null) {
                return li == ri ? 0 : (li == null ? 1 : -1);
            }
            return Long.compare(ri.getInvitedTime(), li.getInvitedTime());
        }
    };

    /**
     * Example: created times 5 for lhs and 9 for rhs give a positive value, so the contact created
     * at 9 is listed first.
     */
    Comparator<UserRelation> createdTimeOrder = new Comparator<UserRelation>() {
        @Override
        public int compare(UserRelation lhs, UserRelation rhs) {
            // Descending created time; equal times return 0.
            return Long.compare(rhs.getCreatedTime(), lhs.getCreatedTime());
        }
    };

}

/*
 * Backs a chat settings screen. It holds one UserBinder plus a Binder2 keyed by its board id,
 * subscribes to binder events through BinderServiceImpl, and turns member lists, relation updates
 * and presence results into calls on an attached ConversationSettingsView. setBinder must run
 * before attachView, because attachView subscribes with the stored binder and most checks read
 * binder or board. Binder events and relation updates reload the members, which are split into a
 * binder list and an extra list, sorted, presence-queried and then pushed to the view. Permission
 * checks combine binder state, the conversation setting and session features, and cleanup releases
 * the subscriptions.
 */
package com.belrazo.mepsdk.chat;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.util.LocalBoardUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.ContactManager;
import com.belrazo.core.ListListener;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ConversationPresenterImpl implements ConversationPresenter {
    // log tag
    private static final String TAG = "n";
    /**
     * In this class it is used only by setNotificationLevel, which stores the level as the invitee
     * role.
     */
    private final InviteeRepository inviteeRepository;
    private final PresenceManager presenceManager;

    private final BinderApi binderApi;
    /**
     * Set true by onSynced and onOnlineChanged and reset by attachView. While it is false,
     * isOwner, isSelfActive, isSocialChat and getTitle read the UserBinder instead of board.
     */
    private boolean binderLoaded = false;
    /**
     * Package-visible so that DeleteMemberCallback and InviteCallback can reach the view. It is
     * null between detachView and the next attachView, so most asynchronous results check it
     * before use.
     */
    ConversationSettingsView view;
    /**
     * Members from the last retrieveMembers or retrieveVisibleMembers result. For non-relation
     * boards, their count is what the view receives as the member count.
     */
    private final List<BoardMember> binderMembers = new ArrayList<>();
    /**
     * Members taken from board beyond binderMembers: the kept other members, hidden members and,
     * on social boards, active members. Each updateMembers call rebuilds it.
     */
    private final List<BoardMember> extraMembers = new ArrayList<>();
    private RelationManager relationManager;
    /**
     * The chat this presenter serves, set by setBinder. It is package-visible for InviteCallback.
     */
    UserBinder binder;
    private ChatControllerImpl chatController;
    /**
     * The relation found for the board when setBinder ran, with relationListener subscribed to it.
     * cleanup unsubscribes through whatever this field holds at that time.
     */
    private UserRelation mRelation;
    private boolean mIsConversation = false;
    private ContactManager mContactManager;
    private final BoardRelationCache boardRelationCache;

    /**
     * Reacts to binder service events. Member changes reload the members, a change that includes
     * myself or onDeclined closes the screen, and onSynced or onOnlineChanged mark the binder as
     * loaded.
     */
    private final BinderApi.BinderListener binderListener = new BinderApi.BinderListener() {

        @Override
        public void onWarning(int status, String reason) {

        }

        @Override
        public void onFailed(int status, String reason) {
        }

        @Override
        public void onPageProgress(BoardMember member, long progress) {

        }

        @Override
        public void onPagesChanged(List<BoardMember> members) {
            // Any entry for myself in the changed list closes the screen instead of reloading
            // members.
            boolean removed = false;
            for (BoardMember member : members) {
                if (member.isMyself()) {
                    removed = true;
                    break;
                }
            }
            if (removed) {
                Log.d(TAG, "onBinderMembersDeleted, leave");
                if (view != null) {
                    view.onFinishRequested();
                }
            } else {
                loadMembers();
            }
        }

        @Override
        public void onDeclined() {
            Log.d(TAG, "onBinderDeleted");
            if (view != null) {
                view.onFinishRequested();
            }
        }

        @Override
        public void onSynced() {
            Log.d(TAG, "onBinderUpToDate");
            // Loaded is set before loadMembers so that checks run after the result arrive read
            // board data.
            ConversationPresenterImpl.this.binderLoaded = true;
            loadMembers();
            autoJoinBinder(binder);
        }

        @Override
        public void onCompleted2() {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onCleared() {
            Log.d(TAG, "onBinderUpdated");
            if (view != null) {
                view.updateHeaderView();
                view.updateNotificationView();
            }
        }

        @Override
        public void onError2(int error, String message) {

        }

        @Override
        public void onItemUpdate(BinderApi.ItemUpdate item) {

        }

        @Override
        public void onOnlineChanged(boolean online) {
            Log.d(TAG, "onBinderLoadSuccess");
            // Unlike onSynced, this refreshes the view sections and loads only the visible members
            // rather than the full list, and it does so only while a view is attached.
            ConversationPresenterImpl.this.binderLoaded = true;
            autoJoinBinder(binder);
            if (view != null) {
                view.updateHeaderView();
                view.updateNotificationView();
                view.updateDuplicateView();
                view.updateLeaveDeleteView();
                // refresh recent members
                loadRecentMembers();
                updateRelationPendingState();
            }
        }

        @Override
        public void onPagesAdded2(List<BoardMember> members) {
            if (view != null) {
                view.updateHeaderView();
            }

            loadMembers();
            updateRelationPendingState();
        }

        @Override
        public void onPagesRemoved2(List<BoardMember> members) {
            loadMembers();
        }
    };

    /**
     * Myself sorts first, then restricted-access members ahead of the rest. Between two restricted
     * members, a deleted or disabled one goes after an active one, and remaining ties fall to
     * case-insensitive name order. Example: "alice" (restricted, disabled) sorts after "Bob"
     * (restricted, active).
     */
    private final Comparator<BoardMember> memberComparator = new Comparator<BoardMember>() {

        @Override
        public int compare(BoardMember m1, BoardMember m2) {
            if (m1.isMyself()) {
                return -1;
            }
            if (m2.isMyself()) {
                return 1;
            }
            if (m1.isRestrictedAccess() && !m2.isRestrictedAccess()) {
                return -1;
            }
            if (!m1.isRestrictedAccess() && m2.isRestrictedAccess()) {
                return 1;
            }
            if (m1.isRestrictedAccess() && m2.isRestrictedAccess()) {
                if ((m1.isBoardUserDeleted() || m1.isDisabled()) && (!m2.isBoardUserDeleted()) && !m2.isDisabled()) {
                    return 1;
                }
                if ((!m1.isBoardUserDeleted() && !m1.isDisabled()) && (m2.isBoardUserDeleted() || m2.isDisabled())) {
                    return -1;
                }
            }
            return m1.getName().compareToIgnoreCase(m2.getName());
        }
    };
    /**
     * A fresh Binder2 that setBinder creates with only its object id set here. It is consulted
     * once binderLoaded is true.
     */
    private Binder2 board;
    /**
     * Read once in the constructor. getTitle and updateMembers re-read the live setting instead of
     * this field.
     */
    private final boolean conversationEnabled;
    /**
     * Rebuilds the member display whenever the subscribed relation changes. It uses the same
     * merge, sort and split as queryPresenceStatus but issues no new presence query.
     */
    private final BoardRelationCache.RelationListener relationListener = new BoardRelationCache.RelationListener() {
        @Override
        public void onRelationUpdated(UserRelation relation) {
            if (view != null) {
                view.updateHeaderView();
                List<BoardMember> sum = new ArrayList<BoardMember>(binderMembers.size() + extraMembers.size());
                sum.addAll(binderMembers);
                sum.addAll(extraMembers);
                Collections.sort(sum, memberComparator);
                if (binder.isRelation()) {
                    showMembers(sum);
                } else {
                    view.updateMembers(sum, binderMembers.size(), null, 0);
                }
                updateRelationPendingState();
            }
        }

        @Override
        public void onRelationDeleted(UserRelation relation) {

        }
    };

    /**
     * binderListener is registered here, before anything subscribes, so events caused by the later
     * subscribeUserBinder in attachView reach it.
     */
    ConversationPresenterImpl() {
        conversationEnabled = MyProfileInteractorImpl.getInstance().getSettings().isConversationEnabled();
        inviteeRepository = new UserBoardRepository();
        binderApi = new BinderServiceImpl();
        binderApi.setBinderListener(binderListener);
        presenceManager = SessionManager.getInstance().getConnectionHandler();
        boardRelationCache = SessionManager.getInstance().getBoardRelationCache();
    }

    /**
     * Sorts both lists in place and queries presence only for binderMembers, then shows a merged,
     * re-sorted copy. Relation boards go through showMembers; other boards pass
     * binderMembers.size() as the count with no second list. Progress is hidden on both success
     * and error.
     */
    private void queryPresenceStatus() {
        Collections.sort(binderMembers, memberComparator);
        Collections.sort(extraMembers, memberComparator);
        presenceManager.queryPresence(binderMembers, new Callback<Void>() {

            @Override
            public void onCompleted(Void arg) {
                Log.d(TAG, "query presence status successfully.");
                if (view != null) {
                    List<BoardMember> sum = new ArrayList<BoardMember>(binderMembers.size() + extraMembers.size());
                    sum.addAll(binderMembers);
                    sum.addAll(extraMembers);
                    Collections.sort(sum, memberComparator);
                    if (binder.isRelation()) {
                        showMembers(sum);
                    } else {
                        view.updateMembers(sum, binderMembers.size(), null, 0);
                    }
                }
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public boolean isConversationEnabled() {
        return conversationEnabled;
    }

    /**
     * Reports pending when the board is not local and ConversationUtils gives channel status 10 or
     * 20. Any other status, or a local board, reports not pending.
     */
    private void updateRelationPendingState() {
        if (view != null) {
            int channelStatus = ConversationUtils.getChannelStatus(binder);
            boolean pending = !binder.isLocal() && ((channelStatus == 10) || channelStatus == 20);
            view.onUserRelationPending(pending);
        }
    }

    /**
     * Returns null until setBinder has run and after cleanup, which nulls relationManager. Social
     * type 0 looks up the board's relation in the cache; other social types take the board's own
     * member entry.
     */
    private User2 getMyContact() {
        if (relationManager == null || binder == null) {
            return null;
        }
        User2 contact = null;
        if (binder.getSocialType() == 0) {
            contact = SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(binder);
        } else {
            contact = BoardRelationCache.findMyMemberOfBoard(binder);
        }
        return contact;
    }

    /**
     * Before loading, this falls back to the UserBinder status. After loading it needs a self
     * member on board with status 0, and a missing self member counts as inactive.
     */
    private boolean isSelfActive() {
        if (binderLoaded) {
            BoardMember myself = board.getSelfMember();
            return myself == null ? false : myself.getStatus() == 0;
        } else {
            return binder.getStatus() == 0;
        }
    }


    /**
     * Loaded lists go through updateMembers. Errors are dropped, which leaves the previous lists
     * on screen.
     */
    private void loadMembers() {
        if (binderApi != null) {
            binderApi.retrieveMembers(false, new Callback<List<BoardMember>>() {

                @Override
                public void onError(int errorCode, String message) {

                }

                @Override
                public void onCompleted(List<BoardMember> list) {
                    updateMembers(list);
                }
            });
        }
    }

    /**
     * Same as loadMembers but requests only visible members; it is used after onOnlineChanged.
     */
    private void loadRecentMembers() {
        binderApi.retrieveVisibleMembers(new Callback<List<BoardMember>>() {

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onCompleted(List<BoardMember> list) {
                updateMembers(list);
            }
        });
    }

    /**
     * Only the owner of an active standard binder may delete, and only with the conversation
     * setting off and an active trial reported by the session callback.
     */
    @Override
    public boolean canDelete() {
        return !conversationEnabled
                && ConversationUtils.isStandardBinder(board)
                && isOwner()
                && !binder.isInactive()
                && SessionManager.getInstance().getSessionCallback().isTrialActive();
    }

    /**
     * Reads the service's binder rather than the board field, and answers for the first member
     * flagged as myself.
     */
    @Override
    public boolean isMyselfOwnerDelegate() {
        Binder2 board = binderApi.getBinder();
        if (board == null)
            return false;
        for (BoardMember mem : board.getMembers()) {
            if (mem.isMyself())
                return mem.isOwnerDelegate();
        }
        return false;
    }

    /**
     * Wraps the binder in a new ChatImpl and hands it to the chat controller's resend listener.
     * Returns false when no controller, listener or contact is available.
     */
    @Override
    public boolean resendRelationInvite() {
        if (chatController == null || chatController.getResendRelationInvitationListener() == null) {
            return false;
        }
        User2 contact = getMyContact();
        if (contact == null) {
            return false;
        }
        return chatController.getResendRelationInvitationListener().onResendRelationInvite(new ChatImpl(binder), contact);
    }

    @Override
    public int getNotificationLevel() {
        return binder.getPushNotificationLevel();
    }

    /**
     * Defaults to true when no controller or resend callback is registered for this board.
     */
    @Override
    public boolean canShowResendInvite() {
        if (chatController != null && chatController.getResendInviteCallback() != null) {
            return chatController.getResendInviteCallback().canShowResendInviteView();
        }
        return true;
    }

    @Override
    public boolean isConversation() {
        return mIsConversation;
    }

    public boolean isMuted() {
        return SessionManager.getInstance().getSessionCallback().isMuted();
    }

    @Override
    public boolean canShowTodo() {
        return SessionManager.getInstance().getSessionCallback().isCompanyVerified()
                && FlagManager.getInstance().isEnabled(R.bool.enable_todo)
                && !isSocialChat();
    }

    /**
     * Inactive chats, conversations and owners cannot leave. With the conversation setting off,
     * the feature flag decides. With it on, only relation boards with no cached relation can
     * leave, and the flag must still allow it. Example: a non-owner in an active group chat with
     * the setting on gets false, because the board is not a relation.
     */
    @Override
    public boolean canLeave() {
        if (binder.isInactive()) {
            return false;
        }
        if (binder.isConversation()) {
            return false;
        }
        if (isOwner()) {
            return false;
        }
        if (!conversationEnabled) {
            return FeatureConfig.isLeaveChatEnabled();
        }
        if (!binder.isRelation()) {
            return false;
        }
        UserRelation r = boardRelationCache.findRelationForBoard(binder);
        return r == null && FeatureConfig.isLeaveChatEnabled();
    }

    /**
     * After loading, the board's owner decides when one is known. Otherwise, or before loading,
     * the UserBinder's own owner flag is used.
     */
    @Override
    public boolean isOwner() {
        if (binderLoaded) {
            User2 owner = board.getOwner();
            if (owner != null) {
                return owner.isMyself();
            }
        }
        return binder.isOwner();
    }

    /**
     * Leaving is carried out by deleteBinder on the service. Success closes the screen; failure
     * only hides progress.
     */
    @Override
    public void leaveConversation() {
        if (view != null) {
            view.showProgress();
        }
        binderApi.deleteBinder(new Callback<Void>() {

            @Override
            public void onCompleted(Void arg) {
                Log.d(TAG, "leave conversation[binder={}] successfully.", binder.getBoardId());
                if (view != null) {
                    view.hideProgress();
                    view.onFinishRequested();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "leave conversation[binder={}] failed, error={}, msg={}.", binder.getBoardId(), errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Local boards are removed through LocalBoardUtils without a progress indicator, and a failure
     * there is only logged. Other boards go through deleteBinder, with progress shown and then
     * hidden on both outcomes.
     */
    @Override
    public void deleteConversation() {
        if (board != null && board.isLocal()) {
            LocalBoardUtils.deleteLocalBoard(board.getObjectId(), new Callback<Void>() {
                @Override
                public void onCompleted(Void var) {
                    Log.i(TAG, "deleteLocalBoard: ");
                    if (view != null) {
                        view.onFinishRequested();
                    }
                }

                @Override
                public void onError(int var, String msg) {
                    Log.e(TAG, "deleteLocalBoard: errorCode={}, message={}", var, msg);
                }
            });
        } else {
            if (view != null) {
                view.showProgress();
            }
            binderApi.deleteBinder(new Callback<Void>() {

                @Override
                public void onCompleted(Void arg) {
                    Log.i(TAG, "deleteBinder: ");
                    if (view != null) {
                        view.hideProgress();
                        view.onFinishRequested();
                    }
                }

                @Override
                public void onError(int i, String string) {
                    Log.e(TAG, "deleteBinder: errorCode={}, message={}", i, string);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

            });
        }
    }

    @Override
    public boolean isLocked() {
        return board != null && board.isLocked();
    }

    @Override
    public boolean isReadOnly() {
        return binder.isInactive();
    }

    @Override
    public boolean isEmailEnabled() {
        return board != null && !TextUtils.isEmpty(board.getEmailAddress());
    }

    @Override
    public boolean isExternal() {
        return binder.isExternal();
    }

    /**
     * Afterwards relationManager is null, so getMyContact and inviteMember return early.
     */
    @Override
    public void cleanup() {
        binderApi.cleanup();
        if (mRelation != null) {
            boardRelationCache.unsubscribeRelationUpdated(mRelation, relationListener);
        }
        if (relationManager != null) {
            relationManager.cleanup();
            relationManager = null;
        }
    }

    @Override
    public boolean isSocialChat() {
        if (binderLoaded) {
            return ConversationUtils.hasSocialType(board);
        } else {
            return ConversationUtils.isSocialChat(binder);
        }
    }

    @Override
    public String getEmail() {
        return board.getEmailAddress();
    }

    /**
     * For an inactive chat with the conversation setting on, the owner's or peer's display name is
     * used when one is found. Otherwise the title is the loaded board's display name or, before
     * loading, the UserBinder's conversation name.
     */
    @Override
    public String getTitle() {
        if (binder.isInactive() && MyProfileInteractorImpl.getInstance().getSettings().isConversationEnabled()) {
            BoardMember m = ConversationUtils.findBinderOwnerOrPeer(board);
            if (m != null) {
                return NameUtils.getDisplayName(m);
            }
        }
        if (binderLoaded) {
            return ConversationUtils.getBinderDisplayName(board);
        }
        return ConversationUtils.getConversationName(binder);
    }

    @Override
    public boolean canManageTeam() {
        return !conversationEnabled && SessionManager.getInstance().getSessionCallback().canManageTeam();
    }

    /**
     * Only becoming visible has an effect: presence is re-queried and the header, notification,
     * duplicate and leave/delete sections are refreshed. Hiding does nothing.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            queryPresenceStatus();
            if (view != null) {
                view.updateHeaderView();
                view.updateNotificationView();
                view.updateDuplicateView();
                view.updateLeaveDeleteView();
            }
        }
    }

    /**
     * Limited to owners of active plain chats, meaning neither conversation nor relation, with the
     * conversation setting off.
     */
    @Override
    public boolean canRename() {
        return !conversationEnabled
                && !binder.isConversation()
                && !binder.isRelation()
                && isOwner()
                && !binder.isInactive();
    }

    /**
     * Any failing check returns false. Relation boards are blocked only when the conversation
     * setting is on.
     */
    @Override
    public boolean canManageMembers() {
        AccountFeatures feature = SessionManager.getInstance().getSessionCallback();
        if (binder.isInactive()) {
            return false;
        }

        if (ConversationUtils.isSocialChatActive(binder)) {
            return false;
        }

        if (isConversation()) {
            return false;
        }

        // if myself in the binder is removed
        if (!isSelfActive()) {
            return false;
        }

        if (!feature.canUseSharedFeature()) {
            return false;
        }

        if (binder.isRelation() && conversationEnabled) {
            return false;
        }

        return true;
    }

    /**
     * Splits members into shown entries (restricted access or active) and the rest. The input list
     * loses the shown entries and is passed as the second list, and null or empty input leaves the
     * view untouched. Example: A is restricted and deleted but inactive, B is active, C is
     * neither, and D is active and deleted in a non-social chat. The shown entries are A, B and D
     * with count 1 (only B), and the rest is [C] with size 1.
     */
    private void showMembers(List<BoardMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        List<BoardMember> filtered = new ArrayList<BoardMember>();
        int count = 0;
        for (BoardMember m : members) {
            if (m.isRestrictedAccess() || m.isActiveMember()) {
                filtered.add(m);
                if (m.isBoardUserDeleted()) {
                    // Deleted members are counted only when active in a social chat
                    if (m.isActiveMember() && ConversationUtils.isSocialChat(binder)) {
                        count++;
                    }
                } else {
                    count++;
                }
            }
        }
        members.removeAll(filtered);
        if (view != null) {
            view.updateMembers(filtered, count, members, members.size());
        }
    }

    /**
     * Replaces binderMembers with the loaded list and rebuilds extraMembers from board. It ends
     * with a presence query, and that query's result is what pushes the members to the view.
     */
    private void updateMembers(List<BoardMember> members) {
        binderMembers.clear();
        binderMembers.addAll(members);
        extraMembers.clear();

        List<BoardMember> others = board.getOtherMembers();
        // Other members are kept only if restricted, if this is a conversation, or if active while
        // the board hides members and the setting is off. All others are removed from the list
        // that board returned.
        Iterator<BoardMember> iterator = others.iterator();
        while (iterator.hasNext()) {
            BoardMember m = iterator.next();
            if (m.isRestrictedAccess()) {
                // Don't filter restricted member
                continue;
            }
            if (mIsConversation) {
                continue;
            }
            if (board.hasHiddenMembers() && !conversationEnabled && m.isActiveMember()) {
                continue;
            }
            iterator.remove();
        }
        extraMembers.addAll(others);

        // Hidden members are appended only when the live conversation setting is on. The contains
        // check keeps entries already present from being added twice.
        if (board.hasHiddenMembers() && MyProfileInteractorImpl.getInstance().getSettings().isConversationEnabled()) {
            // add hidden members to extra members
            for (BoardMember m : board.getHiddenMembers()) {
                if (!extraMembers.contains(m)) {
                    extraMembers.add(m);
                }
            }
        }

        // Social boards also get every active member that extraMembers does not already contain.
        if (ConversationUtils.hasSocialType(board)) {
            List<BoardMember> allMembers = board.getMembers();
            for (BoardMember member : allMembers) {
                if (!extraMembers.contains(member) && member.isActiveMember()) {
                    extraMembers.add(member);
                }
            }
        }

        queryPresenceStatus();
        if (view != null) {
            view.updateHeaderView();
            view.updateDuplicateView();
            view.updateLeaveDeleteView();
        }
    }

    /**
     * Only a binder with status 10 triggers resendInvite, and the result is only logged. Because
     * setBinder, onSynced and onOnlineChanged all call this, it can fire more than once per
     * screen.
     */
    private void autoJoinBinder(UserBinder b) {
        if (b.getStatus() == 10) {
            Log.d(TAG, "acceptBinder(): auto join to the binder");
            InteractorFactory.getInstance().makeUserBindersInteractor().resendInvite(b, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG,"acceptBinder: success");
                }

                @Override
                public void onError(int var, String msg) {
                    Log.w(TAG,"acceptBinder: errorCode={}, message={}",var,msg);
                }
            });
        }
    }

    /**
     * Must run before attachView and before the permission checks, since most of them read binder
     * or board.
     */
    @Override
    public void setBinder(UserBinder binder) {
        this.binder = binder;
        if (binder.isRelation()) {
            mRelation = boardRelationCache.findRelationForBoard(this.binder);
            if (mRelation != null) {
                boardRelationCache.subscribeRelationUpdated(mRelation, relationListener);
            }
            mContactManager = SessionManager.getInstance().getContactManager();
            // While the current relation has status 0, newly created relations cause it to be
            // looked up again, and the header is refreshed in every case.
            mContactManager.addBinderListener(new ListListener<UserRelation>() {
                @Override
                public void onItemsCreated(Collection<UserRelation> collection) {
                    if (mRelation != null && mRelation.getRelationStatus() == 0) {
                        mRelation = boardRelationCache.findRelationForBoard(ConversationPresenterImpl.this.binder);
                    }
                    if (view != null) {
                        view.updateHeaderView();
                    }
                }

                @Override
                public void onItemsUpdated(Collection<UserRelation> collection) {
                }

                @Override
                public void onItemsDeleted(Collection<UserRelation> collection) {
                }
            });
        }
        mIsConversation = this.binder.isConversation();
        // The board starts out carrying only the board id. The chat controller is the object
        // stored under this board id with the key "ChatController".
        this.board = new Binder2();
        this.board.setObjectId(binder.getBoardId());
        relationManager = new RelationManager();
        relationManager.setSdkListener(SdkHolder.getSdk(), null);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(this.binder.getBoardId(), "ChatController");
        autoJoinBinder(this.binder);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * set Notification level
     */
    @Override
    public void setNotificationLevel(final int level) {
        // Requesting the current level again returns with no request and no progress. On success
        // only the notification section is refreshed.
        if (getNotificationLevel() == level) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        inviteeRepository.setInviteeRole(binder, level, new Callback<Void>() {
            @Override
            public void onCompleted(Void var) {
                Log.d(TAG, "update notification level[binder={}, level={}] successfully.", binder.getBoardId(), level);
                if (view != null) {
                    view.updateNotificationView();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int var, String msg) {
                Log.d(TAG, "update notification level[binder={}, level={}] failed, error={}, msg={}", binder.getBoardId(), level, var, msg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Shows progress and resets binderLoaded before subscribing. The progress is hidden later by a
     * presence query result once members load.
     */
    @Override
    public void attachView(ConversationSettingsView view) {
        this.view = view;
        view.showProgress();
        binderLoaded = false;
        binderApi.subscribeUserBinder(binder, null);
    }

    /**
     * Uses DeleteMemberCallback, whose error dialog can repeat this same call.
     */
    @Override
    public void deleteMember(BoardMember member) {
        view.showProgress();
        binderApi.removeMember(member, new DeleteMemberCallback(this, member));
    }

    /**
     * Unlike deleteMember, this shows no progress and offers no retry. On success for an unlinked
     * board it fetches owner capabilities and shows the owner-delegate dialog when
     * has_board_owner_delegate is true.
     */
    @Override
    public void removeMember(BoardMember member) {
        if (member == null) {
            return;
        }

        binderApi.removeMember(member, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "removeMember: completed");
                if (ConversationUtils.isUnlinkedBinder(board)) {
                    binderApi.fetchOwnerCap(new Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> stringObjectMap) {
                            if (stringObjectMap.containsKey("has_board_owner_delegate")) {
                                boolean value = (Boolean) stringObjectMap.get("has_board_owner_delegate");
                                Log.i(TAG, "fetchOwnerCap: value={}", value);
                                if (view != null && value) {
                                    view.showOwnerDelegateDialog();
                                }
                            }
                        }

                        @Override
                        public void onError(int i, String s) {

                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "removeMember: errorCode={}, message={}", i, s);
            }
        });
    }

    /**
     * With social type 0, the invite flow opens when muted, when there is no relation, or when the
     * relation has no email. Otherwise the cached relation is confirmed through InviteCallback.
     * Other social types invite by the own member's user id, email, phone and the social type, or
     * report failure to the view when no own member is found.
     */
    @Override
    public void inviteMember(View v) {
        if (relationManager == null || binder == null) {
            return;
        }
        if (binder.getSocialType() == 0) {
            if (isMuted() || mRelation == null || TextUtils.isEmpty(mRelation.getEmail())) {
                if (this.view != null) {
                    this.view.startInviteFlow(v);
                }
            } else {
                UserRelation contact = SessionManager.getInstance().getBoardRelationCache().findRelationForBoard(binder);
                relationManager.confirmRelation(contact, true, new InviteCallback(this, v));
            }
        } else {
            User2 m = BoardRelationCache.findMyMemberOfBoard(binder);
            if (m == null) {
                if (view != null) {
                    view.onBinderStateChanged(binder, false);
                }
                return;
            }
            final String uId = m.getUserId();
            final String email = m.getEmail();
            final String phone = m.getPhoneNumber();
            final int socialId = binder.getSocialType();
            relationManager.inviteBySocialConnection(uId, email, phone, socialId, new SocialInviteCallback(this, v));
        }
    }

    /**
     * Progress is shown before the request and hidden on both outcomes. Only success refreshes the
     * header.
     */
    @Override
    public void renameConversation(final String name) {
        if (view != null) {
            view.showProgress();
        }
        Log.d(TAG, "renameConversation(), name: {}", name);
        binderApi.renameBinder(name,
                new Callback<Void>() {

                    @Override
                    public void onCompleted(Void arg) {
                        Log.d(TAG, "rename conversation[binder={}, name={}] successfully.", binder.getBoardId(), name);
                        if (view != null) {
                            view.updateHeaderView();
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "rename conversation[binder={}, name={}] failed, error={}, msg={}.", binder.getBoardId(), name, errorCode, message);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });

    }

}

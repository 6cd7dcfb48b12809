/*
 * Loads the list of conversations shared with one user and keeps it current. bindModel must come
 * first: given a user, it creates a fetcher connected to the SDK and a repository that reports
 * invitee changes to this object. attachView then stores the view and loads, and loadConversations
 * throws if no fetcher exists. Loaded lists are sorted by the comparator, kept in conversations
 * and shown, while invitee events either reload the list or remove entries from it. cleanup
 * releases both sources.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MeetListApi;
import com.belrazo.binder.service.SharedBinderFetcher;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The internal presenter implementation for showing chat
 */
class SharedConversationsPresenter2 implements SharedConversationsPresenter, InviteeRepository.InviteeListener {
    private static final String TAG = "u";

    private SharedConversationsView view;
    private User2 user;
    private MeetListApi conversationInteractor;
    private InviteeRepository presenceInteractor;
    private List<UserBinder> conversations;
    /**
     * Orders live meets, then unscheduled meets, then scheduled meets, then other binders, newest
     * update first within a group. Update times are compared as longs.
     */
    Comparator<UserBinder> conversationComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            // When both are scheduled and not started, the newer update goes first: update times
            // 100 and 200 put the 200 one ahead.
            if (lhs.isMeet() && lhs.getScheduledStartTime() != 0 && !lhs.isMeetStarted() && rhs.isMeet() && rhs.getScheduledStartTime() != 0 && !rhs.isMeetStarted()) {
                return Long.compare(rhs.getUpdatedTime(), lhs.getUpdatedTime());
            } else if (lhs.isMeetStarted() && rhs.isMeet() && rhs.getScheduledStartTime() == 0 || lhs.isMeet() && lhs.getScheduledStartTime() == 0 && rhs.isMeetStarted()) {
                return Long.compare(rhs.getUpdatedTime(), lhs.getUpdatedTime());
            } else if (lhs.isMeet() && lhs.getScheduledStartTime() == 0 && rhs.isMeet() && rhs.getScheduledStartTime() == 0 || lhs.isMeetStarted() && rhs.isMeetStarted()) {
                return Long.compare(rhs.getUpdatedTime(), lhs.getUpdatedTime());
            } else if (lhs.isMeetStarted() || lhs.isMeet() && lhs.getScheduledStartTime() == 0) {
                return -1;
            } else if (lhs.isMeetStarted() || lhs.isMeet() || rhs.isMeetStarted() || rhs.isMeet()) {
                if (lhs.isMeetStarted() || lhs.isMeet())
                    return (rhs.isMeetStarted() || rhs.isMeet()) ? 1 : -1;
                return 1;
            }
            // Two plain binders are ordered newest update first.
            return Long.compare(rhs.getUpdatedTime(), lhs.getUpdatedTime());
        }
    };

    @Override
    public void attachView(SharedConversationsView view) {
        this.view = view;
        // Each attach triggers a fresh load.
        loadConversations();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // Both sources are released and nulled, so a later loadConversations throws until
        // bindModel runs again.
        if (null != conversationInteractor) {
            conversationInteractor.cleanup();
            conversationInteractor = null;
        }

        if (null != presenceInteractor) {
            presenceInteractor.cleanup();
            presenceInteractor = null;
        }
    }

    @Override
    public void bindModel(User2 user) {
        this.user = user;
        // A null user creates neither source, so loading later fails.
        if (this.user != null) {
            conversationInteractor = new SharedBinderFetcher();
            conversationInteractor.connect(SdkHolder.getSdk(), this.user);
            presenceInteractor = new UserBoardRepository();
            presenceInteractor.addListener(this);
        }
    }

    public void loadConversations() {
        if (null == conversationInteractor) {
            // Thrown when bindModel was never called or was given a null user.
            throw new IllegalStateException("mInteractor must not be null");
        }

        conversationInteractor.loadMeets(new Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> list) {
                Log.i(TAG, "onCompleted()");
                // Results that arrive after detachView are discarded, and conversations is left
                // unchanged.
                if (null != view) {
                    conversations = list;
                    // The list is sorted in place, and the same object is kept in conversations so
                    // that removals act on it.
                    Collections.sort(list, conversationComparator);
                    view.showConversations(conversations);
                }
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, s);
                if (null != view) {
                    // On error the view gets null, not an empty list.
                    view.showConversations(null);
                }
            }
        });

        if (presenceInteractor != null)
            presenceInteractor.loadInvitees(true, null);
    }

    @Override
    public void onInviteesLoaded2(List<UserBinder> binderList) {
        // A null or empty batch is ignored.
        if (binderList == null || binderList.size() == 0)
            return;
        for (UserBinder binder : binderList) {
            // find the conversation that has the current user in the board members
            for (BoardMember member : binder.getMembers()) {
                // Members are matched by user id against the bound user. The first match reloads
                // everything and returns, so one batch causes at most one reload.
                if (member.getUserId().equals(user.getUserId())) {
                    loadConversations();
                    return;
                }
            }
        }
    }

    @Override
    public void onInviteesRemoved2(List<UserBinder> binderList) {
        // drop the conversations that appear in the given list
        if (conversations != null && binderList != null) {
            for (UserBinder binder : binderList) {
                for (Iterator<UserBinder> iterator = conversations.iterator(); iterator.hasNext(); ) {
                    UserBinder b = iterator.next();
                    if (binder.getId().equals(b.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }

            if (view != null)
                view.showConversations(conversations);
        }
    }

    @Override
    public void onInviteesUpdated(List<UserBinder> list) {
    }
}

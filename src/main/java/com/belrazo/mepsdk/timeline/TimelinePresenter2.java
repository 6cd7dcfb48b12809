package com.belrazo.mepsdk.timeline;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.core.ContactManager;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps a sorted TreeSet of timeline items that follows user binder changes, and pushes the
 * filtered list, the unread total and the pending-relation banner state to the view.
 */
class TimelinePresenter2 implements TimelinePresenter {
    private static final String TAG = "i";

    // keeps the item list in sync with created, updated and deleted user binders
    private final InviteeRepository.InviteeListener userBindersCallback =
            new InviteeRepository.InviteeListener() {
                // Inactive binders are skipped when FeatureConfig hides inactive relation chats.
                // The same rule is applied in the initial load in attachView.
                private void addBinders(List<UserBinder> binders) {
                    for (UserBinder binder : binders) {
                        if (FeatureConfig.isInactiveRelationChatHidden()
                                && binder.isInactive()) {
                            continue;
                        }
                        MemberItem item = MemberItem.create(binder);
                        items.add(item);
                    }
                }

                // Removes at most one item per binder, the first whose isSameBinder matches.
                // Binders that have no item are ignored.
                private void removeBinders(List<UserBinder> binders) {
                    for (UserBinder binder : binders) {
                        Iterator<MemberItem> ite = items.iterator();
                        while (ite.hasNext()) {
                            if (ite.next().matchesEntity(binder)) {
                                ite.remove();
                                break;
                            }
                        }
                    }
                }

                // An update is done as remove then add. This re-inserts the item so the TreeSet
                // sorts it by its new times, since a TreeSet does not re-sort items in place.
                @Override
                public void onInviteesUpdated(List<UserBinder> binders) {
                    Log.i(TAG, "onUserBindersUpdated: " + binders);
                    removeBinders(binders);
                    addBinders(binders);
                    refreshList();
                }

                @Override
                public void onInviteesRemoved2(List<UserBinder> binders) {
                    Log.i(TAG, "onUserBindersDeleted: " + binders);
                    removeBinders(binders);
                    refreshList();
                }

                @Override
                public void onInviteesLoaded2(List<UserBinder> binders) {
                    Log.i(TAG, "onUserBindersCreated: " + binders);
                    addBinders(binders);
                    refreshList();
                }
            };

    private final ListListener<UserRelation> callStateListener = new ListListener<UserRelation>() {
        @Override
        public void onItemsCreated(Collection<UserRelation> items) {
            updatePendingCount();
        }

        @Override
        public void onItemsUpdated(Collection<UserRelation> items) {
            updatePendingCount();
        }

        @Override
        public void onItemsDeleted(Collection<UserRelation> items) {
            updatePendingCount();
        }
    };

    /**
     * Team items (meets) come before chats. Among meets, hosted ones come first, newest start time
     * first, and the rest follow by newest creation time. Chats are ordered newest time first.
     */
    private final Comparator<MemberItem> itemComparator = new Comparator<MemberItem>() {
        @Override
        public int compare(MemberItem left, MemberItem right) {
            // Equal timestamps compare as 0, and a TreeSet then treats the two items as duplicates
            // and drops one. So two chats with the same getTime cannot both appear in the list.
            if (left.equals(right)) {
                return 0;
            }

            if (left.isTeam()) {
                if (right.isTeam()) {
                    return compareMeets((MeetWrapper) left, (MeetWrapper) right);
                }

                return -1;
            }

            if (right.isTeam()) {
                return 1;
            }

            return compareChats((ChatWrapper) left, (ChatWrapper) right);
        }

        private int compareMeets(MeetWrapper left, MeetWrapper right) {
            if (left.isHost()) {
                if (right.isHost()) {
                    long leftTime = left.getStartTime();
                    long rightTime = right.getStartTime();
                    if (leftTime > rightTime) {
                        return -1;
                    } else if (leftTime == rightTime) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return -1;
                }
            } else {
                if (right.isHost()) {
                    return 1;
                }
            }

            long leftTime = left.getCreatedTime();
            long rightTime = right.getCreatedTime();
            if (leftTime > rightTime) {
                return -1;
            } else if (leftTime == rightTime) {
                return 0;
            } else {
                return 1;
            }
        }

        private int compareChats(ChatWrapper left, ChatWrapper right) {
            long leftTime = left.getTime();
            long rightTime = right.getTime();
            if (leftTime > rightTime) {
                return -1;
            } else if (leftTime == rightTime) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    private final PopupInvitationHelper.PopupCallback callStateListenerImpl =
            new PopupInvitationHelper.PopupCallback() {
                @Override
                public void show() {
                    if (view != null) {
                        view.showEmptyView();
                    }
                }
            };

    /**
     * Ordered and deduplicated by itemComparator, not by equals.
     */
    private final TreeSet<MemberItem> items = new TreeSet<>(itemComparator);
    private TimelineView view = null;
    private TimelineFilter activeFilter = null;

    private final InviteeRepository interactor;
    private final ContactManager userSession;

    TimelinePresenter2() {
        this.interactor = InteractorFactory.getInstance().makeUserBindersInteractor();
        this.interactor.addListener(userBindersCallback);
        this.userSession = SessionManager.getInstance().getContactManager();
        this.userSession.addBinderListener(callStateListener);

        PopupInvitationHelper.init(callStateListenerImpl);
    }

    /**
     * Counts relations with status 0 that are not deleted. A count above zero shows the invitation
     * banner, and zero hides it.
     */
    private void updatePendingCount() {
        if (view != null) {
            int newCount = 0;
            for (UserRelation relation : userSession.getBinders()) {
                if (relation.getRelationStatus() == 0 && !relation.isDeleted()) {
                    ++newCount;
                }
            }
            if (newCount > 0) {
                view.setUnreadCount(newCount);
            } else {
                view.hideLoading();
            }
        }
    }

    /**
     * With no active filter, every item is shown. Otherwise only items that match the filter are
     * shown. Either way the list keeps the TreeSet order.
     */
    private void refreshList() {
        if (view == null) {
            return;
        }

        updateUnreadCount();

        List<MemberItem> filterList;
        if (activeFilter != null) {
            filterList = new ArrayList<>();
            Iterator<MemberItem> ite = items.iterator();
            while (ite.hasNext()) {
                MemberItem item = ite.next();
                if (!activeFilter.matches(item)) {
                    continue;
                }

                filterList.add(item);
            }
        } else {
            filterList = new ArrayList<>(items.size());
            filterList.addAll(items);
        }

        view.showItems(filterList);
    }

    /**
     * The unread total adds up only chat items. Meets are skipped, and the total covers all items,
     * not just the filtered ones.
     */
    private void updateUnreadCount() {
        if (view == null) {
            return;
        }

        int unread = 0;
        Iterator<MemberItem> ite = items.iterator();
        while (ite.hasNext()) {
            MemberItem member = ite.next();
            if (member.isTeam()) {
                continue;
            }

            ChatWrapper chat = (ChatWrapper) member;
            unread += chat.getUnreadCount();
        }

        view.setProgress(unread);
    }

    @Override
    public void attachView(TimelineView view) {
        this.view = view;
        if (view != null) {
            view.showProgress();
        }
        updatePendingCount();

        Log.d(TAG, "retrieve UserBinder list...");
        // A successful load replaces all items. A failed load keeps the current items and only
        // hides the progress indicator.
        this.interactor.loadInvitees(false, new Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                Log.d(TAG, "retrieve UserBinder list successfully, size = {}", binders.size());

                items.clear();

                Iterator<UserBinder> ite = binders.iterator();
                while (ite.hasNext()) {
                    UserBinder binder = ite.next();

                    // skip inactive user binders when configured
                    if (FeatureConfig.isInactiveRelationChatHidden()
                            && binder.isInactive()) {
                        continue;
                    }

                    MemberItem item = MemberItem.create(binder);
                    items.add(item);
                }

                refreshList();
                if (TimelinePresenter2.this.view != null) {
                    TimelinePresenter2.this.view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "retrieve UserBinder list failed: code = {}, msg = {}",
                        errorCode, errorMsg);
                if (TimelinePresenter2.this.view != null) {
                    TimelinePresenter2.this.view.hideProgress();
                }
            }
        });
    }

    private void hideProgress() {
        if (this.view != null) {
            this.view.hideProgress();
        }
    }

    private void showProgress() {
        if (this.view != null) {
            this.view.showProgress();
        }
    }

    @Override
    public void detachView() {
        cleanup();
    }

    /**
     * Clears the view first, so callbacks that arrive afterwards find a null view and do nothing.
     */
    @Override
    public void cleanup() {
        view = null;
        this.userSession.removeBinderListener(callStateListener);
        this.interactor.cleanup();
        this.items.clear();

        PopupInvitationHelper.release();
    }

    /**
     * Becoming visible cancels all pending notifications. Visibility changes always rebuild the
     * list.
     */
    @Override
    public void setVisible(boolean visible) {
        PopupInvitationHelper popup = PopupInvitationHelper.getInstance();
        if (popup != null) {
            popup.setTimelineVisible(visible);
        }

        if (visible) {
            NotificationCenter.getInstance().clearAll();
        }

        refreshList();
    }

    /**
     * True when the profile settings enable client filtering. The fragment uses this to decide
     * whether the filter tabs exist.
     */
    @Override
    public boolean hasMoreItems() {
        return MyProfileInteractorImpl.getInstance().getSettings().isClientFilterEnabled();
    }

    @Override
    public void loadMoreItems() {
        updatePendingCount();
    }

    @Override
    public void toggleFavorite(ChatWrapper chat) {
        showProgress();

        final UserBinder binder = chat.getEntity();
        this.interactor.setInviteeEnabled(binder, true,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        hideProgress();
                        Log.i(TAG, "Star chat[id={}] successfully!", binder.getBoardId());
                    }

                    @Override
                    public void onError(int i, String s) {
                        hideProgress();
                        Log.i(TAG, "Star chat[id={}] failed!", binder.getBoardId());
                    }
                });
    }

    @Override
    public void bindModel(Void aVoid) {
        // do nothing
    }

    /**
     * Filters are compared by identity, so selecting the same filter object again does not rebuild
     * the list.
     */
    @Override
    public void setFilter(TimelineFilter filter) {
        if (activeFilter != filter) {
            activeFilter = filter;
            refreshList();
        }
    }

    @Override
    public void returnToMeet(MeetWrapper meet) {
        showProgress();

        final UserBinder binder = meet.getEntity();
        this.interactor.resendInvite(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
                Log.i(TAG, "Accept meet[id={}] successfully!", binder.getBoardId());
            }

            @Override
            public void onError(int i, String s) {
                hideProgress();
                Log.i(TAG, "Accept meet[id={}] failed!", binder.getBoardId());
            }
        });
    }

    @Override
    public void joinMeet(MeetWrapper meet) {
        showProgress();

        final UserBinder binder = meet.getEntity();
        this.interactor.removeInvitee(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
                Log.i(TAG, "Decline chat[id={}] successfully!", binder.getBoardId());
            }

            @Override
            public void onError(int code, String msg) {
                hideProgress();
                Log.i(TAG, "Decline chat[id={}] failed!", binder.getBoardId());
            }
        });
    }

    @Override
    public void markRead(ChatWrapper chat) {
        showProgress();

        final UserBinder binder = chat.getEntity();
        this.interactor.deleteInvitee(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
                Log.i(TAG, "Mark chat[id={}] as read successfully!", binder.getBoardId());
            }

            @Override
            public void onError(int i, String s) {
                hideProgress();
                Log.i(TAG, "Mark chat[id={}] as read failed!", binder.getBoardId());
            }
        });

        // The notification is cancelled right away, without waiting for the request result.
        NotificationCenter.getInstance().cancelNotification(binder.getBoardId());
    }

    @Override
    public void openChat(ChatWrapper chat) {
        showProgress();

        final UserBinder binder = chat.getEntity();
        this.interactor.setInviteeEnabled(binder, false,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        hideProgress();
                        Log.i(TAG, "Unstar chat[id={}] successfully!", binder.getBoardId());
                    }

                    @Override
                    public void onError(int i, String s) {
                        hideProgress();
                        Log.i(TAG, "Unstar chat[id={}] failed!", binder.getBoardId());
                    }
                });
    }

    /**
     * Does nothing if a meet is already running or the binder has no meet session key.
     */
    @Override
    public void onBinderUpdated(UserBinder binder) {
        if (LiveMeetManager.isMeetStarted()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(TAG, "joinMeet meetId" + binder.getMeetSessionKey());
        if (TextUtils.isEmpty(binder.getMeetSessionKey())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInstance()
                .joinMeet(binder.getMeetSessionKey(), new LiveMeetManager.MeetStartCallback() {

                    @Override
                    public void onMeetJoined(String msg) {
                        if (view != null) {
                            view.showToast(msg);
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState meetWaitingState) {

                    }

                    @Override
                    public void onMeetJoinFailed(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                }, null);
    }

    @Override
    public void onBinderRemoved(UserBinder binder) {
        // During a phone call, an alert is shown and the call is not joined.
        if (AppUiUtils.isInCall(BinderSdkController.getAppContext())) {
            Log.w(TAG, "joinMeet: in system phone call, cannot start/join call");
            if (view != null) {
                view.setTitle(BinderSdkController.getLocalizedString(R.string.Unable_to_access_microphone));
            }
            return;
        }
        showProgress();
        final MeetImpl meet = new MeetImpl(binder);
        LiveMeetManager.getInstance().joinCall(meet, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                Log.i(TAG, "joinAudioCall: completed");
                // The session is stored before the fragment opens the meet screen, which receives
                // the owner under "call_peer_user".
                CallSessionHolder.getInstance().setSession(session);
                hideProgress();
                Bundle b = new Bundle();
                b.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
                if (view != null) {
                    view.showMeet(meet, b);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                hideProgress();
            }
        });
    }
}

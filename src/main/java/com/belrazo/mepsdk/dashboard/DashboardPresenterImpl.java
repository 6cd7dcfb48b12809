/*
 * Presenter for a dashboard screen and a team list. It gathers meets, boards, relations,
 * transactions, feeds and quick links from session stores and service objects, then sorts, filters
 * or trims them and pushes the result to a DashboardView or TeamView. initialize() creates the
 * loaders and registers store listeners, and attachView(DashboardView) runs the first loads.
 * bindModel() with attachView(TeamView) sets up the team list instead. Store and service callbacks
 * update the shared lists ongoingMeets, projectMeets, relations and items and re-render. Once
 * items exists, relation and presence changes take the team path. cleanup() unregisters listeners,
 * and detachView() only drops the views.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.EntityService;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.MeetManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.PresenceManager.PresenceData;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.orgcap.AppConfig;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.flow.transaction2.TransactionActionProcessor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ConnectionStatusHelper;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.core.AccountFeatures;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.ContactManager;
import com.belrazo.core.GeneralFeedCache;
import com.belrazo.core.ListListener;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.SessionManager;
import com.belrazo.core.SubscriptionBoardList;
import com.belrazo.core.TransactionBoardList;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.repo.AcdChannelRepo;
import com.belrazo.mepsdk.util.GeneralFeedsUtil;
import com.belrazo.mepsdk.util.QuickLinkUtils;
import com.belrazo.mepsdk.util.TransactionUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardPresenterImpl implements DashboardPresenter, InviteeRepository.InviteeListener, InviteService.InviteListener, PresenceManager.PresenceStatusListener, BinderService.BinderListener, ListListener<BoardTransaction>, TransactionActionProcessor.ProcessListener, AccountFeatures.ChangeListener {
    /**
     * Assigned in the static block at the end of the class and used as the tag for every log call
     * here.
     */
    private static final String TAG;

    /**
     * Null before attachView and after detachView; every UI call checks it, so callbacks that
     * arrive while detached change state without drawing.
     */
    private DashboardView view;
    private InviteeRepository meetListLoader;
    private BoardRelationCache relationMapper;
    private PresenceManager presenceManager;
    private InviteService meetScheduler;
    private ConnectionStatusHelper connectionMonitor;
    private TransactionBoardList binderRepo;
    private TransactionActionProcessor processingTracker;
    private ContactManager relationRepo;
    private RelationManager quickLinkLoader;

    private AcdChannelRepo feedList;
    private QuickLinkListener quickLinkListener;
    private FeedListener feedListener;

    /**
     * Non-null only between onDashboardCreated and onDataLoaded; the null check in
     * onDashboardCreated keeps a second call from starting another timer.
     */
    private Timer refreshTimer;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter; timer
     * ticks post refreshMeetList here instead of running it on the Timer's own thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * Boards whose meet has started, taken from loaded or changed invitees; refreshOngoingMeets
     * prunes it in place and hands this same list to the view.
     */
    private List<UserBinder> ongoingMeets = new ArrayList<>();
    /**
     * Plain boards; refreshProjectMeets sorts this list in place and shows at most its first three
     * entries.
     */
    private List<UserBinder> projectMeets = new ArrayList<>();
    /**
     * Dashboard relation list, created lazily by refreshRelations; after a refresh with more than
     * three relations it is replaced by a copy of the first three sorted items.
     */
    private List<MemberItem> relations;

    // the team list of YourTeamFragment: all relations and boards, filled only after init
    private TeamView teamView;
    /**
     * Once non-null (set by bindModel or rebuildItems), relation, board and presence changes
     * rebuild this list for the team view instead of the dashboard relations.
     */
    private List<MemberItem> items;
    private EntityService chatController;

    /**
     * Listens to changes of the user relations.
     */
    private final ListListener<UserRelation> relationListener = new ListListener<UserRelation>() {
        @Override
        public void onItemsCreated(Collection<UserRelation> userRelations) {
            // Every change event rebuilds the whole list from the repository rather than applying
            // the delta in the collection.
            refreshMemberLists();
        }

        @Override
        public void onItemsUpdated(Collection<UserRelation> userRelations) {
            refreshMemberLists();
        }

        @Override
        public void onItemsDeleted(Collection<UserRelation> userRelations) {
            refreshMemberLists();
        }
    };

    /**
     * Orders members as follows: active before inactive, where an item without a board counts as
     * active. Then, when both have a relation, the lower order number comes first. Last, the newer
     * sort time comes first. Example: A active with order 2 and B active with order 1 puts B
     * first; with equal orders, A at time 500 and B at time 900 puts B first.
     */
    private final Comparator<MemberItem> relationComparator = new Comparator<MemberItem>() {
        @Override
        public int compare(MemberItem lhs, MemberItem rhs) {
            UserBinder lhsBinder = lhs.getBinder();
            UserBinder rhsBinder = rhs.getBinder();
            boolean lhsInactive = lhsBinder != null ? lhsBinder.isInactive() : false;
            boolean rhsInactive = rhsBinder != null ? rhsBinder.isInactive() : false;
            if (lhsInactive && !rhsInactive) {
                return 1;
            } else if (!lhsInactive && rhsInactive) {
                return -1;
            }

            /* both lhs and rhs have the same inactive status */
            UserRelation lhsChat = lhs.getChat();
            UserRelation rhsChat = rhs.getChat();
            if (lhsChat != null && rhsChat != null) {
                int lhsOrder = lhsChat.getOrderNumber();
                int rhsOrder = rhsChat.getOrderNumber();
                if (lhsOrder != rhsOrder) {
                    // Ascending by order number: lhs 5 against rhs 3 returns 1, which places rhs
                    // ahead.
                    return lhsOrder > rhsOrder ? 1 : -1;
                }
            }

            /* no order difference, use time for sorting */
            long lhsTime = sortTime(lhs);
            long rhsTime = sortTime(rhs);
            // Descending by time: the larger timestamp sorts earlier.
            if (lhsTime < rhsTime) {
                return 1;
            }
            if (lhsTime > rhsTime) {
                return -1;
            }

            return 0;
        }

        // Uses the board's last activity time when there is a board, else the relation's updated
        // time, else 0; an item with 0 sorts after any item with a positive time of equal status.
        public long sortTime(MemberItem item) {
            long ret = 0;

            UserBinder binder = item.getBinder();
            UserRelation chat = item.getChat();

            if (binder != null) {
                ret = ConversationUtils.getLastActivityTime(binder);
            } else if (chat != null) {
                ret = chat.getUpdatedTime();
            }

            return ret;
        }
    };

    /**
     * Same scheme as relationComparator without the order-number step: inactive boards go last,
     * then newest activity first.
     */
    private final Comparator<UserBinder> meetComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            boolean lhsInactive = lhs.isInactive();
            boolean rhsInactive = rhs.isInactive();
            if (lhsInactive && !rhsInactive) {
                return 1;
            } else if (!lhsInactive && rhsInactive) {
                return -1;
            }

            /* both lhs and rhs have the same inactive status */
            long lhsTime = ConversationUtils.getLastActivityTime(lhs);
            long rhsTime = ConversationUtils.getLastActivityTime(rhs);
            if (lhsTime < rhsTime) {
                return 1;
            }
            if (lhsTime > rhsTime) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * Registered on feedList in initialize; forwards the channel repository's created, deleted and
     * updated lists to the view unchanged.
     */
    BaseRepo.OnRepoChangedListener<BinderItem> feedRepoListener = new BaseRepo.OnRepoChangedListener<BinderItem>() {
        @Override
        public void onCreated(List<BinderItem> list) {
            if (view != null) {
                view.showChannelsAdded(list);
            }
        }

        @Override
        public void onDeleted(List<BinderItem> list) {
            if (view != null) {
                view.showChannelsRemoved(list);
            }
        }

        @Override
        public void onUpdated(List<BinderItem> list) {
            if (view != null) {
                view.onInviteesUpdated(list);
            }
        }
    };

    /**
     * Registered on the timeline store in initialize; only creations re-link boards to feed items,
     * while updates and deletions just ask the view to refresh.
     */
    ListListener<UserBinder> meetListener = new ListListener<UserBinder>() {
        @Override
        public void onItemsCreated(Collection<UserBinder> collection) {
            bindMeetsToFeeds();
        }

        @Override
        public void onItemsUpdated(Collection<UserBinder> collection) {
            if (view != null) {
                view.onInviteesUpdated(null);
            }
        }

        @Override
        public void onItemsDeleted(Collection<UserBinder> collection) {
            if (view != null) {
                view.onInviteesUpdated(null);
            }
        }
    };

    /**
     * Registered on the task store only when the current group has service requests enabled (see
     * attachView), and removed in cleanup.
     */
    ListListener<UserBinder> meetStatusListener = new ListListener<UserBinder>() {

        @Override
        public void onItemsCreated(Collection<UserBinder> collection) {
            if (view != null) {
                view.onBindersUpdated(collection);
            }
        }

        @Override
        public void onItemsUpdated(Collection<UserBinder> collection) {
            if (view != null) {
                view.onItemsDeleted(collection);
            }
        }

        @Override
        public void onItemsDeleted(Collection<UserBinder> collection) {
            if (view != null) {
                view.onBindersLoaded(collection);
            }
        }
    };

    /**
     * Links feed items to timeline boards by comparing each board's id with each item's board id,
     * a nested loop over both lists, so a board can be attached to several items. The view gets
     * the item list even when no linking happened.
     */
    private void bindMeetsToFeeds() {
        if (feedList != null && view != null) {
            List<UserBinder> binders = SessionManager.getInstance().getTimelineStore().getItems();
            List<BinderItem> items = feedList.getList();
            // Linking is skipped when the timeline has no board list or there are no feed items,
            // but showChannels below still runs.
            if (binders != null && items.size() > 0) {
                for (UserBinder binder : binders) {
                    for (BinderItem feed : items) {
                        if (InputValidator.isEqual(binder.getBoardId(), feed.getBinder())) {
                            feed.setBinderRef(binder);
                        }
                    }
                }
            }
            view.showChannels(items);
        }
    }

    /**
     * Loads all general feeds asynchronously and shows the result; on error it only logs, so the
     * view keeps what it had.
     */
    private void loadFeedData() {
        GeneralFeedsUtil.loadAllFeeds(new Callback<List<GeneralFeedData>>() {
            @Override
            public void onCompleted(List<GeneralFeedData> result) {
                if (view != null) {
                    view.showFeedList(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMsg);
            }
        });

    }

    /**
     * Reads the processor's counts and shows them only while work remains. For example, {5, 3, 2}
     * means all five are done and shows 0, 0, 0, while {5, 3, 1} shows 5, 3, 1.
     */
    private void updateProcessingInfo() {
        Log.d(TAG, "getProcessingInfo");
        int[] info = processingTracker.getStatusCounts();
        // index 0 holds the total, indexes 1 and 2 the finished parts
        if (info[0] == info[1] + info[2]) {
            if (view != null) {
                view.updateCounts(0, 0, 0);
            }
        } else {
            if (view != null) {
                view.updateCounts(info[0], info[1], info[2]);
            }
        }
    }


    private void refreshOngoingAndProjectMeets() {
        refreshOngoingMeets();
        refreshProjectMeets();
    }

    /**
     * Drops entries that are no longer a meet, whose meet is not started, or that have an empty
     * name. The view then receives the field itself, not a copy.
     */
    private void refreshOngoingMeets() {
        Log.i(TAG, "handleOngoingMeetDataChange");

        Iterator<UserBinder> it = ongoingMeets.iterator();
        while (it.hasNext()) {
            UserBinder binder = it.next();
            if (!binder.isMeet() || !binder.isMeetStarted() || TextUtils.isEmpty(binder.getName())) {
                it.remove();
            }
        }

        if (view != null) {
            view.showStarredBinders(ongoingMeets);
        }
    }

    /**
     * The local quick links are read synchronously before the remote fetch starts. On success they
     * are appended after the remote ones. On error they are shown alone, and a null remote result
     * is passed to the view as null.
     */
    private void loadQuickLinks() {
        final List<QuickLinkData> orgQuickLinks = QuickLinkUtils.loadLocalQuickLinks(1);
        QuickLinkUtils.fetchAllFeeds(new Callback<List<QuickLinkData>>() {
            @Override
            public void onCompleted(List<QuickLinkData> result) {
                if (result != null) {
                    result.addAll(orgQuickLinks);
                }
                if (view != null) {
                    view.showQuickLinksUpdate(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, errorMsg);
                if (view != null) {
                    view.showQuickLinksUpdate(orgQuickLinks);
                }
            }
        });

    }

    /**
     * One-shot read from the task store; attachView calls it only when service requests are
     * enabled for the current group.
     */
    private void loadUserMeets() {
        List<UserBinder> binders = SessionManager.getInstance().getTaskStore().getItems();
        if (view != null) {
            view.showRecentBinders(binders);
        }
    }

    /**
     * Queries presence for the chat user of each relation item, with null chats included as null
     * entries. Since refreshRelations trims relations before calling this, only the shown items
     * (at most three) are queried.
     */
    private void queryPresence() {
        if (relations == null) return;

        List<User2> users = new ArrayList<>();
        for (MemberItem item : relations) {
            User2 user = item.getChat();
            users.add(user);
        }

        presenceManager.queryPresence(users, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "query presence status successfully.");

                if (view != null) {
                    view.showEmptyState();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Fetches invitees from now to the same moment four calendar months later. Ended recurring
     * meets and instant meets are removed, and the rest is shown as unread. The 5-minute timer
     * calls this, and errors are ignored.
     */
    private void refreshMeetList() {
        Log.i(TAG, "refreshMeetList");
        Calendar cal = Calendar.getInstance();
        long start = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 4);
        long end = cal.getTimeInMillis();
        if (meetScheduler != null) {

            meetScheduler.fetchInvitees(start, end, new Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> result) {
                    // Copied into a list so entries can be removed without touching the collection
                    // passed to the callback.
                    List<UserBinder> tmpMeets = new ArrayList<>(result);
                    for (Iterator<UserBinder> it = tmpMeets.iterator(); it.hasNext(); ) {
                        UserBinder meet = it.next();
                        if (meet.isMeetEnded() && meet.isRecurringMeet()) {
                            it.remove();
                        }
                    }

                    if (view != null) {
                        view.showUnreadBinders(filterInstantMeets(tmpMeets));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Sorts, then shows up to three boards. Beyond three it reports how many are hidden and the
     * sum of their unread feed counts. Example: five boards whose fourth and fifth have 2 and 4
     * unread give showBinderPage(first three, 2, 6). With three or fewer, the full list goes out
     * with 0, 0.
     */
    private void refreshProjectMeets() {
        Log.i(TAG, "handleProjectDataChange");

        sortProjectMeets();

        if (projectMeets.size() <= 3) {
            if (view != null) {
                view.showBinderPage(projectMeets, 0, 0);
            }
        } else {
            List<UserBinder> items = new ArrayList<>();
            int count = 0;
            int meetsCount = 0;
            for (int i = 0; i < projectMeets.size(); i++) {
                UserBinder binder = projectMeets.get(i);
                if (i < 3) {
                    items.add(binder);
                } else {
                    ++count;
                    meetsCount += binder.getUnreadFeedCount();
                }
            }
            if (view != null) {
                view.showBinderPage(items, count, meetsCount);
            }
        }
    }

    /**
     * Switches each board's cache flag on only for the span of the sort, during which the
     * comparator reads each board's activity time many times, and switches it off afterwards.
     */
    private void sortProjectMeets() {
        for (UserBinder binder : projectMeets) {
            binder.setCacheEnabled(true);
        }

        Collections.sort(projectMeets, meetComparator);

        for (UserBinder binder : projectMeets) {
            binder.setCacheEnabled(false);
        }
    }

    /**
     * Removes boards whose scheduled start time is 0 from the given list itself and returns that
     * same list; null or empty input comes back unchanged.
     */
    private List<UserBinder> filterInstantMeets(List<UserBinder> meets) {
        if (meets == null || meets.isEmpty()) return meets;

        Log.d(TAG, "filterInstantMeet meets:" + meets.size());
        Iterator<UserBinder> it = meets.iterator();
        while (it.hasNext()) {
            UserBinder binder = it.next();
            if (binder.getScheduledStartTime() == 0) {
                //remove instant meet from unread meet list
                it.remove();
                Log.d(TAG, "filterInstantMeet remove instant meet: " + binder);
            }
        }
        Log.d(TAG, "filterInstantMeet meets:" + meets.size());
        return meets;
    }

    /**
     * Rebuilds both meet lists from a complete board set; a board that is both started and plain
     * lands in both. Null or empty input returns before clearing, so the previous lists stay.
     */
    private void showChannelsAdded(List<UserBinder> binders) {
        if (binders == null || binders.isEmpty()) return;

        ongoingMeets.clear();
        projectMeets.clear();

        for (UserBinder binder : binders) {
            if (binder.isMeetStarted()) {
                ongoingMeets.add(binder);
            }

            if (binder.isPlainBoard()) {
                projectMeets.add(binder);
            }
        }

        refreshOngoingAndProjectMeets();
    }

    /**
     * Sorts the given list in place with relationComparator, turning each present board's cache
     * flag on for the span of the sort; refreshRelations and rebuildItems both call it.
     */
    private void showChannelsRemoved(List<MemberItem> relations) {
        for (MemberItem item : relations) {
            EntityBase binder = item.getBinder();
            if (binder != null) {
                binder.setCacheEnabled(true);
            }
        }

        Collections.sort(relations, relationComparator);

        for (MemberItem item : relations) {
            EntityBase binder = item.getBinder();
            if (binder != null) {
                binder.setCacheEnabled(false);
            }
        }
    }

    /**
     * Builds one item per relation with its matched board, and counts boards without a relation
     * separately (never shown). It then sorts and keeps the first three. Example: five relations
     * and two unmatched boards give cnt = 5 - 3 + 2 = 4, and msgCount sums the unread counts of
     * the fourth and fifth relations' boards.
     */
    private void refreshRelations() {
        Log.i(TAG, "handleRelationDataChange");
        if (relations == null) {
            relations = new ArrayList<>();
        }
        relations.clear();

        if (relationRepo == null) {
            return;
        }

        List<MemberItem> tmpRelations = new ArrayList<>();

        List<UserRelation> binders = relationRepo.getBinders();
        // Copied so that the removals below leave the cache's own collection untouched.
        List<UserBinder> allMeetRooms = new ArrayList<>(relationMapper.getBoards());
        if (binders != null) {
            for (UserRelation binder : binders) {
                MemberItem p = new MemberItem();
                p.setChat(binder);

                UserBinder mappedBinder = relationMapper.findBoardForRelation(binder);
                if (mappedBinder != null) {
                    p.setBinder(mappedBinder);

                    // After the loop, only boards that no relation maps to remain in allMeetRooms.
                    allMeetRooms.remove(mappedBinder);
                }
                relations.add(p);
            }

            for (UserBinder meetRoom : allMeetRooms) {
                // Inactive unmatched boards are left out of the hidden count when the feature
                // config hides inactive relation chats.
                if (FeatureConfig.isInactiveRelationChatHidden() && meetRoom.isInactive()) {
                    continue;
                }

                MemberItem membership = new MemberItem();
                membership.setBinder(meetRoom);

                tmpRelations.add(membership);
            }
        }

        showChannelsRemoved(relations);
        int cnt = 0;
        int msgCount = 0;
        // With three or fewer relations nothing is trimmed, so the hidden count is just the
        // unmatched boards and msgCount stays 0.
        if (relations.size() <= 3) {
            cnt = tmpRelations.size();
        } else {
            // Starts at index 3: only relations beyond the three shown add to the unread sum, and
            // items without a board add nothing.
            for (int i = 3; i < relations.size(); i++) {
                UserBinder binder = relations.get(i).getBinder();
                if (binder != null) {
                    msgCount += binder.getUnreadFeedCount();
                }
            }
            cnt = relations.size() - 3 + tmpRelations.size();

            // relations now becomes a copy of the first three items of the sorted list. The next
            // refresh clears and refills that copy.
            relations = new ArrayList<>(relations.subList(0, 3));
        }

        if (view != null) {
            view.showItemsPage(relations, cnt, msgCount);
        }

        // query presence
        queryPresence();
    }

    @Override
    public void refresh() {
        if (processingTracker != null) {
            processingTracker.retryPending();
        }
    }

    /**
     * Requires initialize to have set binderRepo. The items are copied into a new list before the
     * summary is built from them.
     */
    public void refreshBinderList() {
        List<BoardTransaction> items = binderRepo.getItems();
        List<BoardTransaction> transactions = new ArrayList<>();
        transactions.addAll(items);
        DashboardSummary summary = TransactionUtils.buildTaskSummary(transactions);

        if (view != null) {
            view.showDashboard(summary);
        }
    }

    @Override
    public void onInviteesLoaded(List<UserBinder> invitees) {
        Log.i(TAG, "onMeetsCreated: " + invitees);
        if (view != null) {
            // filterInstantMeets removes instant meets from the listener's own list before it is
            // shown.
            view.showSharedBinders(filterInstantMeets(invitees));
        }
    }

    @Override
    public void onInviteesUpdated2(List<UserBinder> invitees) {
        Log.i(TAG, "onMeetsDeleted: " + invitees);
        if (view != null) {
            view.showPendingBinders(invitees);
        }
    }

    /**
     * Splits the given list. Ended recurring meets are removed from it and shown as pending, and
     * whatever is left is shown as archived. Example: three invitees with one ended recurring meet
     * show one pending and two archived. The view is not called for an empty part.
     */
    @Override
    public void onInviteesRemoved(List<UserBinder> invitees) {
        Log.i(TAG, "onMeetsUpdated: " + invitees);
        if (view != null) {
            List<UserBinder> recurringMeetList = new ArrayList<>();
            if (invitees != null) {
                for (Iterator<UserBinder> it = invitees.iterator(); it.hasNext(); ) {
                    UserBinder meet = it.next();
                    if (meet.isMeetEnded() && meet.isRecurringMeet()) {
                        recurringMeetList.add(meet);
                        it.remove();
                    }
                }
            }
            if (recurringMeetList.size() > 0) {
                view.showPendingBinders(recurringMeetList);
            }
            if (invitees != null && invitees.size() > 0) {
                view.showArchivedBinders(invitees);
            }
        }
    }

    /**
     * Unregisters every listener this presenter added. meetListLoader, meetScheduler,
     * connectionMonitor, quickLinkLoader and chatController are also nulled, so a later attachView
     * skips them, while the session-owned objects keep their references.
     */
    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");

        if (meetListLoader != null) {
            meetListLoader.cleanup();
            meetListLoader = null;
        }

        if (meetScheduler != null) {
            meetScheduler.cleanup();
            meetScheduler = null;
        }

        if (connectionMonitor != null) {
            connectionMonitor.removeConnectionStateListener();
            connectionMonitor = null;
        }

        if (presenceManager != null) {
            presenceManager.removePresenceStatusListener(this);
        }

        if (binderRepo != null) {
            binderRepo.removeListener(this);
        }

        if (processingTracker != null) {
            processingTracker.removeListener(this);
        }

        if (relationRepo != null) {
            relationRepo.removeBinderListener(relationListener);
        }

        if (quickLinkLoader != null) {
            quickLinkLoader.cleanup();
            quickLinkLoader = null;
        }

        if (feedList != null) {
            feedList.cleanup();
        }

        SessionManager.getInstance().getTimelineStore().removeListener(meetListener);
        MyProfileInteractorImpl.getInstance().removeBinderListener(this);
        SessionManager.getInstance().getSessionCallback().removeChangeListener(this);

        // QuickLinkListener was registered under both interfaces in initialize, so both removals
        // are needed.
        SessionManager.getInstance().getSubscriptionBoardList().removeListener((ListListener) quickLinkListener);
        SessionManager.getInstance().getSubscriptionBoardList().removeFeedListener((SubscriptionBoardList.FeedListener) quickLinkListener);

        // The same holds for feedListener on the general feed cache: one removal per interface it
        // was added under.
        SessionManager.getInstance().getGeneralFeedCache().removeListener((ListListener) feedListener);
        SessionManager.getInstance().getGeneralFeedCache().removeListener((GeneralFeedCache.FeedListener) feedListener);

        SessionManager.getInstance().getTaskStore().removeListener(meetStatusListener);

        if (relationMapper != null) {
            relationMapper.removeBoardListener(this);
        }
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }
    }

    /**
     * Removes deleted boards from the meet and project lists and refreshes whichever kind appeared
     * in the input, even if the board was not in the list. The team list is also rebuilt when it
     * exists.
     */
    @Override
    public void onInviteesRemoved2(List<UserBinder> invitees) {
        Log.i(TAG, "onUserBindersDeleted: " + invitees);
        boolean updateMeets = false;
        boolean updateProjects = false;
        for (UserBinder binder : invitees) {
            if (binder.isMeet()) {
                ongoingMeets.remove(binder);
                updateMeets = true;
            }

            if (binder.isPlainBoard()) {
                projectMeets.remove(binder);
                updateProjects = true;
            }
        }

        if (updateMeets) {
            refreshOngoingMeets();
        }

        if (updateProjects) {
            refreshProjectMeets();
        }

        if (items != null) {
            rebuildItems();
        }
    }

    /**
     * Adds started meets and plain boards without a contains check, so a board that is already
     * held gets a second entry.
     */
    @Override
    public void onInviteesLoaded2(List<UserBinder> invitees) {
        Log.i(TAG, "onUserBindersCreated: " + invitees);
        boolean updateMeets = false;
        boolean updateProjects = false;
        for (UserBinder binder : invitees) {

            if (binder.isMeetStarted()) {
                ongoingMeets.add(binder);
                updateMeets = true;
            }

            if (binder.isPlainBoard()) {
                projectMeets.add(binder);
                updateProjects = true;
            }
        }

        if (updateMeets) {
            refreshOngoingMeets();
        }

        if (updateProjects) {
            refreshProjectMeets();
        }

        if (items != null) {
            rebuildItems();
        }
    }

    /**
     * Reconciles membership. A meet that stopped is removed from ongoingMeets, and one that
     * started is added. Plain boards are added if absent but never removed here. Any relation
     * board triggers a relation refresh.
     */
    @Override
    public void onInviteesUpdated(List<UserBinder> invitees) {
        Log.i(TAG, "onUserBindersUpdated: " + invitees);
        boolean updateMeets = false;
        boolean updateRelations = false;
        boolean updateProjects = false;
        for (UserBinder binder : invitees) {
            if (binder.isMeet()) {
                if (ongoingMeets.contains(binder)) {
                    if (!binder.isMeetStarted()) {
                        ongoingMeets.remove(binder);
                    }
                } else if (binder.isMeetStarted()) {
                    ongoingMeets.add(binder);
                }
                updateMeets = true;
            }

            if (binder.isRelation()) {
                updateRelations = true;
            }

            if (binder.isPlainBoard()) {
                if (!projectMeets.contains(binder)) {
                    projectMeets.add(binder);
                }
                updateProjects = true;
            }
        }

        if (updateMeets) {
            refreshOngoingMeets();
        }

        if (updateRelations) {
            refreshRelations();
        }

        if (updateProjects) {
            refreshProjectMeets();
        }

        if (items != null) {
            rebuildItems();
        }
    }

    /**
     * On an account feature change, it notifies the SDK's simple listener, reloads the app config,
     * and only then refetches quick links, so the fetch runs after the reload.
     */
    @Override
    public void onChanged() {
        MEPClientInternal.SimpleListener simpleListener = MEPClientInternal.getSimpleListener();
        if (simpleListener != null) {
            simpleListener.onTriggered();
        }

        AppConfig.reload();

        loadQuickLinks();
    }

    /**
     * The first run happens immediately (delay 0), then every 300000 ms; each tick posts to
     * uiHandler, so refreshMeetList runs on that handler's thread.
     */
    @Override
    public void onDashboardCreated() {
        Log.i(TAG, "startTimer");
        if (refreshTimer == null) {
            long delay = 0; //milliseconds
            long intervalPeriod = 5 * 60 * 1000; // 5 minutes.
            refreshTimer = new Timer();
            // schedules the task to be run in an interval
            refreshTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshMeetList();
                        }
                    });
                }

            }, delay, intervalPeriod);
        }
    }

    /**
     * Precondition: onDashboardCreated must have started the timer, since refreshTimer is used
     * without a null check. Nulling it lets a later onDashboardCreated start a new one.
     */
    @Override
    public void onDataLoaded() {
        Log.i(TAG, "stopTimer");
        refreshTimer.cancel();
        refreshTimer.purge();
        refreshTimer = null;
    }

    /**
     * A meet that has already started is joined through onBinderAdded. An unstarted one is started
     * as scheduled unless another meet is in progress. Null or non-meet input only logs.
     */
    @Override
    public void startMeet(UserBinder binder) {
        if (binder != null && binder.isMeet()) {
            if (binder.isMeetStarted()) {
                onBinderAdded(binder);
            } else {
                if (LiveMeetManager.isMeetInProgress()) {
                    Log.w(TAG, "startScheduledMeet(), meet already started!");
                    return;
                }

                // The peer is looked up only for the log line below.
                BoardMember peer = ConversationUtils.findOtherMember(binder);
                Log.i(TAG, "startScheduledMeet: peer={}", peer);

                startMeetNow(binder);
            }
        } else {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }
    }

    @Override
    public void onBinderReady() {

    }

    @Override
    public void onBinderClosed() {

    }

    @Override
    public void onBinderRefreshed() {

    }

    @Override
    public void onBinderUpdated(Binder2 binder) {
    }

    @Override
    public void onBinderLoaded() {
    }

    @Override
    public void onBinderDeleted() {
    }

    /**
     * Shows progress, then joins the board's audio call. On success the session is stored in
     * CallSessionHolder before the view is told, and progress is hidden in both outcomes.
     */
    @Override
    public void startCall(UserBinder binder) {
        if (view != null) {
            view.showProgress();
        }
        MeetImpl meet = new MeetImpl(binder);
        LiveMeetManager.getInstance().joinAudioCall(meet, new ApiCallback<CallSession>() {

            @Override
            public void onCompleted(CallSession callSession) {
                Log.i(TAG, "joinAudioCall: completed");
                CallSessionHolder.getInstance().setSession(callSession);

                if (view != null) {
                    view.hideProgress();
                    view.onBinderRemoved(binder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMessage);

                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Joins by the board's meet session key. Another meet in progress or an empty key returns
     * before showProgress, so no progress indicator is left showing.
     */
    @Override
    public void onBinderAdded(UserBinder room) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d(TAG, "joinMeet meetId" + room.getMeetSessionKey());

        if (TextUtils.isEmpty(room.getMeetSessionKey())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInstance().joinMeetById(room.getMeetSessionKey(), new LiveMeetManager.MeetStartCallback() {

            @Override
            public void onMeetJoined(String jsonStr) {
                if (view != null) {
                    view.onMeetStarted(jsonStr);
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onWaitingStateChanged(LiveMeetManager.MeetWaitingState waitingState) {
            }
        }, null);
    }

    /**
     * Once the team list exists, every presence update goes to onTeamPresenceUpdated. Otherwise
     * the status is stored, via setMaxAvatarSize, on the matching relation users, and the view is
     * refreshed only if at least one user matched.
     */
    @Override
    public void onPresenceStatusChanged(Collection<PresenceData> presenceData) {
        if (items != null) {
            onTeamPresenceUpdated(presenceData);
            return;
        }
        if (presenceData == null || presenceData.isEmpty()) {
            Log.e(TAG, "onPresentitiesUpdated data is null or empty");
            return;
        }

        if (relations == null) return;

        Log.i(TAG, "PresenceData: " + presenceData);

        List<User2> users = new ArrayList<>();
        for (MemberItem item : relations) {
            User2 user = item.getChat();
            if (user != null) {
                users.add(user);
            }
        }

        boolean updateUsers = false;
        for (PresenceData p : presenceData) {
            for (Iterator<User2> it = users.iterator(); it.hasNext(); ) {
                User2 user = it.next();
                // Users without a non-empty id are skipped and never matched.
                if (user == null || user.getUserId() == null || TextUtils.isEmpty(user.getUserId())) {
                    Log.e(TAG, "onPresentitiesUpdated user is null or userId is null");
                    continue;
                }

                if (p.userId.equals(user.getUserId())) {
                    user.setMaxAvatarSize(p.status);
                    // A matched user leaves the candidate list, so with two presence entries for
                    // the same user only the first entry's status is applied.
                    it.remove();
                    updateUsers = true;
                }
            }
        }

        if (updateUsers && view != null) {
            Log.i(TAG, "updateRelationData");
            view.showEmptyState();
        }
    }

    @Override
    public void onItemsCreated(Collection<BoardTransaction> collection) {
        // Creation, update and deletion all rebuild the summary from the full transaction list
        // rather than from the changed items.
        refreshBinderList();

    }

    @Override
    public void onItemsUpdated(Collection<BoardTransaction> collection) {
        refreshBinderList();

    }

    @Override
    public void onItemsDeleted(Collection<BoardTransaction> collection) {
        refreshBinderList();
    }

    /**
     * Must run before attachView(DashboardView), which uses binderRepo without a null check. It
     * creates the loaders and registers store listeners; here presenceManager comes from
     * getConnectionHandler, while bindModel takes it from getPresenceManager.
     */
    @Override
    public void initialize(Void initialData) {
        Log.i(TAG, "initialize");
        meetListLoader = new UserBoardRepository();
        meetListLoader.addListener(this);

        presenceManager = SessionManager.getInstance().getConnectionHandler();

        meetScheduler = new MeetManager();
        meetScheduler.addListener(this);

        connectionMonitor = new ConnectionStatusHelper();

        binderRepo = SessionManager.getInstance().getSyncTracker();
        processingTracker = TransactionActionProcessor.getInstance();

        relationRepo = SessionManager.getInstance().getContactManager();
        relationRepo.addBinderListener(relationListener);

        relationMapper = SessionManager.getInstance().getBoardRelationCache();

        quickLinkLoader = new RelationManager();

        quickLinkLoader.setSdkListener(SdkHolder.getSdk(), null);

        feedList = new AcdChannelRepo();
        feedList.setOnChangedListener(feedRepoListener);

        SessionManager.getInstance().getTimelineStore().addListener(meetListener);

        quickLinkListener = new QuickLinkListener();
        // The same object is registered under both of its interfaces; cleanup removes both
        // registrations.
        SessionManager.getInstance().getSubscriptionBoardList().addListener((ListListener) quickLinkListener);
        SessionManager.getInstance().getSubscriptionBoardList().addFeedListener((SubscriptionBoardList.FeedListener) quickLinkListener);

        feedListener = new FeedListener();
        SessionManager.getInstance().getGeneralFeedCache().addListener((ListListener) feedListener);
        SessionManager.getInstance().getGeneralFeedCache().addListener((GeneralFeedCache.FeedListener) feedListener);
    }

    @Override
    public void onBinderSynced() {
        if (view != null) {
            view.showLoadingIndicator();
        }
    }

    @Override
    public void detachView() {
        // Only the views are dropped; listeners stay registered, and their null checks keep them
        // from drawing until a view is attached again.
        view = null;
        teamView = null;
    }

    @Override
    public void onProcessResult(final int total, final int processed, final int failed) {
        Log.d(TAG, "onProcessResult");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.updateCounts(total, processed, failed);
                }
            }
        });

    }

    /**
     * Runs the first dashboard loads in order: relations, invitees, connection state with the
     * profile, session and presence listeners, transactions, processing counts, feeds, quick
     * links, feed linking, then service-request tasks. The profile, session and presence listeners
     * are added only when connectionMonitor exists.
     */
    @Override
    public void attachView(DashboardView view) {
        Log.i(TAG, "onViewCreate");
        this.view = view;

        refreshRelations();

        if (meetListLoader != null) {
            meetListLoader.loadInvitees(false, new Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> invitees) {
                    List<UserBinder> userBinders = new ArrayList<UserBinder>(invitees);
                    // Loaded invitees replace both meet lists through showChannelsAdded.
                    showChannelsAdded(userBinders);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }

        if (meetScheduler != null) {
            meetScheduler.loadInvitees(new Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> internalInvitees) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }

        if (connectionMonitor != null) {
            connectionMonitor.addConnectionStateListener(new Callback<Integer>() {
                @Override
                public void onCompleted(Integer status) {
                    Log.i(TAG, "Connection status changed to {}", status);
                    if (DashboardPresenterImpl.this.view != null) {
                        DashboardPresenterImpl.this.view.showBadgeCount(status);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "Connection status errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });

            MyProfileInteractorImpl.getInstance().addBinderListener(this);
            SessionManager.getInstance().getSessionCallback().addChangeListener(this);

            if (presenceManager != null) {
                presenceManager.addPresenceStatusListener(this);
            }
        }

        // The listener is added before the first summary is built, so later transaction changes
        // reach refreshBinderList through onItemsCreated, onItemsUpdated and onItemsDeleted.
        binderRepo.addListener(this);
        refreshBinderList();

        if (processingTracker != null) {
            processingTracker.addListener(this);
        }

        updateProcessingInfo();

        loadFeedData();

        loadQuickLinks();

        bindMeetsToFeeds();

        if (SessionManager.getInstance().getBinderStore().getCurrentGroup().isServiceRequestEnabled()) {
            SessionManager.getInstance().getTaskStore().addListener(meetStatusListener);

            loadUserMeets();
        }
    }

    /**
     * Hides the loading indicator, then starts the scheduled meet; progress is hidden on both
     * success and failure.
     */
    private void startMeetNow(UserBinder binder) {
        if (view != null) {
            view.hideLoading();
        }

        LiveMeetManager.getInstance().startScheduledMeet(binder, null, new LiveMeetManager.MeetCreateCallback() {

            @Override
            public void onMeetStarted(String s) {
                if (view != null) {
                    view.onMeetStarted(s);
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetStartFailed(int i, String s) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        }, null);
    }

    /**
     * Listener on the general feed cache, registered under both of its interfaces. New boards each
     * trigger a separate feed load whose result is shown as pinned feeds. Feed batches are
     * converted into feed data before reaching the view.
     */
    private class FeedListener implements ListListener<UserBinder>, GeneralFeedCache.FeedListener {
        @Override
        public void onFeedsRemoved(List<Feed> feeds) {
            if (view != null) {
                view.onFeedsRemoved(feeds);
            }
        }

        @Override
        public void onItemsCreated(Collection<UserBinder> collection) {
            if (collection != null) {
                for (UserBinder binder : collection) {
                    GeneralFeedsUtil.loadBinderFeeds(binder, new Callback<List<GeneralFeedData>>() {
                        @Override
                        public void onCompleted(List<GeneralFeedData> result) {
                            if (view != null) {
                                view.showPinnedFeeds(result);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
                }
            }

        }

        // the cache reports feeds that a board's repository updated
        @Override
        public void onFeedsAdded(List<Feed> feeds) {
            if (feeds != null) {
                List<GeneralFeedData> dataList = new ArrayList<GeneralFeedData>();
                for (Feed feed : feeds) {
                    // One feed may yield several entries, and a null or empty result contributes
                    // nothing. A non-null batch that converts to nothing still sends an empty list
                    // to the view.
                    List<GeneralFeedData> feedsBulk = GeneralFeedsUtil.toFeedData(feed);
                    if (feedsBulk != null && !feedsBulk.isEmpty()) {
                        dataList.addAll(feedsBulk);
                    }
                }

                if (view != null) {
                    view.showFeedsUpdate(dataList);
                }
            }
        }

        // the cache reports feeds that a board's repository added
        @Override
        public void onFeedsUpdated(List<Feed> feeds) {
            if (feeds != null) {
                List<GeneralFeedData> dataList = new ArrayList<GeneralFeedData>();
                for (Feed feed : feeds) {
                    List<GeneralFeedData> feedsBulk = GeneralFeedsUtil.toFeedData(feed);
                    if (feedsBulk != null && !feedsBulk.isEmpty()) {
                        dataList.addAll(feedsBulk);
                    }
                }

                if (view != null) {
                    view.showPinnedFeeds(dataList);
                }
            }
        }

        @Override
        public void onItemsUpdated(Collection<UserBinder> collection) {

        }

        @Override
        public void onItemsDeleted(Collection<UserBinder> collection) {
            if (view != null) {
                view.onItemsCreated(collection);
            }
        }
    }

    /**
     * Listener on the subscription board list, registered under both of its interfaces. New boards
     * each trigger a separate quick-link fetch. Feed batches are parsed into quick links, and only
     * the update path strips non-Android links.
     */
    private class QuickLinkListener implements ListListener<UserBinder>, SubscriptionBoardList.FeedListener {
        @Override
        public void onFeedsAdded(List<Feed> feeds) {
            if (view != null) {
                view.showWorkspaces(feeds);
            }
        }

        @Override
        public void onItemsCreated(Collection<UserBinder> collection) {
            if (collection != null) {
                for (UserBinder binder : collection) {
                    QuickLinkUtils.fetchQuickLinksForBinder(binder, new Callback<List<QuickLinkData>>() {
                        @Override
                        public void onCompleted(List<QuickLinkData> result) {
                            if (view != null) {
                                view.showQuickLinks(result);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
                }
            }
        }

        @Override
        public void onFeedsRemoved(List<Feed> feeds) {
            if (feeds != null) {
                List<QuickLinkData> dataList = new ArrayList<QuickLinkData>();
                for (Feed feed : feeds) {
                    List<QuickLinkData> updatedQuickLinks = QuickLinkUtils.parseQuickLinksFromFeed(feed);
                    if (updatedQuickLinks != null && !updatedQuickLinks.isEmpty()) {
                        dataList.addAll(updatedQuickLinks);
                    }
                }

                if (view != null) {
                    view.showQuickLinksAdded(dataList);
                }
            }
        }

        @Override
        public void onFeedsUpdated(List<Feed> feeds) {
            if (feeds != null) {
                List<QuickLinkData> dataList = new ArrayList<QuickLinkData>();
                for (Feed feed : feeds) {
                    List<QuickLinkData> updatedQuickLinks = QuickLinkUtils.parseQuickLinksFromFeed(feed);
                    // Filtering happens before the emptiness check, so a feed whose links are all
                    // non-Android contributes nothing.
                    QuickLinkUtils.removeNonAndroidQuickLinks(updatedQuickLinks);
                    if (updatedQuickLinks != null && !updatedQuickLinks.isEmpty()) {
                        dataList.addAll(updatedQuickLinks);
                    }
                }

                if (view != null) {
                    view.showQuickLinks(dataList);
                }
            }
        }

        @Override
        public void onItemsUpdated(Collection<UserBinder> collection) {

        }

        @Override
        public void onItemsDeleted(Collection<UserBinder> collection) {
            if (view != null) {
                view.onBindersAdded(collection);
            }
        }
    }

    /**
     * Routes relation changes to the team list once it exists, otherwise to the trimmed dashboard
     * relations.
     */
    private void refreshMemberLists() {
        if (items != null) {
            rebuildItems();
        } else {
            refreshRelations();
        }
    }

    /**
     * Builds the same items as refreshRelations, but boards without a relation are appended as
     * board-only items instead of only being counted. The whole list is kept untrimmed, sorted,
     * shown to the team view, and then used for the presence query.
     */
    private void rebuildItems() {
        Log.i(TAG, "handleRelationDataChange");
        if (items == null) {
            items = new ArrayList<MemberItem>();
        }
        items.clear();
        if (relationRepo == null)
            return;
        List<UserRelation> relations = relationRepo.getBinders();
        List<UserBinder> boards = new ArrayList<UserBinder>(relationMapper.getBoards());
        if (relations != null) {
            for (UserRelation relation : relations) {
                MemberItem item = new MemberItem();
                item.setChat(relation);
                UserBinder board = relationMapper.findBoardForRelation(relation);
                if (board != null) {
                    item.setBinder(board);
                    boards.remove(board);
                }
                items.add(item);
            }

            for (UserBinder board : boards) {
                // skip inactive chats when the feature config hides them
                if (FeatureConfig.isInactiveRelationChatHidden() && board.isInactive()) {
                    continue;
                }

                // binder only, no relation
                MemberItem item = new MemberItem();
                item.setBinder(board);
                items.add(item);
            }
        }

        // The sort interleaves board-only items with relation items by inactive status and
        // activity time.
        showChannelsRemoved(items);

        if (teamView != null) {
            teamView.showMembers(items);
        }
        queryPresenceStatus();
    }

    /**
     * Board-only items add a null entry to the query list, since their chat is null.
     */
    private void queryPresenceStatus() {
        if (items == null) {
            return;
        }

        List<User2> users = new ArrayList<User2>();
        for (MemberItem item : items) {
            users.add(item.getChat());
        }

        presenceManager.queryPresence(users, new Callback<Void>() {

            @Override
            public void onCompleted(Void arg0) {
                Log.d(TAG, "query presence status successfully.");
                if (teamView != null) {
                    teamView.refreshMembers();
                }
            }

            @Override
            public void onError(int arg0, String arg1) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", arg0, arg1);
            }
        });

    }

    /**
     * Switches the presenter into team-list mode by creating items. It also wires the presence
     * manager, the contact repository and the board cache, whose board changes then arrive through
     * the BinderListener callbacks.
     */
    @Override
    public void bindModel(Void v) {
        // The team list is kept from here on; the presence listener is added in attachView.
        items = new ArrayList<MemberItem>();
        presenceManager = SessionManager.getInstance().getPresenceManager();
        relationRepo = SessionManager.getInstance().getContactManager();
        relationRepo.addBinderListener(relationListener);
        // get BinderManager instance
        relationMapper = SessionManager.getInstance().getBoardRelationCache();
        relationMapper.addBoardListener(this);
        quickLinkLoader = new RelationManager();
        quickLinkLoader.setSdkListener(SdkHolder.getSdk(), null);
    }

    @Override
    public void attachView(TeamView view) {
        // The list is rebuilt before the presence listener is added, so presence updates that
        // arrive afterwards find items filled.
        this.teamView = view;
        rebuildItems();
        if (presenceManager != null) {
            presenceManager.addPresenceStatusListener(this);
        }
    }

    /**
     * Same matching as the dashboard path, but over all team items and without the empty-id check.
     * The team view is refreshed even when no user matched.
     */
    private void onTeamPresenceUpdated(Collection<PresenceData> data) {
        Log.i(TAG, "PresenceData: " + data);
        if (data == null || data.isEmpty()) {
            Log.e(TAG, "onPresentitiesUpdated data is null or empty");
            return;
        }

        List<User2> users = new ArrayList<User2>();
        for (MemberItem item : items) {
            UserRelation relation = item.getChat();
            if (relation != null) {
                users.add(relation);
            }
        }

        for (PresenceData pd : data) {
            Iterator<User2> iter = users.iterator();
            while (iter.hasNext()) {
                User2 user = iter.next();
                if (pd.userId.equals(user.getUserId())) {
                    user.setMaxAvatarSize(pd.status);
                    iter.remove();
                }
            }
        }
        if (teamView != null) {
            teamView.refreshMembers();
        }
    }

    static {
        TAG = "k";
    }
}

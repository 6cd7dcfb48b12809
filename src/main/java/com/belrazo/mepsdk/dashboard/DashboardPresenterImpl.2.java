package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.EntityService;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.core.service.PresenceManager.PresenceData;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.core.BoardRelationCache;
import com.belrazo.core.ContactManager;
import com.belrazo.core.ListListener;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter for the member list. Every relation, board or invitee change rebuilds the full list,
 * then re-sorts it, pushes it to the view and re-queries presence.
 */
public class DashboardPresenterImpl implements TeamPresenter, InviteeRepository.InviteeListener, com.belrazo.core.PresenceManager.PresenceStatusListener {
    private static final String TAG = "y";

    // the contact manager
    private ContactManager relationDataSource;

    private TeamView view;

    private final ListListener<UserRelation> relationListener = new ListListener<UserRelation>() {

        @Override
        public void onItemsCreated(Collection<UserRelation> relations) {
            rebuildItems();
        }

        @Override
        public void onItemsUpdated(Collection<UserRelation> relations) {
            rebuildItems();
        }

        @Override
        public void onItemsDeleted(Collection<UserRelation> relations) {
            rebuildItems();
        }
    };

    private BoardRelationCache binderManager;

    private RelationManager binderService;
    private EntityService chatController;

    private com.belrazo.core.PresenceManager presenceManager;

    /**
     * Clears and refills the same list instance, so a view that holds this list sees the new
     * contents. The list is left empty when no contact manager has been set yet.
     */
    private void rebuildItems() {
        Log.i(TAG, "handleRelationDataChange");
        if (items == null) {
            items = new ArrayList<MemberItem>();
        }
        items.clear();
        if (relationDataSource == null)
            return;
        List<UserRelation> relations = relationDataSource.getBinders();
        // A copy is taken so that matched boards can be removed from it without changing the
        // cache's own list. Whatever is left after the loop is a board with no relation.
        List<UserBinder> boards = new ArrayList<UserBinder>(binderManager.getBoards());
        if (relations != null) {
            for (UserRelation relation : relations) {
                MemberItem item = new MemberItem();
                item.setChat(relation);
                UserBinder board = binderManager.findBoardForRelation(relation);
                if (board != null) {
                    item.setBinder(board);
                    boards.remove(board);
                }
                items.add(item);
            }

            // This runs only when relations is not null. With a null relation list, even boards
            // without a relation are not added.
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

        sortItems(items);

        if (view != null) {
            view.showMembers(items);
        }
        // Presence is queried after every rebuild. The view is refreshed only when the query
        // completes.
        queryPresenceStatus();
    }

    private void queryPresenceStatus() {
        if (items == null) {
            return;
        }

        List<User2> users = new ArrayList<User2>();
        for (MemberItem item : items) {
            // getChat() may be null for items that hold only a board, so the list passed to
            // queryPresence can contain nulls.
            users.add(item.getChat());
        }

        presenceManager.queryPresence(users, new Callback<Void>() {

            @Override
            public void onCompleted(Void arg0) {
                Log.d(TAG, "query presence status successfully.");
                if (view != null) {
                    view.refreshMembers();
                }
            }

            @Override
            public void onError(int arg0, String arg1) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", Integer.valueOf(arg0), arg1);
            }
        });

    }

    /**
     * Sort order: active items before inactive ones. Then, when both items have a relation, by
     * ascending order number. Then by newest activity time first. For example, times 500 and 900
     * put the 900 item first.
     */
    private final Comparator<MemberItem> itemComparator = new Comparator<MemberItem>() {
        // return negative, the left goes first, otherwise goes last.
        // return 0, equal
        // return positive the left goes last, otherwise goes first.
        @Override
        public int compare(MemberItem item1, MemberItem item2) {
            UserBinder b1 = item1.getBinder();
            UserBinder b2 = item2.getBinder();

            // inactive item comes last
            boolean ia1 = b1 != null ? b1.isInactive() : false;
            boolean ia2 = b2 != null ? b2.isInactive() : false;
            if (ia1 && !ia2) {
                return 1;
            }
            if (!ia1 && ia2) {
                return -1;
            }

            UserRelation r1 = item1.getChat();
            if (r1 != null) {
                UserRelation r2 = item2.getChat();
                if (r2 != null) {
                    int o1 = r1.getOrderNumber();
                    int o2 = r2.getOrderNumber();
                    if (o1 != o2) {
                        // An item without a relation skips this step and falls through to time
                        // ordering.
                        return o1 > o2 ? 1 : -1;
                    }
                }
            }

            long t1 = getSortTime(item1);
            long t2 = getSortTime(item2);
            if (t1 < t2) {
                return 1;
            } else if (t1 > t2) {
                return -1;
            } else {
                return 0;
            }
        }

        // A board's last activity time takes precedence over the relation's updated time. An item
        // with neither sorts as time 0, which places it after anything with a positive time.
        public long getSortTime(MemberItem item) {
            UserBinder binder = item.getBinder();
            UserRelation relation = item.getChat();
            if (binder != null) {
                return ConversationUtils.getLastActivityTime(binder);
            } else if (relation != null) {
                return relation.getUpdatedTime();
            }
            return 0;
        }
    };

    /**
     * Caching is switched on only for the duration of the sort, because the comparator reads each
     * board's inactive flag and activity time many times.
     */
    private void sortItems(List<MemberItem> items) {
        // enable cache while sorting
        for (MemberItem item : items) {
            EntityBase entity = item.getBinder();
            if (entity != null) {
                entity.setCacheEnabled(true);
            }
        }
        Collections.sort(items, itemComparator);

        // disable cache after sorting
        for (MemberItem item : items) {
            EntityBase entity = item.getBinder();
            if (entity != null) {
                entity.setCacheEnabled(false);
            }
        }
    }

    private List<MemberItem> items;

    @Override
    public void start(Void v) {
        // The presence listener is not registered here; it is added in attachView.
        presenceManager = SessionManager.getInstance().getConnectionHandler();
        relationDataSource = SessionManager.getInstance().getContactManager();
        relationDataSource.addBinderListener(relationListener);
        // get BinderManager instance
        binderManager = SessionManager.getInstance().getContactFilter();
        // Registers this presenter itself as the board listener, so the invitee callbacks below
        // drive rebuilds.
        binderManager.addBoardListener(this);
        binderService = new RelationManager();
        binderService.setSdkListener(SdkHolder.getSdk(), null);
    }

    @Override
    public void cleanup() {
        if (relationDataSource != null) {
            relationDataSource.removeBinderListener(relationListener);
        }
        if (binderManager != null) {
            binderManager.removeBoardListener(this);
        }
        if (presenceManager != null) {
            presenceManager.removePresenceStatusListener(this);
        }
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }
        if (binderService != null) {
            binderService.cleanup();
            binderService = null;
        }
    }

    @Override
    public void onInviteesLoaded2(List<UserBinder> userBinders) {
        Log.i(TAG, "onUserBindersUpdated: " + userBinders);
        rebuildItems();
    }

    @Override
    public void onInviteesRemoved2(List<UserBinder> userBinders) {
        Log.i(TAG, "onUserBindersDeleted: " + userBinders);
        rebuildItems();
    }

    @Override
    public void onInviteesUpdated(List<UserBinder> userBinders) {
        Log.i(TAG, "onUserBindersCreated: " + userBinders);
        rebuildItems();
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Attaching rebuilds the list straight away, so a view that is attached again receives current
     * data without waiting for a change event.
     */
    @Override
    public void attachView(TeamView view) {
        this.view = view;
        rebuildItems();
        if (presenceManager != null) {
            presenceManager.addPresenceStatusListener(this);
        }
    }

    @Override
    public void onPresenceUpdated(Collection<PresenceData> data) {
        Log.i(TAG, "PresenceData: " + data);
        // An empty update is ignored and the view is not refreshed.
        if (data == null || data.isEmpty()) {
            Log.e(TAG, "onPresentitiesUpdated data is null or empty");
            return;
        }

        if (items == null) {
            return;
        }

        List<User2> users = new ArrayList<User2>();
        for (MemberItem item : items) {
            UserRelation relation = item.getChat();
            if (relation != null) {
                users.add(relation);
            }
        }

        // Each user is matched at most once. Once matched, it is removed so that later presence
        // entries skip it. Only items that have a relation are considered.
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
        if (view != null) {
            view.refreshMembers();
        }
    }
}

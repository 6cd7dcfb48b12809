/*
 * Keeps the client user's subscription_boards, parsing in only boards tagged as generic channels,
 * and serves the general feeds of those boards. For each board it keeps a BinderApi subscription
 * and a BinderRepository2 pager, both keyed by board id. fetchBoardFeeds pages feeds from an
 * existing pager, or subscribes the board so that SubscribeCallback builds the pager once the
 * board reports online and PageCallback answers the caller. Pager change events reach registered
 * FeedListeners through FeedListenerDispatcher, and clearItems tears down every subscription,
 * pager and listener.
 */
package com.belrazo.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.KeyValue2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于缓存全员会话的Feed的存储器,监听subscription_boards的变化,用来获取,添加和移除Feed
 */
public final class GeneralFeedCache extends ListSubscription<UserBinder> {
    private static final String TAG = "e";
    /**
     * Board id to the BinderApi that subscribed it; a repeat subscribe for the same id replaces
     * the entry.
     */
    private Map<String, BinderApi> subscriptions = new HashMap<>();
    /**
     * Earlier subscriptions for a board that was subscribed again; cleaned up in clearItems.
     */
    private final List<BinderApi> displacedSubscriptions = new ArrayList<>();
    /**
     * Board id to its feed pager, filled by SubscribeCallback.onOnlineChanged; whether an entry
     * exists decides if fetchBoardFeeds can load directly or must subscribe first.
     */
    Map<String, BinderRepository2> pagers = new HashMap<>();
    /**
     * Read by FeedListenerDispatcher on every pager event; being a set, registering the same
     * listener twice keeps one entry.
     */
    final Set<FeedListener> listeners2 = new ArraySet<>();

    public GeneralFeedCache(@NonNull BinderSdkApi client) {
        super(client, client.getUserId(), "subscription_boards");
    }

    public void addListener(FeedListener listener) {
        listeners2.add(listener);
    }

    public void removeListener(FeedListener listener) {
        listeners2.remove(listener);
    }

    /**
     * Builds a UserBinder under parentId from each entry's id and keeps it only when its tags mark
     * it a generic channel; other boards are dropped without notice.
     */
    @Override
    protected Collection<UserBinder> parseItems(@NonNull Collection<JsonWrapper> jsonArray) {
        Collection<UserBinder> boards = new ArrayList<>();
        for (final JsonWrapper json : jsonArray) {
            final String id = json.getString("id");
            final UserBinder board = new UserBinder(parentId, id);
            if (isGenericChannel(board)) {
                boards.add(board);
            }
        }
        return boards;
    }

    /**
     * True at the first tag named API_Is_Generic_Channel whose value is exactly "1"; a null tag
     * list, null entries or any other value such as "true" give false.
     */
    private boolean isGenericChannel(UserBinder board) {
        List<KeyValue2> tags = board.getTags();
        if (tags != null) {
            for (KeyValue2 item : tags) {
                if (item != null && "API_Is_Generic_Channel".equals(item.getName()) &&
                        "1".equals(item.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ADD and UPDATE are handled alike: a board already in items (by equals) goes to changed,
     * otherwise it is appended and reported as inserted, so an UPDATE for an unknown board counts
     * as an insert. DELETE removes and reports every matching entry; other operations are ignored.
     * No generic-channel check is made here.
     */
    @Override
    protected void diffItems(@NonNull Collection<JsonWrapper> jsonArray,
                             Collection<UserBinder> inserted,
                             Collection<UserBinder> changed,
                             Collection<UserBinder> removed) {
        for (final JsonWrapper json : jsonArray) {
            final String id = json.getString("id");
            final UserBinder board = new UserBinder(parentId, id);
            final String operation = json.getString("operation");
            if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                if (items.contains(board)) {
                    changed.add(board);
                } else {
                    items.add(board);
                    inserted.add(board);
                }
            } else if ("DELETE".equals(operation)) {
                for (Iterator<UserBinder> iter = items.iterator(); iter.hasNext(); ) {
                    UserBinder removedBoard = iter.next();
                    if (board.equals(removedBoard)) {
                        iter.remove();
                        removed.add(removedBoard);
                    }
                }
            }
        }
    }

    /**
     * Base state is cleared first; then every live and displaced subscription and every pager is
     * cleaned up and forgotten, so a later fetchBoardFeeds subscribes again from scratch.
     * Listeners are dropped too and must register again.
     */
    @Override
    protected void clearItems() {
        super.clearItems();
        for (Map.Entry<String, BinderApi> e : subscriptions.entrySet()) {
            BinderApi api = e.getValue();
            api.cleanup();
        }
        subscriptions.clear();
        for (BinderApi api : displacedSubscriptions) {
            api.cleanup();
        }
        displacedSubscriptions.clear();
        for (Map.Entry<String, BinderRepository2> e : pagers.entrySet()) {
            BinderRepository2 repository = e.getValue();
            repository.cleanup();
        }
        pagers.clear();
        listeners2.clear();
    }

    /**
     * With a pager the first page (offset 0, 30 entries) is loaded and filtered; without one the
     * board is subscribed and the callback is answered later through SubscribeCallback, with the
     * first page once the board reports online or with a subscription error. A null callback is
     * allowed on both paths.
     */
    public void fetchBoardFeeds(@NonNull final UserBinder board, @Nullable final Callback<List<Feed>> callback) {
        final GroupEntity group = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        // A missing current group counts as subscription disabled.
        final boolean channelSubscriptionEnabled = null != group && group.isChannelSubscriptionEnabled();
        if (!channelSubscriptionEnabled) {
            // Channel subscription is not enabled, return empty directly.
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }
            return;
        }

        final BinderRepository2 repository = pagers.get(board.getBoardId());
        if (repository != null) {
            repository.loadBindersPaged(0L, 30, null, new Callback<Collection<Feed>>() {
                @Override
                public void onCompleted(Collection<Feed> feeds) {
                    if (callback != null) {
                        callback.onCompleted(filterGeneralFeeds(feeds));
                    }
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    if (callback != null) {
                        callback.onError(errorCode, errorDescription);
                    }
                }
            });
        } else {
            Binder2 binder = new Binder2();
            binder.setObjectId(board.getBoardId());
            subscribeBoard(binder, callback);
        }
    }

    /**
     * Returns a new list each call, in input order; a null input gives an empty list rather than
     * null.
     */
    List<Feed> filterGeneralFeeds(Collection<Feed> feeds) {
        List<Feed> generelFeeds = new ArrayList<>(3);
        if (feeds != null) {
            for (Feed feed : feeds) {
                if (isGeneralFeed(feed)) {
                    generelFeeds.add(feed);
                }
            }
        }
        return generelFeeds;
    }

    /**
     * The listener is attached before subscribeBinder runs so SubscribeCallback is in place for
     * the subscription's first events.
     */
    private void subscribeBoard(Binder2 binder, @Nullable Callback<List<Feed>> callback) {
        BinderApi api = new BinderServiceImpl();
        api.setBinderListener(new SubscribeCallback(this, binder, callback));
        api.subscribeBinder(binder.getObjectId(), null);
        // An earlier API for the same board is not cleaned up here; it is kept until clearItems.
        BinderApi previous = subscriptions.put(binder.getObjectId(), api);
        if (previous != null) {
            displacedSubscriptions.add(previous);
        }
    }

    /**
     * Fetches every board through fetchBoardFeeds; the latch only counts replies and nothing waits
     * on it. Each reply, success or error, counts down, and the reply reaching zero hands over
     * everything gathered, so errors are only logged and never reach the caller. Example: with
     * three boards where one fails, the caller gets the other two boards' feeds after the third
     * reply.
     */
    public void fetchAllFeeds(@Nullable final Callback<List<Feed>> callback) {
        final GroupEntity group = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        final boolean channelSubscriptionEnabled = null != group && group.isChannelSubscriptionEnabled();
        if (!channelSubscriptionEnabled) {
            // Channel subscription is not enabled, return empty directly.
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }
            return;
        }

        final List<UserBinder> boards = getItems();
        if (boards == null || boards.isEmpty()) {
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }
            return;
        }

        final CountDownLatch latch = new CountDownLatch(boards.size());
        // Each call gathers into its own list, which is handed to the callback.
        final List<Feed> results = new ArrayList<>(3);
        for (final UserBinder board : boards) {
            fetchBoardFeeds(board, new Callback<List<Feed>>() {
                @Override
                public void onCompleted(List<Feed> feeds) {
                    results.addAll(filterGeneralFeeds(feeds));
                    latch.countDown();
                    if (latch.getCount() == 0) {
                        if (callback != null) {
                            callback.onCompleted(results);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    Log.e(TAG, "fetchFeeds: count={}, errorCode={}, message={}",
                            latch.getCount(), errorCode, errorDescription);
                    latch.countDown();
                    if (latch.getCount() == 0) {
                        if (callback != null) {
                            callback.onCompleted(results);
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses the board comment's rich text as JSON and accepts it only when its card object has
     * type "general": {"card":{"type":"general"}} gives true, while a missing card, another type,
     * empty text or unparseable JSON give false.
     */
    private boolean isGeneralFeed(Feed feed) {
        if (feed == null || feed.getBoardComment() == null) {
            return false;
        }
        BinderItem2 feedItem = feed.getBoardComment();
        if (feedItem == null) {
            return false;
        }
        String richText = feedItem.getRichText();
        Log.d(TAG, "isGeneralFeed: richText={}", richText);
        if (TextUtils.isEmpty(richText)) {
            return false;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(richText);
            JSONObject card = object.optJSONObject("card");
            Log.d(TAG, "parseGeneralFeed: card={}", card);
            return card != null && "general".equals(card.optString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Callbacks registered through addListener; FeedListenerDispatcher calls them with each batch
     * of feeds a board pager reports.
     */
    public interface FeedListener {
        void onFeedsAdded(List<Feed> feeds);

        void onFeedsUpdated(List<Feed> feeds);

        void onFeedsRemoved(List<Feed> feeds);
    }
}

/*
 * Tracks the current user's "subscription_boards" and fetches their quick-link feeds. When the
 * current group has channel subscription enabled, fetchBoardFeeds either pages a board's existing
 * pager or subscribes to the board with a new fetcher. That fetcher's BoardFetchCallback builds
 * the pager and stores it in feedPagers once the board goes online. The fetcher and pager maps and
 * the listener set are shared with those helper classes, and clearItems cleans them up and empties
 * them. Every result handed to a caller is reduced to quick links by filterQuickLinks.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.KeyValue2;
import com.belrazo.binder.model.entity.UserBinder;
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

public final class SubscriptionBoardList extends ListSubscription<UserBinder> {
    private static final String TAG = "p";
    /**
     * Live fetcher per board id; a repeated fetch for the same id replaces the entry.
     */
    private Map<String, BinderApi> feedFetchers = new HashMap();
    // Earlier fetchers for a board that was fetched again; cleaned up in clearItems.
    private final List<BinderApi> displacedFetchers = new ArrayList();
    /**
     * Pager per board id, filled by BoardFetchCallback, which is why it is package-visible.
     */
    Map<String, BinderRepository2> feedPagers = new HashMap();
    /**
     * One listener set shared by every board's FeedNotifier.
     */
    final Set<FeedListener> feedListeners = new ArraySet<>();

    public SubscriptionBoardList(BinderSdkApi client) {
        super(client, client.getUserId(), "subscription_boards");
    }

    public void addFeedListener(FeedListener listener) {
        this.feedListeners.add(listener);
    }

    public void removeFeedListener(FeedListener listener) {
        this.feedListeners.remove(listener);
    }

    @Override
    protected Collection<UserBinder> parseItems(Collection<JsonWrapper> jsons) {
        ArrayList boards = new ArrayList();
        Iterator jsonIterator = jsons.iterator();

        while (jsonIterator.hasNext()) {
            JsonWrapper jw = (JsonWrapper) jsonIterator.next();
            String itemId = jw.getString("id");
            UserBinder board = new UserBinder(this.parentId, itemId);
            if (!this.isGenericChannel(board)) {
                boards.add(board);
            }
        }

        return boards;
    }

    /**
     * A board is a generic channel when any non-null tag is named "API_Is_Generic_Channel" with
     * value "1". A null tag list or any other value means it is not.
     */
    private boolean isGenericChannel(UserBinder board) {
        List<KeyValue2> tags = board.getTags();
        if (tags != null) {
            Iterator tagIterator = tags.iterator();

            while (tagIterator.hasNext()) {
                KeyValue2 each = (KeyValue2) tagIterator.next();
                if (each != null && "API_Is_Generic_Channel".equals(each.getName()) && "1".equals(each.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same rules as SharedBoardList. ADD and UPDATE put a board into updated or added depending on
     * whether an equal one is stored. DELETE removes and reports every equal board, and other
     * operations are skipped.
     */
    @Override
    protected void diffItems(Collection<JsonWrapper> feedItems, Collection<UserBinder> added,
                             Collection<UserBinder> updated, Collection<UserBinder> removed) {
        Iterator feedIterator = feedItems.iterator();

        while (true) {
            while (feedIterator.hasNext()) {
                JsonWrapper jw = (JsonWrapper) feedIterator.next();
                String itemId = jw.getString("id");
                UserBinder board = new UserBinder(this.parentId, itemId);
                String operation = jw.getString("operation");
                if (!"ADD".equals(operation) && !"UPDATE".equals(operation)) {
                    if ("DELETE".equals(operation)) {
                        Iterator itemIterator = this.items.iterator();

                        while (itemIterator.hasNext()) {
                            UserBinder each = (UserBinder) itemIterator.next();
                            if (board.equals(each)) {
                                itemIterator.remove();
                                removed.add(each);
                            }
                        }
                    }
                } else if (this.items.contains(board)) {
                    updated.add(board);
                } else {
                    this.items.add(board);
                    added.add(board);
                }
            }

            return;
        }
    }

    @Override
    protected void clearItems() {
        // Cleanup runs on every stored fetcher, displaced fetcher and pager before its collection
        // is emptied, because once cleared they can no longer be reached from here.
        super.clearItems();
        Iterator entryIterator = this.feedFetchers.entrySet().iterator();

        Map.Entry e;
        while (entryIterator.hasNext()) {
            e = (Map.Entry) entryIterator.next();
            ((BinderApi) e.getValue()).cleanup();
        }

        this.feedFetchers.clear();
        for (BinderApi fetcher : this.displacedFetchers) {
            fetcher.cleanup();
        }
        this.displacedFetchers.clear();
        entryIterator = this.feedPagers.entrySet().iterator();

        while (entryIterator.hasNext()) {
            e = (Map.Entry) entryIterator.next();
            ((BinderRepository2) e.getValue()).cleanup();
        }

        this.feedPagers.clear();
        this.feedListeners.clear();
    }

    /**
     * With no current group or with channel subscription off, this completes at once with an empty
     * list. Otherwise a board with a pager gets its first page (offset 0, 30 feeds) filtered to
     * quick links. A board without a pager is subscribed through fetchBinderFeeds, and its result
     * arrives later through BoardFetchCallback.
     */
    public void fetchBoardFeeds(final UserBinder board, final Callback<List<Feed>> callback) {
        GroupEntity group = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        if (group != null && group.isChannelSubscriptionEnabled()) {
            BinderRepository2 feedsPager = this.feedPagers.get(board.getBoardId());
            if (feedsPager != null) {
                feedsPager.loadBindersPaged(Long.valueOf(0L), 30, null, new Callback<Collection<Feed>>() {
                    @Override
                    public void onCompleted(Collection<Feed> feeds) {
                        if (callback != null) {
                            callback.onCompleted(SubscriptionBoardList.this.filterQuickLinks(feeds));
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        if (callback != null) {
                            callback.onError(code, message);
                        }

                    }
                });
            } else {
                // A bare Binder2 with only the board id is enough to subscribe; the same id keys
                // feedFetchers and feedPagers.
                Binder2 binder = new Binder2();
                binder.setObjectId(board.getBoardId());
                this.fetchBinderFeeds(binder, callback);
            }

        } else {
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }

        }
    }

    /**
     * Fetches feeds for every current board and completes when each board has answered. Example:
     * with three boards where one fails, the latch goes 3, 2, 1, 0 and the callback gets the quick
     * links of the two that succeeded. No group, disabled subscription or no boards complete at
     * once with an empty list.
     */
    public void fetchAllFeeds(final Callback<List<Feed>> callback) {
        GroupEntity group = SessionManager.getInstance().getBinderStore().getCurrentGroup();
        if (group != null && group.isChannelSubscriptionEnabled()) {
            List<UserBinder> items = this.getItems();
            if (items != null && !items.isEmpty()) {
                // The latch is used only as a counter; nothing waits on it. Each call counts and
                // gathers results with its own latch and list.
                final CountDownLatch latch = new CountDownLatch(items.size());
                final List<Feed> feeds = new ArrayList(3);

                for (final UserBinder board : items) {
                    this.fetchBoardFeeds(board, new Callback<List<Feed>>() {
                        @Override
                        public void onCompleted(List<Feed> quickLinks) {
                            // The feeds are filtered again here; filtering a list that holds only
                            // quick links leaves it unchanged.
                            feeds.addAll(SubscriptionBoardList.this.filterQuickLinks(quickLinks));
                            latch.countDown();
                            if (latch.getCount() == 0L && callback != null) {
                                callback.onCompleted(feeds);
                            }

                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // An error still counts down, so one failing board cannot hold back
                            // the result. The caller gets onCompleted with whatever was gathered,
                            // never onError.
                            Log.e(SubscriptionBoardList.TAG, "fetchFeeds: count={}, errorCode={}, message={}",
                                    latch.getCount(), errorCode, message);
                            latch.countDown();
                            if (latch.getCount() == 0L && callback != null) {
                                callback.onCompleted(feeds);
                            }

                        }
                    });
                }
            } else {
                if (callback != null) {
                    callback.onCompleted(Collections.emptyList());
                }

            }
        } else {
            if (callback != null) {
                callback.onCompleted(Collections.emptyList());
            }

        }
    }

    /**
     * Subscribes to the binder with a new BinderServiceImpl whose listener is a BoardFetchCallback
     * for this list and the caller's callback. A fetcher already stored under that id is moved to
     * displacedFetchers so clearItems can still clean it up.
     */
    private void fetchBinderFeeds(Binder2 binder, Callback<List<Feed>> callback) {
        BinderApi feedFetcher = new BinderServiceImpl();
        feedFetcher.setBinderListener(new BoardFetchCallback(this, binder, callback));
        feedFetcher.subscribeBinder(binder.getObjectId(), null);
        BinderApi previous = this.feedFetchers.put(binder.getObjectId(), feedFetcher);
        if (previous != null) {
            this.displacedFetchers.add(previous);
        }
    }

    /**
     * Returns a new list with only the quick-link feeds, in input order; a null input gives an
     * empty list.
     */
    List<Feed> filterQuickLinks(Collection<Feed> feedList) {
        List<Feed> subscriptionFeeds = new ArrayList(3);
        if (feedList != null) {
            Iterator feedIterator = feedList.iterator();

            while (feedIterator.hasNext()) {
                Feed feed = (Feed) feedIterator.next();
                if (this.isQuickLink(feed)) {
                    subscriptionFeeds.add(feed);
                }
            }
        }

        return subscriptionFeeds;
    }

    // A quick link is a feed whose comment rich text holds a "card" of type "quicklink".
    private boolean isQuickLink(Feed feed) {
        // Any missing piece (feed, comment, rich text, card) gives false. Example: rich text
        // {"card":{"type":"quicklink"}} gives true, while text that is not a JSON object fails to
        // parse and gives false.
        if (feed != null && feed.getBoardComment() != null) {
            BinderItem2 message = feed.getBoardComment();
            if (message != null) {
                String richText = message.getRichText();
                Log.d(TAG, "isQuickLink: richText={}", richText);
                if (TextUtils.isEmpty(richText)) {
                    return false;
                } else {
                    try {
                        JSONObject json = new JSONObject(richText);
                        JSONObject card = json.optJSONObject("card");
                        Log.d(TAG, "parseQuickLink: card={}", card);
                        return card != null && "quicklink".equals(card.optString("type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Receives feed changes relayed by FeedNotifier from any board's pager.
     */
    public interface FeedListener {
        void onFeedsAdded(List<Feed> feeds);

        void onFeedsRemoved(List<Feed> feeds);

        void onFeedsUpdated(List<Feed> feeds);
    }
}

package com.belrazo.binder.ui.chat;

import com.belrazo.binder.service.BinderApi;
import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ChatFeedAdapter extends ChatFeedAdapter2 {

    private static final String TAG9 = ChatFeedAdapter.class.getSimpleName();

    /** Sentinel feed that serves as the "unread messages" separator. */
    public static final Feed UNREAD_MARKER = new Feed();

    /** Timestamp of the last read message. 0 = no marker. */
    private long displayWindowValue = 0;
    private boolean isNewestFirst = false;
    /** True while the marker position is still waiting for older feeds. */
    private boolean markerPending = false;
    /** True once UNREAD_MARKER has been inserted into the feeds list. */
    private boolean markerInserted = false;
    /** True once the "beyond history" warning has been fired for the current data set. */
    private boolean historyWarningShown = false;

    private List<Feed> binderFeeds = new ArrayList<>();

    public ChatFeedAdapter(Context context, ChatFeedDataSource delegate) {
        super(context, delegate);
    }

    private void insertUnreadMarker(List<Feed> feeds) {
        // No last-read timestamp, no marker
        if (markerInserted) return;
        long boundary = displayWindowValue;
        if (boundary == 0) return;

        long limit = UsageLimits.getHistoryWindow();
        long min = boundary > limit ? boundary : limit;

        // Scan from the end for the first message older than min or sent by me
        int lastReadIndex;
        for (lastReadIndex = feeds.size() - 1; lastReadIndex >= 0; lastReadIndex--) {
            Feed e = feeds.get(lastReadIndex);
            if (e == null || e.getTimestamp() < min) {
                break;
            }
            if (e.getActor().isMyself()) {
                break;
            }
        }

        if (isNewestFirst) {
            if (lastReadIndex == -1) {
                // Every message is unread; wait for older feeds
                markerPending = true;
            } else if (lastReadIndex == feeds.size() - 1 && markerPending) {
                if (!markerInserted) {
                    feeds.add(lastReadIndex + 1, UNREAD_MARKER);
                    markerPending = false;
                    markerInserted = true;
                }
            } else if (lastReadIndex >= 0 && lastReadIndex < feeds.size() - 1) {
                if (!markerInserted) {
                    // Insert after the newest read message
                    feeds.add(lastReadIndex + 1, UNREAD_MARKER);
                    markerPending = false;
                    markerInserted = true;
                }
            }
        } else {
            if (lastReadIndex >= -1 && lastReadIndex < feeds.size() - 1) {
                if (!markerInserted) {
                    feeds.add(lastReadIndex + 1, UNREAD_MARKER);
                    markerInserted = true;
                }
            }
        }
    }

    /**
     * Rebuilds the adapter items from {@code binderFeeds}, skipping hidden feeds
     * and feeds older than the history window.
     */
    private void rebuildItems() {
        super.clearItems();

        super.updateShowTimeFlags();

        long effectiveWindow = UsageLimits.getHistoryWindow();

        for (Feed e : binderFeeds) {
            // hide the feed?
            if (shouldHideFeed(e)) {
                continue;
            }

            if (isOlderThanCutoff(e, effectiveWindow)) {
                // Message is outside the window; optionally fire the permission event
                long maxDays = UsageLimits.getBoardHistoryMax();
                if (!historyWarningShown) {
                    // Fire the callback only once
                    if (chatController != null && chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        chatController.getOnMessageHistoryBeyondPermissionEventListener()
                                .onEvent(maxDays / (24 * 60 * 60));
                    }
                    if (MeetConfigManager.getTimeTickListener() != null) {
                        MeetConfigManager.getTimeTickListener().onHistoryLimitReached(maxDays);
                    }

                    historyWarningShown = true;
                }
                continue;
            }
            int viewType = e.getType();
            super.addItem(createItem(e));
        }

        super.updateShowTimeFlags();
    }

    /**
     * Loads the initial feed list.
     *
     * @param binderFeeds   full list of feeds
     * @param lastReadMsgTs timestamp of the last read message (0 = no marker)
     */
    public void setFeeds(List<Feed> binderFeeds, long lastReadMsgTs) {
        if (binderFeeds == null) return;
        clearFeeds();

        this.binderFeeds = binderFeeds;
        this.displayWindowValue = lastReadMsgTs;
        this.isNewestFirst = true;
        if (lastReadMsgTs > 0) {
            insertUnreadMarker(binderFeeds);
        }
        rebuildItems();
    }

    /**
     * Appends feeds to the end of the list.
     *
     * @param feeds feeds to append
     */
    public void appendFeeds(List<Feed> feeds) {
        if (feeds == null) return;
        this.isNewestFirst = false;
        if (displayWindowValue > 0) {
            insertUnreadMarker(feeds);
        }
        addAllFeeds(feeds);
    }

    public void resetDecoratedFeeds(List<Feed> displayFeeds) {
        DecoratedFeed decoratedFeed;
        for (int i = 0; i < getCount(); i++) {
            decoratedFeed = getItem(i);
            if (decoratedFeed != null && displayFeeds.contains(decoratedFeed.getFeed())) {
                Log.d(TAG9, "resetDecoratedFeedType decoratedFeed.getOriginalFeed(): " + decoratedFeed.getFeed());
                decoratedFeed.computeType();
            }
        }
    }

    /**
     * Adds feeds at the top of the list.
     *
     * @param feeds Feeds list to add at the top
     */
    public void addFeedsAtTop(List<Feed> feeds) {
        long effectiveWindow = UsageLimits.getHistoryWindow();
        this.isNewestFirst = true;
        if (this.displayWindowValue > 0) {
            insertUnreadMarker(feeds);
        }
        int insertPosition = 0;
        for (Feed e : feeds) {
            binderFeeds.add(insertPosition, e);
            // hide the feed?
            if (shouldHideFeed(e)) {
                continue;
            }

            if (isOlderThanCutoff(e, effectiveWindow)) {
                // Message is outside the window; optionally fire the permission event
                long maxDays = UsageLimits.getBoardHistoryMax();
                if (!historyWarningShown) {
                    // Fire the callback only once
                    if (chatController != null && chatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        chatController.getOnMessageHistoryBeyondPermissionEventListener()
                                .onEvent(maxDays / (24 * 60 * 60));
                    }
                    if (MeetConfigManager.getTimeTickListener() != null) {
                        MeetConfigManager.getTimeTickListener().onHistoryLimitReached(maxDays);
                    }

                    historyWarningShown = true;
                }
                continue;
            }
            int viewType = e.getType();
            super.insertItem(createItem(e), insertPosition++);

        }
        super.updateShowTimeFlags();
    }

    public int applyChatColors() {
        Feed feed;
        for (int i = 0; i < getCount(); i++) {
            feed = getItem(i).getFeed();
            if (feed == UNREAD_MARKER) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A member's read receipt changed: the rows are bound again so their read status follows.
     */
    public void onChatEvent(BinderApi.ItemUpdate update) {
        notifyDataSetChanged();
    }

    public int canShowReadStatus() {
        int unread = binderFeeds.indexOf(UNREAD_MARKER);

        if (unread < 0) {
            return unread;
        }

        return binderFeeds.size() - binderFeeds.indexOf(UNREAD_MARKER) - 1;
    }

    void removeHiddenItems() {
        for (DecoratedFeed item : items) {
            if (shouldHideFeed(item.getFeed())) {
                items.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    public void clearFeeds() {
        if (binderFeeds != null) {
            binderFeeds.clear();
        }
        super.clearItems();
        super.updateShowTimeFlags();
    }

    public void removeFeed(Feed feed) {
        if (feed == null) return;

        binderFeeds.remove(feed);

        for (int i = 0; i < getCount(); i++) {
            DecoratedFeed decoratedFeed = getItem(i);
            if (decoratedFeed != null && decoratedFeed.getFeed().equals(feed)) {
                super.removeItem(decoratedFeed);
                break;
            }
        }
        super.updateShowTimeFlags();
    }

    public int findPositionById(String feedId) {
        if (binderFeeds != null) {
            for (int i = 0; i < binderFeeds.size(); i++) {
                EntityBase e = binderFeeds.get(i);
                if (e == null) {
                    return -1;
                }
                if (TextUtils.equals(e.getId(), feedId)) {
                    // Position counted from the end of the list
                    return binderFeeds.size() - i;
                }
            }
        }
        return -1;
    }

    public void addAllFeeds(List<Feed> feeds) {
        Log.i(TAG9, "addAll BinderFeed : {}", feeds);
        if (feeds == null) return;
        for (Feed e : feeds) {
            if (shouldHideFeed(e)) {
                continue;
            }
            if (isMessageDisplayable(e)) {
                continue;
            }
            DecoratedFeed item = createItem(e);
            formatText(item);
        }
    }

    private boolean shouldHideFeed(Feed feedToCheck) {
        if (feedToCheck == null) return true;
        if (feedToCheck == UNREAD_MARKER) return false;
        int type = feedToCheck.getType();
        if (contentFormatter.isEnabled()) {
            if (type == 1100 || type == 1110 || (type >= 500 && type <= 506)) {
                return true;
            }
        }
        if (type == 100 || type == 804 || (type >= 800 && type <= 806)) {

            if (chatController != null) {
                ChatConfig config = chatController.getChatConfig();
                if (config != null && !config.isChatCreationFeedEnabled() && type == 100) {
                    return true;
                }
            }

            if (!FlagManager.getInstance().isEnabled(R.bool.enable_meet_recording_feed)
                    && type == 804) {
                return true;
            }

            return !FlagManager.getInstance().isEnabled(R.bool.enable_other_meet_feeds) &&
                    (type >= 800
                            && type <= 806
                            && !DecoratedFeed.isOwnerOfMeet(feedToCheck));
        }
        return false;
    }

    public int findItemPositionById(String feedId) {
        for (int i = 0; i < getCount(); i++) {
            EntityBase e = getItem(i).getFeed();
            if (e != null && TextUtils.equals(e.getId(), feedId)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isMessageDisplayable(Feed feedToCheck) {
        if (binderFeeds != null) {
            return binderFeeds.contains(feedToCheck);
        }
        return false;
    }

    private boolean isOlderThan(Feed feed, long cutoff) {
        return feed != null
                && feed != UNREAD_MARKER
                && feed.getTimestamp() > 0
                && feed.getTimestamp() < cutoff;
    }

    private boolean isOlderThanCutoff(Feed feed, long effectiveWindow) {
        return isOlderThan(feed, effectiveWindow);
    }

    public void formatText(DecoratedFeed item) {
        if (item != null) {
            binderFeeds.add(item.getFeed());
        }
        super.addItem(item);
        super.updateShowTimeFlags();
    }

    private DecoratedFeed createItem(Feed feed) {
        if (feed == UNREAD_MARKER) {
            // Create a special unread marker item
            return DecoratedFeed.withType(UNREAD_MARKER, 16);
        } else {
            return DecoratedFeed.wrap(feed);
        }
    }

}

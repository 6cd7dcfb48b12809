/*
 * Keeps a per-board cache of Feed objects keyed by id and turns SDK requests and subscription
 * pushes into feed lists, caller callbacks and listener notifications. setBinderListener must run
 * first, because most methods read the board's binder id from the stored board. There are two
 * subscriptions: one for all feeds, tracked by allFeedsRequestId and feedsById, and one for
 * delegate feeds, tracked by pendingInvitesRequestId and delegateFeedsById. Each registers a
 * loadItem handler under a fresh id and then sends a subscribing request with that same id: one
 * handler path hands a full list to the caller's callback, and the other applies ADD/UPDATE/DELETE
 * deltas and tells the listener. The remaining methods send one-shot requests and map the response
 * status to onCompleted or onError.
 */
package com.belrazo.binder.service;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONObject;

public class BoardFeedManager implements BinderRepository2 {

    private static final String TAG = "n";
    /**
     * Fetched once, when the instance is constructed; every request and subscription in this class
     * goes through this client.
     */
    private final BinderSdkApi apiClient = SdkHolder.getSdk();

    /**
     * Set only by setBinderListener. Most methods call board.getBinderId() without a null check,
     * so calling them before setBinderListener throws a NullPointerException.
     */
    private Binder2 board;
    /**
     * May be null; every place that notifies it checks for null first.
     */
    private BinderRepository2.BinderListener listener;

    /**
     * Cache shared by the all-feeds stream, paging results and the local offline feed, so one id
     * maps to one Feed instance. Entries are added on ADD pushes, id lists, pages and
     * getBinderById. They are removed on DELETE pushes and in the offline branch of
     * setBinderHidden. Unsubscribing does not clear this map.
     */
    private Map<String, Feed> feedsById = new HashMap<>();
    /**
     * Separate cache filled and emptied only by the delegate-feeds subscription; it is never
     * cleared by clearPendingInvites.
     */
    private Map<String, Feed> delegateFeedsById = new HashMap<>();

    /**
     * Non-null only while the all-feeds subscription is registered. The same id is passed to
     * loadItem and set on the subscribing request.
     */
    private String allFeedsRequestId;
    /**
     * Same role as allFeedsRequestId, but for the delegate-feeds subscription started by
     * loadBinders.
     */
    private String pendingInvitesRequestId;

    /**
     * Sends BOARD_DELETE_RESOURCE for the feed's id on the current board. On success the optional
     * callback gets onCompleted(null); otherwise it gets the response's error code and
     * description. setBinderHidden calls this when hidden is true.
     */
    private void deleteFeedResource(Feed feed, final Callback<Void> callback) {

        SdkRequest req = new SdkRequest("BOARD_DELETE_RESOURCE");
        // Each one-shot request gets its own random id, distinct from the subscription ids held in
        // the fields.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getBinderId());

        req.putData("feed_id", feed.getId());

        Log.d(TAG, "deleteFeedResource(), req={}", req);
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {

                if (response.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {

                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                    return;
                }

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Only the all-feeds subscription is unregistered here; a delegate-feeds subscription stays
     * registered until loadBinders replaces it.
     */
    @Override
    public void cleanup() {
        unsubscribeAllFeeds();
    }

    /**
     * Starts the subscription to the board's full feed stream. The handler is registered under the
     * new id before the request carrying that id is sent, so it is in place before any reply to
     * this id can come back. Full id lists go to the caller's callback through onFeedIdsRetrieved,
     * and deltas go to the listener through handleFeedsUpdated.
     */
    @Override
    public void loadArchivedBinders(final Callback<Collection<Feed>> callback) {

        // Dropping any earlier subscription first means at most one all-feeds handler is
        // registered per instance.
        unsubscribeAllFeeds();
        this.allFeedsRequestId = UUID.randomUUID().toString();

        apiClient.loadItem(allFeedsRequestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse res, String itemId) {
                handleFeedsUpdated(res);
            }

            @Override
            public void onItemUpdated(SdkResponse res, String itemId) {
                onFeedIdsRetrieved(res, callback);
            }
        });

        SdkRequest req = new SdkRequest("RETRIEVE_BOARD_FEEDS_V1");
        req.setRequestId(allFeedsRequestId);
        // Marks the request as a subscription; unsubscribeAllFeeds later ends it by unregistering
        // allFeedsRequestId.
        req.setSubscribe(true);
        req.setObjectId(board.getBinderId());

        Log.d(TAG, "subscribeAllFeeds(), request={}", req);
        apiClient.send(req);
    }

    /**
     * Replacing the board does not reset the caches or subscriptions, so feeds cached for a
     * previous board stay in both maps.
     */
    @Override
    public void setBinderListener(Binder2 board, BinderRepository2.BinderListener listener) {
        this.board = board;
        this.listener = listener;
    }

    /**
     * Fetches one page of feeds around feedId. Any null argument is left out of the request; for
     * example, feedId 500, prevCount 20 and nextCount null send start_feed=500 and prev_count=20
     * only. The callback must be non-null here, because both branches call it without a check. The
     * result comes from parseFeedsFromJson, which reuses cached Feed instances and caches new
     * ones.
     */
    @Override
    public void loadBindersPaged(Long feedId, Integer prevCount, Integer nextCount,
            final Callback<Collection<Feed>> callback) {
        SdkRequest req = new SdkRequest("GET_FEEDS_BY_PAGINATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getBinderId());
        if (feedId != null) {
            req.putData("start_feed", feedId);
        }
        if (prevCount != null) {
            req.putData("prev_count", prevCount);
        }
        if (nextCount != null) {
            req.putData("next_count", nextCount);
        }
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    callback.onCompleted(parseFeedsFromJson(response, board.getBinderId()));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Forwards to sharePages with no owner, so CREATE_COMMENT is sent with no original_* field,
     * and the same empty-text check applies.
     */
    @Override
    public void removeBinderPages(String text, String richText, List<String> mentionIds,
            Callback<Void> callback) {
        sharePages(text, richText, mentionIds, null, callback);
    }

    /**
     * A null feed is logged and the method returns without calling the callback. Otherwise the
     * method tries three branches in order: removing a local offline feed, deleting the feed's
     * resource when hidden is true, or deleting the object behind the feed according to its type.
     */
    @Override
    public void setBinderHidden(final Feed feed, final boolean hidden,
            final Callback<Void> callback) {

        if (feed == null) {
            Log.w(TAG, "deleteFeed(), <feed> cannot be null!");
            return;
        }

        // An offline feed, such as the one built by getBinderById, is first removed from the
        // cache. If it was cached and a listener is set, the listener gets onBindersRemoved and
        // nothing is sent to the server. In any other case execution continues below.
        if (feed.isOffline()) {
            Feed existingFeed = feedsById.remove(feed.getId());
            if (existingFeed != null && listener != null) {
                listener.onBindersRemoved(Arrays.asList(existingFeed));
                return;
            }
        }

        // With hidden set, the deletion goes through deleteFeedResource by feed id, and the type
        // switch is skipped.
        if (hidden) {
            deleteFeedResource(feed, callback);
            return;
        }

        // Delete the object behind the feed, depending on the feed type
        switch (feed.getType()) {
            // For these types a new BinderFileServiceImpl is bound to this board through
            // requestSignature(board, null, null), then given the single file to delete. If the
            // feed has no file, nothing is sent and the callback is not called.
            case 200:
            case 201:
            case 230:
            case 240:
            case 260:
            case 300:
                BoardFile boardFile = feed.getFile();
                if (boardFile != null) {
                    SignatureService service = new BinderFileServiceImpl();
                    service.requestSignature(board, null, null);
                    service.deleteFiles2(Arrays.asList(boardFile), callback);
                }
                break;
            // A 102 feed carries a board comment, which is removed through updateBinderDetails.
            // The offline feeds built by getBinderById also use type 102.
            case 102:
                BinderItem2 boardComment = feed.getBoardComment();
                if (boardComment != null) {
                    updateBinderDetails(boardComment, callback);
                }
                break;
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
            case 606:
            case 607:
            case 608:
            case 609:
            case 610:
                Task task = feed.getTodo();
                if (task != null) {
                    TodoManager todoManager = new TodoManager();
                    todoManager.registerListener(task, null);
                    todoManager.refreshBinders(callback);
                }
                break;
            // For any other type, no request is made and the callback is never invoked.
            default:
                break;
        }
    }

    /**
     * Subscribes to the board's delegate_feeds list property through RETRIEVE_LIST. It follows the
     * same order as loadArchivedBinders: drop the old subscription, register the handler under a
     * fresh id, then send. Full lists go to onDelegateFeedsRetrieved and the caller's callback,
     * and deltas go to applyDelegateFeedChanges and the listener.
     */
    @Override
    public void loadBinders(final Callback<Collection<Feed>> callback) {

        clearPendingInvites();
        pendingInvitesRequestId = UUID.randomUUID().toString();

        apiClient.loadItem(pendingInvitesRequestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse res, String itemId) {
                applyDelegateFeedChanges(res);
            }

            @Override
            public void onItemUpdated(SdkResponse res, String itemId) {
                onDelegateFeedsRetrieved(res, callback);
            }
        });

        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(pendingInvitesRequestId);
        req.setSubscribe(true);
        req.setObjectId(board.getBinderId());
        req.putData("property", "delegate_feeds");

        Log.d(TAG, "subscribePendingInvites(), request={}", req);
        apiClient.send(req);
    }

    /**
     * Builds a local placeholder feed for the file at filePath and caches it in feedsById. A
     * ChatFileCreator bound to the board fills pendingContent: its text becomes the feed's entity
     * id, and its url becomes the attached comment's entity id. The feed's id is what uploadPage
     * later sends as upload_id. A later ADD push for that id reuses this instance and clears its
     * offline flags in handleFeedsUpdated.
     */
    @Override
    public Feed getBinderById(String filePath) {

        // One timestamp is shared by the feed's created and updated times and the comment's, so
        // they all match.
        long timestamp = System.currentTimeMillis();

        ChatSender chatSender = new ChatFileCreator();
        chatSender.resendMessage(board);

        ChatSender.PendingContent pendingContent = new ChatSender.PendingContent();
        chatSender.dispatchPending(pendingContent);

        Log.d(TAG, "createVoiceMessageFeed(), filePath={}, feedId={}, fileId={}",
                filePath, pendingContent.text, pendingContent.url);

        Feed feed = new Feed(true);

        feed.setEntityId(pendingContent.text);
        feed.setObjectId(board.getBinderId());
        // Offline type 102 routes this feed to the comment branch in setBinderHidden if it is
        // deleted after going online.
        feed.setOfflineType(102);
        feed.setActor(board.getSelfMember());
        feed.setCreatedTime(timestamp);
        feed.setTimestamp(timestamp);

        BinderItem2 item = new BinderItem2(true);
        item.setMediaAttached(true);
        item.setEntityId(pendingContent.url);
        item.setObjectId(board.getBinderId());
        item.setCreatedTime(timestamp);
        item.setUpdatedTime(timestamp);
        item.setMediaPath(filePath);
        feed.setBoardComment(item);

        feedsById.put(feed.getId(), feed);

        return feed;
    }

    /**
     * Unregisters only when an id is set and then clears it, so repeated calls do nothing. Cached
     * delegate feeds are kept.
     */
    private void clearPendingInvites() {
        if (StringUtils.isNotEmpty(pendingInvitesRequestId)) {
            apiClient.unregister(pendingInvitesRequestId);
            pendingInvitesRequestId = null;
        }
    }

    /**
     * Applies one delta batch from the delegate-feeds subscription. A non-success response or one
     * with no data is ignored without notice. For example, the batch [ADD a, UPDATE b (not
     * cached), DELETE c (cached)] yields onBindersAdded([a]) and onBindersRemoved([c]), with no
     * update call.
     */
    private void applyDelegateFeedChanges(SdkResponse res) {

        if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
            return;
        }

        JsonWrapper data = res.getData();
        if (data == null) {
            return;
        }

        // The lists are created lazily, so an empty batch allocates nothing and the listener calls
        // below are skipped.
        List<Feed> removed = null;
        List<Feed> added = null;
        List<Feed> updated = null;

        List<JsonWrapper> feeds = data.getObjectList("delegate_feeds");
        if (feeds != null) {

            for (JsonWrapper feedObj : feeds) {

                String feedId = feedObj.getString("id");
                String operation = feedObj.getString("operation");

                // ADD reuses a cached instance if the id is already known, and it is still
                // reported as added.
                if ("ADD".equals(operation)) {
                    Feed feed = delegateFeedsById.get(feedId);
                    if (feed == null) {
                        feed = Feed.create(feedId, board.getBinderId());
                        delegateFeedsById.put(feedId, feed);
                    }
                    if (added == null) {
                        added = new ArrayList<Feed>();
                    }
                    added.add(feed);
                } else if ("UPDATE".equals(operation)) {
                    Feed feed = delegateFeedsById.get(feedId);
                    if (feed != null) {
                        if (updated == null) {
                            updated = new ArrayList<Feed>();
                        }
                        updated.add(feed);
                    }
                } else if ("DELETE".equals(operation)) {
                    Feed oldFeed = delegateFeedsById.remove(feedId);
                    if (oldFeed != null) {
                        if (removed == null) {
                            removed = new ArrayList<Feed>();
                        }
                        removed.add(oldFeed);
                    }
                }
            }
        }

        // The listener is always called in the order updated, added, removed, and only for lists
        // that are non-empty.
        if (listener != null) {
            if (updated != null && !updated.isEmpty()) {
                listener.onBindersUpdated(updated);
            }
            if (added != null && !added.isEmpty()) {
                listener.onBindersAdded(added);
            }
            if (removed != null && !removed.isEmpty()) {
                listener.onBindersRemoved(removed);
            }
        }
    }

    /**
     * Same upload with no owner, so no original_* field is sent.
     */
    @Override
    public void uploadPage(Feed feed, String filePath, long duration, String name,
            final Callback<Void> callback) {
        uploadPageWithOwner(feed, filePath, duration, name, null, callback);
    }

    /**
     * An empty filePath throws IllegalArgumentException before any request is built. The name is
     * optional and is sent as text; duration is sent as given. upload_id ties the upload to the
     * feed's id, for example the placeholder from getBinderById.
     */
    @Override
    public void uploadPageWithOwner(Feed feed, final String filePath, final long duration,
            final String name, EntityBase owner, final Callback<Void> callback) {

        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<filePath> must not be empty!");
        }

        SdkRequest req = new SdkRequest("UPLOAD_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getBinderId());
        if (!StringUtils.isEmpty(name)) {
            req.putData("text", name);
        }
        req.putData("path", filePath);
        req.putData("duration", duration);
        req.putData("upload_id", feed.getId());

        // The first matching owner type picks a single original_* key. UserBinder sends its board
        // id rather than its entity id, and a null owner or any other type adds no key.
        if (owner instanceof BinderItem2) {
            req.putData("original_comment", owner.getId());
        } else if (owner instanceof SignatureFile) {
            req.putData("original_signature", owner.getId());
        } else if (owner instanceof BoardFile) {
            req.putData("original_file", owner.getId());
        } else if (owner instanceof UserBinder) {
            req.putData("original_session", ((UserBinder) owner).getBoardId());
        } else if (owner instanceof Task2) {
            req.putData("original_transaction", owner.getId());
        }

        Log.d(TAG, "sendVoiceMessage(), req={}", req);
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse res, String requestId) {

                if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Handles the full delegate-feeds list. A failed status reports an error, and so does a
     * successful response with no data, which passes on the response's error fields. Each id is
     * resolved through delegateFeedsById, reusing or creating and caching a Feed. For example, ids
     * [x, y] with only x cached yield [cached x, new y], and y is cached afterwards. Unlike the
     * all-feeds list, type 810 feeds are not filtered out here.
     */
    private void onDelegateFeedsRetrieved(SdkResponse res, Callback<Collection<Feed>> callback) {
        if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
            return;
        }

        final List<Feed> feeds = new ArrayList<Feed>();
        JsonWrapper data = res.getData();
        if (data == null) {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
            return;
        }

        List<JsonWrapper> allFeeds = data.getObjectList("delegate_feeds");
        if (allFeeds != null) {

            for (JsonWrapper feedObj : allFeeds) {

                String feedId = feedObj.getString("id");
                Feed feed = delegateFeedsById.get(feedId);

                if (feed == null) {
                    feed = Feed.create(feedId, board.getBinderId());
                    delegateFeedsById.put(feedId, feed);
                }

                feeds.add(feed);
            }
        }

        if (callback != null) {
            callback.onCompleted(feeds);
        }
    }

    /**
     * Posts a new comment on the board through sendRequestAsync. When isEnabled returns true for
     * the board, the request is marked silent. Both text and rich text are sent when present, each
     * trimmed. Mention ids are sent only when the list is non-empty. The owner maps to one
     * original_* key, exactly as in uploadPageWithOwner.
     */
    @Override
    public void sharePages(String text, String richText, List<String> mentionIds,
            EntityBase owner, final Callback<Void> callback) {

        // Both null and "" count as empty here. A text of only spaces passes this check and is
        // sent as an empty string after the trim below.
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        SdkRequest req = new SdkRequest("CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getBinderId());
        if (apiClient.isEnabled(board.getBinderId())) {
            req.setSilent(true);
        }

        if (StringUtils.isNotEmpty(text)) {
            req.putData("text", text.trim());
        }
        if (StringUtils.isNotEmpty(richText)) {
            req.putData("rich_text", richText.trim());
        }
        if (mentionIds != null && !mentionIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionIds);
        }

        if (owner instanceof BinderItem2) {
            req.putData("original_comment", owner.getId());
        } else if (owner instanceof SignatureFile) {
            req.putData("original_signature", owner.getId());
        } else if (owner instanceof BoardFile) {
            req.putData("original_file", owner.getId());
        } else if (owner instanceof UserBinder) {
            req.putData("original_session", ((UserBinder) owner).getBoardId());
        } else if (owner instanceof Task2) {
            req.putData("original_transaction", owner.getId());
        }

        Log.d(TAG, "sendTextMessage(), req={}", req);
        apiClient.sendRequestAsync(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse res, String requestId) {

                if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * A null feed throws. The request is addressed by the feed's own object id and item id rather
     * than the stored board. On success the callback receives the account_link_token string read
     * from the response data.
     */
    @Override
    public void getBinderLink(Feed feed, final Callback<String> callback) {

        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }
        SdkRequest req = new SdkRequest("BOARD_CREATE_WEBAPP_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());
        Log.d(TAG, "createWebappToken(), req={}", req);
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = response.getData();
                    String result = data.getString("account_link_token");
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Edits an existing comment with UPDATE_COMMENT. The feed must be non-null, since it is
     * dereferenced without a check. comment_id is taken from the feed's board comment and omitted
     * when it has none. Validation, trimming, silent marking and mentions match sharePages, and
     * is_modified is always set to true.
     */
    @Override
    public void createPages(Feed feed, String text, String richText,
                                   List<String> mentionIds, final Callback<Void> callback) {

        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }
        SdkRequest req = new SdkRequest("UPDATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getBinderId());
        if (apiClient.isEnabled(board.getBinderId())) {
            req.setSilent(true);
        }

        EntityBase commentObj = feed.getBoardComment();
        if (commentObj != null) {
            req.putData("comment_id", commentObj.getId());
        }

        if (StringUtils.isNotEmpty(text)) {
            req.putData("text", text.trim());
        }
        if (StringUtils.isNotEmpty(richText)) {
            req.putData("rich_text", richText.trim());
        }
        if (mentionIds != null && !mentionIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionIds);
        }
        req.putData("is_modified", true);

        Log.d(TAG, "updateTextMessage(), req={}", req);
        apiClient.sendRequestAsync(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse res, String requestId) {

                if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {

                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                    return;
                }

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Posts CREATE_INSTANT_COMMENT with the target board passed as to_board_id data instead of as
     * the object id.
     */
    @Override
    public void renameBinder(String text, String richText, final Callback<Void> callback) {

        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        SdkRequest req = new SdkRequest("CREATE_INSTANT_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("to_board_id", board.getBinderId());
        if (apiClient.isEnabled(board.getBinderId())) {
            req.setSilent(true);
        }

        // Only one body field is sent, and text wins. For example, text "a" with richText
        // "<b>a</b>" sends only text "a".
        if (StringUtils.isNotEmpty(text)) {
            req.putData("text", text.trim());
        } else if (StringUtils.isNotEmpty(richText)) {
            req.putData("rich_text", richText.trim());
        }

        apiClient.sendRequestAsync(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse res, String requestId) {

                if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {

                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                    return;
                }

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * The boolean selects FEED_SET_FAVORITE or FEED_REMOVE_FAVORITE. A null feed throws, and the
     * request is addressed by the feed's object id and item id.
     */
    @Override
    public void setBinderLocked(Feed feed, boolean favorite, final Callback<Void> callback) {

        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        String reqType = favorite ? "FEED_SET_FAVORITE" : "FEED_REMOVE_FAVORITE";
        SdkRequest req = new SdkRequest(reqType);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());

        Log.d(TAG, "setFavorite(), req={}", req);
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse res, String requestId) {

                if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {

                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Unlike setBinderLocked, a null feed is only logged, and the callback is never called. The
     * status int is passed through unchanged.
     */
    @Override
    public void setBinderStatus(Feed feed, int status, final Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "setFeedStatus(), <feed> must not be null!");
            return;
        }
        SdkRequest req = new SdkRequest("FEED_SET_STATUS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());
        req.putData("status", status);

        Log.d(TAG, "setFeedStatus(), req={}", req);
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse res, String requestId) {
                if (res.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(res.getErrorCode(), res.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void fetchBinderShare(String title, String description, List<String> mentionIds,
            final Callback<Task> callback) {

        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }
        SdkRequest req = new SdkRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getBinderId());
        req.putData("name", title);
        if (!StringUtils.isEmpty(description)) {
            req.putData("note", description);
        }
        if (mentionIds != null && !mentionIds.isEmpty()) {
            req.putData("mentioned_user_ids", mentionIds);
        }
        Log.d(TAG, "createTodo(), req={}", req);
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {

                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    Task result = null;
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        String taskId = data.getString("todo_id");
                        Task task = new Task();
                        task.setEntityId(taskId);
                        task.setObjectId(board.getBinderId());
                        result = task;
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Acts only when the feed has a file. It uses the same service setup as the file branch in
     * setBinderHidden, but calls deleteFile for the single file. With a null feed or no file, the
     * callback is not called.
     */
    @Override
    public void deleteBinder(Feed feed, Callback<Void> callback) {

        if (feed == null) {
            Log.w(TAG, "cancelUploadingFeed(), <feed> must not be null!");
            return;
        }

        BoardFile file = feed.getFile();
        if (file != null) {
            SignatureService service = new BinderFileServiceImpl();
            service.requestSignature(board, null, null);
            service.deleteFile(file, callback);
        }
    }

    /**
     * Sends BOARD_COPY_RESOURCE to copy the feed's resource to dstBinder's board, with an optional
     * target folder and new file name. If either the feed or the destination is null, it logs and
     * returns without calling the callback.
     */
    @Override
    public void inviteMember(Feed feed, UserBinder dstBinder,
                                    Folder3 folder, String newFileName, final Callback<Void> callback) {

        if (feed == null || dstBinder == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        SdkRequest req = new SdkRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getBinderId());
        req.putData("feed_id", feed.getId());
        req.putData("to_board_id", dstBinder.getBoardId());
        if (folder != null) {
            req.putData("to_folder_id", folder.getId());
        }
        if (!TextUtils.isEmpty(newFileName)) {
            req.putData("new_file_name", newFileName);
        }
        Log.d(TAG, "copyFeedResource(), req={}", req);
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }


    /**
     * Ends the all-feeds subscription if one is active. Cached feeds in feedsById are kept.
     */
    private void unsubscribeAllFeeds() {
        if (StringUtils.isNotEmpty(allFeedsRequestId)) {
            apiClient.unregister(allFeedsRequestId);
            allFeedsRequestId = null;
        }
    }

    /**
     * Applies one delta batch from the all-feeds subscription. A non-success response or one with
     * no data is ignored.
     */
    private void handleFeedsUpdated(SdkResponse res) {

        Log.d(TAG, "handleRetrieveFeedsUpdated(),  response = {}", res);

        if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
            return;
        }

        JsonWrapper data = res.getData();
        if (data == null) {
            return;
        }

        List<JsonWrapper> events = data.getObjectList("event");
        if (events != null) {
            // Any BOARD_TOO_MANY_FEEDS event makes the listener reset, and the method returns at
            // once. Any feed changes carried in the same batch are then not applied.
            for (JsonWrapper eventObj : events) {
                String event = eventObj.getString("name");
                if (TextUtils.equals(event, "BOARD_TOO_MANY_FEEDS")) {
                    if (listener != null) {
                        listener.onReset();
                    }
                    return;
                }
            }
        }

        List<Feed> removed = null;
        List<Feed> added = null;
        List<Feed> updated = null;

        List<JsonWrapper> feeds = data.getObjectList("feeds");
        if (feeds != null) {

            for (JsonWrapper feedObj : feeds) {

                String feedId = feedObj.getString("id");
                JsonWrapper eventObj = feedObj.getObject("event");
                String operation = feedObj.getString("operation");

                // ADD creates and caches an unknown id. A known id, such as the offline
                // placeholder from getBinderById, is switched online by clearing the offline flags
                // on the feed and on its comment.
                if ("ADD".equals(operation)) {
                    Feed feed = feedsById.get(feedId);
                    if (feed == null) {
                        feed = Feed.create(feedId, board.getBinderId());
                        feedsById.put(feedId, feed);
                    } else {
                        BinderItem2 commentObj = feed.getBoardComment();
                        if (commentObj != null) {
                            commentObj.setOfflineMode(false);
                        }
                        feed.setOffline(false);
                    }
                    if (added == null) {
                        added = new ArrayList<Feed>();
                    }

                    // Type 810 feeds stay cached but are not reported; an added list left empty is
                    // skipped by the check below.
                    if (!isFeedLocked(feed)) {
                        added.add(feed);
                    }

                } else if ("UPDATE".equals(operation)) {

                    // An UPDATE for an id that is not cached gets a fresh Feed that is reported
                    // but not cached, so each such update creates a new instance. Type 810 feeds
                    // are not filtered here.
                    Feed feed = feedsById.get(feedId);
                    if (feed == null) {
                        feed = Feed.create(feedId, board.getBinderId());
                    }
                    if (updated == null) {
                        updated = new ArrayList<Feed>();
                    }
                    updated.add(feed);

                    // FILE_UPLOAD events set the progress status code: UPLOADING sets 10 along
                    // with the progress, DONE sets 30, and ERROR sets 40. Any other status leaves
                    // the feed unchanged. For example, upload_status UPLOADING with progress 0.5
                    // sets status 10 and progress 0.5f.
                    if (eventObj != null) {
                        String eventName = eventObj.getString("name");
                        if ("FILE_UPLOAD".equals(eventName)) {
                            String status = eventObj.getString("upload_status");
                            if ("UPLOADING".equals(status)) {
                                float progress = (float) eventObj.getDouble("progress");
                                feed.setProgressStatus(10);
                                feed.setProgress(progress);
                            } else if ("DONE".equals(status)) {
                                feed.setProgressStatus(30);
                            } else if ("ERROR".equals(status)) {
                                feed.setProgressStatus(40);
                            }
                        }
                    }

                } else if ("DELETE".equals(operation)) {
                    // A DELETE is reported only if the id was cached, and it is removed from the
                    // cache at the same time.
                    Feed oldFeed = feedsById.remove(feedId);
                    if (oldFeed != null) {
                        if (removed == null) {
                            removed = new ArrayList<Feed>();
                        }
                        removed.add(oldFeed);
                    }
                }
            }
        }

        // The listener is called in the same order as for delegate feeds: updated, added, removed,
        // with empty lists skipped.
        if (listener != null) {
            if (updated != null && !updated.isEmpty()) {
                listener.onBindersUpdated(updated);
            }
            if (added != null && !added.isEmpty()) {
                listener.onBindersAdded(added);
            }
            if (removed != null && !removed.isEmpty()) {
                listener.onBindersRemoved(removed);
            }
        }
    }

    /**
     * Handles the full feed id list, which is read as a string array named data directly on the
     * response rather than from getData(). A missing array completes with an empty list. Each id
     * is reused from or added to the cache, and type 810 feeds are left out of the result but stay
     * cached. For example, ids [f1, f2] with a cached f2 of type 810 return [f1].
     */
    private void onFeedIdsRetrieved(SdkResponse res, Callback<Collection<Feed>> callback) {
        if (res.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
            return;
        }
        final List<Feed> feeds = new ArrayList<Feed>();

        String[] allFeeds = res.getStringArray("data");
        if (allFeeds != null) {

            for (String feedId : allFeeds) {

                Feed feed = feedsById.get(feedId);
                if (feed == null) {
                    feed = new Feed();
                    feed.setEntityId(feedId);
                    feed.setObjectId(board.getBinderId());
                    feedsById.put(feedId, feed);
                }

                if (!isFeedLocked(feed)) {
                    feeds.add(feed);
                }
            }
        }

        if (callback != null) {
            callback.onCompleted(feeds);
        }
    }

    /**
     * Sends DELETE_COMMENT for the given comment's id; the comment must be non-null.
     * setBinderHidden uses this for type 102 feeds.
     */
    @Override
    public void updateBinderDetails(BinderItem2 comment, final Callback<Void> callback) {

        SdkRequest req = new SdkRequest("DELETE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getBinderId());
        req.putData("comment_id", comment.getId());
        Log.d(TAG, "deleteComment(), req={}", req);
        apiClient.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {

                if (response.getStatus() != SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                    return;
                }

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * The feeds arrive as a list of JSON strings. Only each entry's id is read, and that id is
     * resolved through feedsById, reusing or creating and caching a Feed. Type 810 feeds are
     * dropped from the result.
     */
    private List<Feed> parseFeedsFromJson(SdkResponse res, String boardId) {

        // Returned unchanged when there is no data or no feeds list; otherwise it is replaced by a
        // list sized to the input.
        List<Feed> feeds = new ArrayList<Feed>(0);

        JsonWrapper data = res.getData();
        if (data != null) {
            List<String> stringList = data.getStringList("feeds");
            if (stringList != null) {

                feeds = new ArrayList<Feed>(stringList.size());

                for (String feedStr : stringList) {
                    try {
                        JSONObject obj = new JSONObject(feedStr);
                        String feedId = obj.getString("id");

                        Feed feed = feedsById.get(feedId);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setEntityId(feedId);
                            feed.setObjectId(board.getBinderId());
                            feedsById.put(feedId, feed);
                        }

                        if (!isFeedLocked(feed)) {
                            feeds.add(feed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return feeds;
    }

    /**
     * True only for type 810. The all-feeds paths and paging use this to leave such feeds out of
     * reported and returned lists while keeping them in the cache.
     */
    private static boolean isFeedLocked(Feed feed) {
        return feed.getType() == 810;
    }
}

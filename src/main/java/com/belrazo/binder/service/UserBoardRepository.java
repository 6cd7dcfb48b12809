/*
 * Keeps a client-side cache of the current user's boards and turns each invitee or board operation
 * into an SdkRequest sent through the shared BinderSdkApi, reporting success or failure to an
 * optional Callback. subscribeBinders opens one long-lived subscription whose full responses and
 * incremental ADD, UPDATE and DELETE changes both write into the binders map, and the change sets
 * also go to the single registered InviteeListener. One-shot requests such as loadArchivedInvitees
 * merge into that same map, while create, duplicate and search results are built fresh or reused
 * from it. refresh and cleanup clear the cache and cancel subscriptions so a later
 * subscribeBinders call can start over.
 */
package com.belrazo.binder.service;

import android.os.Build;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.util.CoreSdkUtils;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Core SDK UserBoard Repository
 */
public class UserBoardRepository implements InviteeRepository {
    private static final String TAG = "n1";

    /**
     * Cache of UserBinder objects keyed by each board entry's "id" value, filled by timeline
     * responses and change events and read when create responses resolve a board id.
     */
    private Map<String, UserBinder> binders;//key: boardId
    /**
     * Cleared, together with its subscription, by unsubscribeConversations.
     */
    private Map<String, PublicBoard> conversations;//key: boardId

    /**
     * Id of the active timeline subscription; null or empty means none is open, which is what
     * subscribeBinders checks before starting one.
     */
    private String subscriptionId;
    private String conversationSubscriptionId;
    /**
     * Obtained once from SdkHolder in the constructor and used for every request, registration and
     * user id lookup.
     */
    private BinderSdkApi binderSdk;
    /**
     * Only one listener is held; addListener replaces any earlier one, and refresh drops it when
     * it cancels a subscription.
     */
    private InviteeListener listener;

    public UserBoardRepository() {
        binders = new HashMap<>();
        conversations = new HashMap<>();

        // Two methods check this for null and throw IllegalStateException, so a null SDK at
        // construction surfaces on the first load.
        binderSdk = SdkHolder.getSdk();
    }

    @Override
    public void cleanup() {
        // refresh clears the binder cache and unregisters the timeline subscription; conversation
        // state is then released separately.
        refresh();
        unsubscribeConversations();
    }

    @Override
    public void resendInvite(UserBinder binder, final Callback<Void> callback) {
        Log.d(TAG, "acceptBinder()");
        // Sends an ACCEPT_BOARD request through sendRequest2, which uses the binder's object id
        // and board id, and maps SUCCESS to onCompleted(null) and any other status to onError.
        sendRequest2(binder, "ACCEPT_BOARD", new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                Log.d(TAG, "acceptBinder(), response={}", resp);
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteInvitee(UserBinder binder, final Callback<Void> callback) {
        SdkRequest request = null;
        // Org public boards get an UPDATE_ORG_PUBLIC_BOARD request that sets accessed_time; every
        // other board gets a request that clears the user board's unread badge, keyed by the
        // binder's object id and its id.
        if (binder.isOrgPublicBoard()) {
            request = buildAccessedTimeRequest(binder);
        }
        else {
            String requestId = UUID.randomUUID().toString();
            request = new SdkRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            request.setRequestId(requestId);
            request.setObjectId(binder.getObjectId());
            request.putData("userboard_id", binder.getId());
        }
        Log.d(TAG, "markBinderAsRead(), request={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setInviteeHidden(UserBinder userBinder, boolean hidden, final Callback<Void> callback) {
        Log.d(TAG, "mute(), userBinder={}, mute={}", userBinder, hidden);
        // Passes level 20 when hidden is true and 0 when false to setInviteeRole, so a null
        // userBinder gets that method's 404 error rather than a silent return.
        setInviteeRole(userBinder, hidden ? 20 : 0, callback);
    }

    @Override
    public void addListener(InviteeListener l) {
        listener = l;
    }

    @Override
    public void setInviteeEnabled(UserBinder binder, boolean enable, final Callback<Void> callback) {
        Log.d(TAG, "markBinderAsFavorite, binder={}, isFavorite={}", binder, enable);
        SdkRequest request = null;
        // Org public boards are updated through an is_favorite flag on UPDATE_ORG_PUBLIC_BOARD;
        // other boards use FAVORITE_BOARD or UNFAVORITE_BOARD with the binder id as item id.
        if (binder.isOrgPublicBoard()) {
            request = buildFavoriteRequest(binder, enable);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new SdkRequest(enable ? "FAVORITE_BOARD" : "UNFAVORITE_BOARD");
            request.setRequestId(requestId);
            request.setObjectId(binder.getObjectId());
            request.setItemId(binder.getId());
        }
        Log.d(TAG, "markBinderAsFavorite(), request={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                Log.i(TAG, "markBinderAsFavorite(), response={}", resp);
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateInvitee(UserBinder binder, final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        // Sends DELETE_BOARD with the board id as object_id; the local binders map is not changed
        // here.
        SdkRequest request = new SdkRequest("DELETE_BOARD");
        request.setRequestId(requestId);
        request.putData("object_id", binder.getBoardId());

        Log.d(TAG, "deleteBinder(), request={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                Log.d(TAG, "deleteBinder(), response={}", resp);
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void refresh() {
        // The cache is cleared on every call, even when no subscription is open.
        binders.clear();
        // Clearing subscriptionId lets the next subscribeBinders call register a fresh
        // subscription instead of returning the cached values.
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregister(subscriptionId);
            subscriptionId = null;
            listener = null;
        }
    }

    @Override
    public void getInviteeByEmail(String email, final Callback<UserBinder> callback) {
        // An empty key returns immediately without calling the callback, so a caller waiting on it
        // is never notified.
        if (StringUtils.isEmpty(email)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        // Looks the board up by meet key for the current user; a SUCCESS response with no data
        // completes with null rather than an error.
        SdkRequest req = new SdkRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.putData("meet_key", email);
        Log.d(TAG, "queryMeet(), req={}", req);
        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    UserBinder binder = null;
                    JsonWrapper data = resp.getData();
                    if (data != null) {
                        String boardId = data.getString("id");
                        binder = new UserBinder();
                        // Only the entity id and owner are filled in, and the result is not placed
                        // in the binders cache.
                        binder.setEntityId(boardId);
                        binder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removeInvitee(UserBinder binder, final Callback<Void> callback) {
        Log.d(TAG, "declineBinder()");
        // Same flow as resendInvite but with DECLINE_BOARD as the request type.
        sendRequest2(binder, "DECLINE_BOARD", new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                Log.d(TAG, "declineBinder(), response={}", resp);
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void loadArchivedInvitees(boolean exceptMeet, final Callback<Collection<UserBinder>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        // A one-shot timeline request without the subscribe flag; its boards still merge into the
        // same binders map the subscription uses.
        SdkRequest req = new SdkRequest("RETRIEVE_TIMELINE_V1");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // With exceptMeet set the request carries the except_meet filter.
        if (exceptMeet) {
            req.addFilter("except_meet");
        }
        Log.d(TAG, "retrieveBinders(), request={}", req);
        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                handleRetrieveBindersResponse(resp, callback);
            }
        });
    }

    @Override
    public void loadInvitees(boolean exceptMeet, Callback<Collection<UserBinder>> callback) {
        // Subscribes without the org public board option, so is_org_public_board is not among the
        // requested properties.
        subscribeBinders(exceptMeet, false, callback);
    }

    public void subscribeBinders(boolean exceptMeet, boolean showOrgPublicBoard, final Callback<Collection<UserBinder>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Only the first call opens a subscription; later calls reuse it whatever their arguments,
        // so for example a second call with exceptMeet changed keeps the filter chosen by the
        // first until refresh clears subscriptionId.
        if (StringUtils.isEmpty(subscriptionId)) {
            subscriptionId = UUID.randomUUID().toString();
            // The callback is registered under subscriptionId before the request carrying that
            // same id is sent. onItem routes to the incremental change handler, while
            // onItemUpdated routes to the full list handler that also completes the caller's
            // callback.
            binderSdk.loadItem(subscriptionId, new BinderSdkApi.ItemUpdateCallback() {

                @Override
                public void onItem(SdkResponse resp, String action) {
                    handleBindersUpdate(resp);
                }

                @Override
                public void onItemUpdated(SdkResponse resp, String action) {
                    handleRetrieveBindersResponse(resp, callback);
                }
            });
            SdkRequest req = new SdkRequest("RETRIEVE_TIMELINE_V1");
            // Using subscriptionId as the request id ties this request to the callback registered
            // just above.
            req.setRequestId(subscriptionId);
            req.setObjectId(binderSdk.getUserId());
            req.setSubscribe(true);
            if (exceptMeet) {
                req.addFilter("except_meet");
            }
            if (showOrgPublicBoard) {
                req.putOption("show_org_public_board", Boolean.valueOf(true));
            }
            // Lists the board properties the response should include; is_org_public_board is
            // requested only when org public boards are shown.
            ArrayList<String> properties = new ArrayList<>();
            properties.add("is_meet");
            properties.add("last_feed_timestamp");
            if (showOrgPublicBoard) {
                properties.add("is_org_public_board");
            }
            req.putData("properties", properties);
            Log.d(TAG, "subscribe(), request={}", req);
            // Sent with send rather than sendRequest because replies arrive through the callback
            // registered with loadItem.
            binderSdk.send(req);
        } else {
            Log.w(TAG, "subscribe(), it is already subscribed, please call unsubscribe() first!");
            if (callback != null) {
                // Completes with the current cache contents; values() is a live view of the
                // HashMap, so later changes to the map show through it.
                callback.onCompleted(binders.values());
            }
        }
    }

    @Override
    public void findInviteeByName(String name, final Callback<UserBinder> callback) {
        // Creates a new unrestricted board with the given name rather than searching, so the
        // callback receives the created board.
        createBinderWithOptions(name, false, callback);
    }

    /**
     * Merges a timeline response into the binders map and reports the whole cache, not just the
     * boards in this response.
     */
    private void handleRetrieveBindersResponse(SdkResponse response, Callback<Collection<UserBinder>> callback) {
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<JsonWrapper> list = response.getData().getObjectList("boards");
            if (list != null) {
                for(JsonWrapper jw : list) {
                    String boardId = jw.getString("id");
                    // Each entry carries three ids: "id" is the cache key and entity id,
                    // "board_id" becomes the board id, and "real_board_id" is stored as is.
                    String object_id = jw.getString("board_id");
                    String real_board_id = jw.getString("real_board_id");
                    UserBinder binder = new UserBinder();
                    binder.setEntityId(boardId);
                    binder.setObjectId(binderSdk.getUserId());
                    binder.setRealBoardId(real_board_id);
                    binder.setBoardId(object_id);

                    // Optional properties are copied only when present, so a binder missing
                    // is_meet keeps its meet flag unset rather than false.
                    if (jw.has("is_meet")) {
                        boolean isMeet = jw.getBoolean("is_meet");
                        binder.setMeet(Boolean.valueOf(isMeet));
                    }
                    if (jw.has("last_feed_timestamp")) {
                        long timestamp = jw.getLong("last_feed_timestamp");
                        binder.setLastFeedTimestamp(Long.valueOf(timestamp));
                    }

                    // A board already cached under the same id is replaced by this new object;
                    // cached boards absent from the response stay in the map.
                    binders.put(boardId, binder);
                }
            }

            if (callback != null) {
                // The callback gets the live values view of the whole map, including boards added
                // by earlier responses.
                callback.onCompleted(binders.values());
            }
        } else {
            if (callback != null) {
                // Failures report code 0 with the response's string form, unlike the other
                // handlers, which pass the response's own error code and description.
                callback.onError(0, response.toString());
            }
        }
    }

    @Override
    public void getInviteeById(String id, Callback<UserBinder> callback) {
        // Delegates the lookup by binder id to CoreSdkUtils without touching the local cache.
        CoreSdkUtils.queryUserBoardByBinderId(id, callback);
    }

    @Override
    public void loadInvitee(String email, String userId, Callback<UserBinder> callback) {
        // Same meet key query as getInviteeByEmail, but for the given userId, which becomes both
        // the request object and the owner of the returned binder.
        if (StringUtils.isEmpty(email)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }


        SdkRequest req = new SdkRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.putData("meet_key", email);
        Log.d(TAG, "queryMeet(), req={}", req);
        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    UserBinder binder = null;
                    JsonWrapper data = resp.getData();
                    if (data != null) {
                        String boardId = data.getString("id");
                        binder = new UserBinder();
                        binder.setEntityId(boardId);
                        binder.setObjectId(userId);
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends CREATE_BOARD; a null name is sent as an empty string, and the result is resolved
     * through handleCreateBinderResponse.
     */
    public void createBinderWithOptions(String name, boolean restricted, final Callback<UserBinder> callback) {
        SdkRequest req = new SdkRequest("CREATE_BOARD");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.putData("name", name == null ? "" : name);
        // Exactly one flag is sent: is_restricted for restricted boards, otherwise
        // is_use_member_avatar_as_cover.
        if (restricted) {
            req.putData("is_restricted", Boolean.valueOf(true));
        } else {
            req.putData("is_use_member_avatar_as_cover", Boolean.valueOf(true));
        }

        Log.d(TAG, "createBinder(), request={}", req);
        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                handleCreateBinderResponse(resp, callback);
            }
        });
    }

    @Override
    public void addInvitee(final InviteesVO invitees, boolean sendInvite, final Callback<UserBinder> callback) {
        // Unlike searchInvitees, a null invitees object throws here instead of logging and
        // returning.
        if (invitees == null) {
            throw new IllegalArgumentException("invitees must not be null");
        }
        SdkRequest request = new SdkRequest("CREATE_CONVERSATION");
        request.setRequestId(UUID.randomUUID().toString());
        List<String> emails = invitees.getEmails();
        // Each identifier list is added only when non-null and non-empty, so a request can go out
        // with none of them.
        if (emails != null && !emails.isEmpty()) {
            request.putData("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.putData("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.putData("unique_ids", uniqueIds);
        }

        Map<String, List<String>> cross_org_unique_ids = invitees.getExtraIds();
        // Converts the org id map into one entry per org, e.g. {"o1": ["u1", "u2"]} becomes
        // [{"org_id": "o1", "unique_ids": ["u1", "u2"]}]; entry order follows the map's key order.
        if (cross_org_unique_ids != null && !cross_org_unique_ids.isEmpty()) {
            List<Map> items = new ArrayList<>();
            Set<String> orgIds = cross_org_unique_ids.keySet();
            for(String orgId : orgIds) {
                Map item = new HashMap();
                item.put("org_id", orgId);
                item.put("unique_ids", cross_org_unique_ids.get(orgId));
                items.add(item);
            }
            // Below Android KitKat the list is sent as a JSON string from JsonHelper, otherwise as
            // the list itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String json = JsonHelper.stringify(items);
                request.putData("cross_org_unique_ids", json);
            } else {
                request.putData("cross_org_unique_ids", items);
            }
        }
        // sendInvite controls invite_directly, while supress_invite_feed is always true for
        // conversations created here.
        request.putOption("invite_directly", Boolean.valueOf(sendInvite));
        request.putOption("supress_invite_feed", Boolean.valueOf(true));
        Log.d(TAG, "startConversation(), request={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {

            @Override
            public void onItem(SdkResponse resp, String action) {
                handleCreateBinderResponse(resp, callback);
            }
        });
    }

    @Override
    public void searchInvitees(InviteesVO inviteesVO, Callback<List<UserBinder>> callback) {
        // A null argument logs and returns without calling the callback.
        if (inviteesVO == null) {
            Log.w(TAG, "retrieveConversations(), <inviteesVO> cannot be null!!");
            return;
        }
        // Queries existing conversations for the current user using the same identifier fields
        // that addInvitee sends, without the invite options.
        SdkRequest req = new SdkRequest("GET_CONVERSATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());

        List<String> emails = inviteesVO.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.putData("emails", emails);
        }

        List<String> userIds = inviteesVO.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.putData("user_ids", userIds);
        }

        List<String> uniqueIds = inviteesVO.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.putData("unique_ids", uniqueIds);
        }

        Map<String, List<String>> cross_org_unique_ids = inviteesVO.getExtraIds();
        if (cross_org_unique_ids != null && !cross_org_unique_ids.isEmpty()) {
            List<Map> items = new ArrayList<>();
            Set<String> orgIds = cross_org_unique_ids.keySet();
            for(String orgId : orgIds) {
                Map item = new HashMap();
                item.put("org_id", orgId);
                item.put("unique_ids", cross_org_unique_ids.get(orgId));
                items.add(item);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String json = JsonHelper.stringify(items);
                req.putData("cross_org_unique_ids", json);
            } else {
                req.putData("cross_org_unique_ids", items);
            }
        }
        Log.d(TAG, "retrieveConversations(), req={}", req);
        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    // A new list is built on each response and the boards are not cached; a
                    // SUCCESS response with no data or no "boards" completes with an empty list.
                    List<UserBinder> boards = new ArrayList<>();
                    JsonWrapper data = resp.getData();
                    if (data != null) {
                        List<JsonWrapper> list = data.getObjectList("boards");
                        if (list != null) {
                            for(JsonWrapper jw : list) {
                                String boardId = jw.getString("id");
                                UserBinder binder = new UserBinder();
                                binder.setEntityId(boardId);
                                binder.setObjectId(binderSdk.getUserId());
                                boards.add(binder);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(boards);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createInvitee(UserBinder binder, String name, final Callback<UserBinder> callback) {
        // Both checks return without calling the callback, so callers get no notice when the
        // binder is null or the name empty.
        if (binder == null) {
            Log.w(TAG, "duplicateBinder(), <userBinder> cannot be null!");
            return;
        }

        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
            return;
        }

        // Sends DUPLICATE_BOARD with the source binder's board id and the new name; the new
        // board's id comes back in the response data.
        SdkRequest req = new SdkRequest("DUPLICATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.putData("name", name);
        req.putData("id", binder.getBoardId());
        Log.d(TAG, "duplicateBinder(), req={}", req);
        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    UserBinder binder = null;
                    JsonWrapper data = resp.getData();
                    if (data != null) {
                        String id = data.getString("id");
                        binder = new UserBinder();
                        // The copy is built from the returned id only and is not added to the
                        // binders cache.
                        binder.setEntityId(id);
                        binder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void inviteToBinder(UserBinder binder, final InviteesVO invitees, int role, String message,
                               boolean isExternalOnly, boolean immediate, final Callback<Void> callback) {
        // A null binder or invitees object logs and returns without calling the callback.
        if (binder == null || invitees == null) {
            Log.w(TAG, "inviteMembers(), <binder> or <invitees> cannot be null!");
            return;
        }

        SdkRequest request = new SdkRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        // The request targets the board id, not the user, and role is sent unchanged as
        // access_type.
        request.setObjectId(binder.getBoardId());
        // The silent option is set only when the SDK already holds the board object.
        if (binderSdk.isEnabled(binder.getBoardId())) {
            request.setSilent(true);
        }
        request.putData("access_type", Integer.valueOf(role));

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.putData("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.putData("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.putData("unique_ids", uniqueIds);
        }

        // Team ids are sent only by this method; the create and search requests do not include
        // them.
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            request.putData("team_ids", teamIds);
        }

        Map<String, List<String>> cross_org_unique_ids = invitees.getExtraIds();
        // Same per-org conversion and KitKat branch as in addInvitee.
        if (cross_org_unique_ids != null && !cross_org_unique_ids.isEmpty()) {
            List<Map> items = new ArrayList<>();
            Set<String> orgIds = cross_org_unique_ids.keySet();
            for(String orgId : orgIds) {
                Map item = new HashMap();
                item.put("org_id", orgId);
                item.put("unique_ids", cross_org_unique_ids.get(orgId));
                items.add(item);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String json = JsonHelper.stringify(items);
                request.putData("cross_org_unique_ids", json);
            } else {
                request.putData("cross_org_unique_ids", items);
            }
        }

        // The message is sent only when the StringUtils.isEmpty check on it fails.
        if (!StringUtils.isEmpty(message)) {
            request.putData("message", message);
        }

        // isExternalOnly is sent as email_off and immediate as invite_directly.
        request.putOption("email_off", Boolean.valueOf(isExternalOnly));
        request.putOption("invite_directly", Boolean.valueOf(immediate));
        Log.d(TAG, "inviteMembers(), request={}", request);
        binderSdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setInviteeRole(UserBinder binder, int role, final Callback<Void> callback) {
        // Unlike the other methods' null checks, a null binder is reported to the callback as
        // error 404.
        if (binder == null) {
            if (callback != null) {
                callback.onError(404, "no user board.");
            }
            return;
        }

        SdkRequest req = new SdkRequest("UPDATE_NOTIFICATION_LEVEL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // Targets the binder's id under the current user and sends role as
        // push_notification_level.
        req.setItemId(binder.getId());
        req.putData("push_notification_level", Integer.valueOf(role));
        Log.d(TAG, "setNotificationLevel: req={}", req);

        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Clears the cached conversations and cancels the conversation subscription, if there is one.
     */
    public void unsubscribeConversations() {
        conversations.clear();
        if (!StringUtils.isEmpty(conversationSubscriptionId)) {
            binderSdk.unregister(conversationSubscriptionId);
            conversationSubscriptionId = null;
        }
    }

    /**
     * Builds an UPDATE_ORG_PUBLIC_BOARD request for the binder's id under the current user that
     * sets only is_favorite.
     */
    private SdkRequest buildFavoriteRequest(UserBinder binder, boolean favorite) {
        SdkRequest request = new SdkRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.setItemId(binder.getId());
        request.putData("is_favorite", Boolean.valueOf(favorite));
        return request;
    }

    /**
     * Builds the same UPDATE_ORG_PUBLIC_BOARD request shape, carrying accessed_time with the value
     * 0 instead of is_favorite.
     */
    private SdkRequest buildAccessedTimeRequest(UserBinder binder) {
        SdkRequest request = new SdkRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.setItemId(binder.getId());
        request.putData("accessed_time", Long.valueOf(0L));
        return request;
    }

    /**
     * Applies a batch of change records from the subscription to the binders map and passes the
     * results to the listener.
     */
    private void handleBindersUpdate(SdkResponse resp) {
        Log.i(TAG, "handleBindersUpdate, " + resp);
        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            List<JsonWrapper> items = resp.getData().getObjectList("boards");
            if (items != null) {
                // The three lists are created only when a matching record appears, so null means
                // no change of that kind in this batch.
                List<UserBinder> added = null;
                List<UserBinder> updated = null;
                List<UserBinder> removed = null;
                for(JsonWrapper item : items) {
                    String boardId = item.getString("id");
                    String operation = item.getString("operation");

                    // ADD reuses a cached binder with the same id when one exists, so listeners
                    // and earlier callbacks keep sharing one object; otherwise a new binder is
                    // created and cached.
                    if ("ADD".equals(operation)) {
                        UserBinder binder = binders.get(boardId);
                        if (binder == null) {
                            binder = new UserBinder();
                            binder.setEntityId(boardId);
                            binder.setObjectId(binderSdk.getUserId());
                            binders.put(boardId, binder);
                        }
                        if (added == null) {
                            added = new ArrayList<>();
                        }
                        added.add(binder);
                    } else if ("UPDATE".equals(operation)) {
                        UserBinder binder = binders.get(boardId);
                        // UPDATE records for ids not in the cache are skipped, and cached ones
                        // have their own cached data cleared.
                        if (binder != null) {
                            if (updated == null) {
                                updated = new ArrayList<>();
                            }
                            updated.add(binder);
                            binder.clearCache();
                        }
                    } else if ("DELETE".equals(operation)) {
                        if (removed == null) {
                            removed = new ArrayList<>();
                        }
                        // DELETE removes the cached binder; when none was cached a placeholder
                        // with just the id and owner is reported so the listener still learns of
                        // the removal.
                        UserBinder binder = binders.remove(boardId);
                        if (binder == null) {
                            binder = new UserBinder();
                            binder.setEntityId(boardId);
                            binder.setObjectId(binderSdk.getUserId());
                        }
                        removed.add(binder);
                    }
                }

                // Notifications go out in the order added, updated, removed, and only for
                // non-empty lists; with no listener the cache is still updated. For records [a
                // ADD, b UPDATE with b not cached, c DELETE] the listener gets added [a] and
                // removed [c] but no update call.
                if (listener != null) {
                    if (added != null && !added.isEmpty()) {
                        listener.onInviteesLoaded2(added);
                    }
                    if (updated != null && !updated.isEmpty()) {
                        listener.onInviteesUpdated(updated);
                    }
                    if (removed != null && !removed.isEmpty()) {
                        listener.onInviteesRemoved2(removed);
                    }
                }
            }
        }
    }


    /**
     * Shared builder for board actions that need only a type, the binder's object id and its board
     * id sent as "id"; an empty type throws IllegalArgumentException before anything is sent.
     */
    private <T> void sendRequest2(UserBinder binder, String type, BinderSdkApi.ItemCallback callback) {
        if (StringUtils.isEmpty(type)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }

        String requestId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest(type);
        request.setRequestId(requestId);
        request.setObjectId(binder.getObjectId());
        request.putData("id", binder.getBoardId());

        Log.d(TAG, "sendRequest(), request={}", request);
        binderSdk.sendRequest(request, callback);
    }

    /**
     * Resolves the id returned by a create request against the cache, returning the cached
     * instance when present; a new binder is returned without being added to the map.
     */
    private void handleCreateBinderResponse(SdkResponse resp, final Callback<UserBinder> callback) {
        Log.d(TAG, "handleCreateBinderResponse, " + resp);
        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            String boardId = resp.getData().getString("id");
            UserBinder binder = binders.get(boardId);
            if (binder == null) {
                binder = new UserBinder();
                binder.setEntityId(boardId);
                binder.setObjectId(binderSdk.getUserId());
            }
            if (callback != null) {
                callback.onCompleted(binder);
            }

        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    @Override
    public void createInviteeWithOptions(String name, String description, long routingChannel, boolean acdFlag,
                                          boolean srFlag, final Callback<UserBinder> callback) {
        // Sends ACD_SR_CREATE_REQUEST with null name and description sent as empty strings and the
        // routing channel and both flags as given.
        SdkRequest req = new SdkRequest("ACD_SR_CREATE_REQUEST");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.putData("name", name == null ? "" : name);
        req.putData("description", description == null ? "" : description);
        req.putData("routing_channel", Long.valueOf(routingChannel));
        req.putData("is_acd", Boolean.valueOf(acdFlag));
        req.putData("is_sr", Boolean.valueOf(srFlag));
        Log.d(TAG, "createACDSRBinder(), request={}", req);
        binderSdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String action) {
                Log.d(TAG, "createACDSRBinder(), response={}", resp);
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    // The created board is resolved the same way as in handleCreateBinderResponse:
                    // the cached instance when present, otherwise an uncached new binder.
                    String boardId = resp.getData().getString("id");
                    UserBinder binder = binders.get(boardId);
                    if (binder == null) {
                        binder = new UserBinder();
                        binder.setEntityId(boardId);
                        binder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }
}

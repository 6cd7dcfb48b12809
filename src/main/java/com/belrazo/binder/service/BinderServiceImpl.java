/*
 * Turns each BinderApi call into an SdkRequest for the BinderSdkApi client taken from SdkHolder,
 * mostly addressed to the object id of the one Binder2 held here. One-shot calls go through
 * sendRequest with an ItemCallback that passes SUCCESS to onCompleted and any other status to
 * onError. Subscriptions first register a random request id with loadItem and then send a request
 * flagged as a subscription; the repeated replies are merged into the id-keyed maps for members,
 * waiting users and transactions and then passed to the listeners. Replies to the board
 * subscription move the ContentState field and drive the BinderListener callbacks. Set the binder
 * id with subscribeBinder or subscribeUserBinder before the other calls; cleanup unregisters every
 * subscription and drops the listeners.
 */
package com.belrazo.binder.service;

import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.core.ApprovalStatus;
import com.belrazo.binder.core.ContentState;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.util.FlowEntityFactory;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BitFlags;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.BinderSdkApi.ItemUpdateCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.isdk.model.SdkResponse.ResponseStatus;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-instance subscription ids, listeners and entity caches around a single Binder2. Most
 * requests take their object id from that binder when they are built, so a call made after the id
 * changes is sent to the new board. fetchOwnerCap and duplicateBinder are addressed to the
 * client's user id instead, and updateACDRequest sets no object id at all.
 */
public class BinderServiceImpl implements BinderApi {
    private static final String LOG_TAG = "t";
    /**
     * Static, so all instances share it. subscribeBoard adds one on every call, including a repeat
     * call that reuses an existing request id. unsubscribeBoard subtracts one only when it holds
     * an id. Within this class the counter is only written to the log.
     */
    private static int subscribeCount;
    /**
     * Set once in the constructor from SdkHolder.getSdk() and never reassigned. Every request,
     * registration and local value lookup goes through it.
     */
    private BinderSdkApi client;
    /**
     * Not null after construction, because the constructor puts in an empty Binder2 in place of
     * null and no other code assigns the field. subscribeBinder and subscribeUserBinder overwrite
     * its object id.
     */
    private Binder2 binder;
    /**
     * Receives board-level callbacks from onSubscribeResponse, handleEvents and
     * handleMembersUpdate. It is set by setBinderListenerWithOptions and nulled by cleanup, and
     * every dispatch checks it for null first.
     */
    private BinderListener viewCallback;
    /**
     * Null before the first board reply and again after cleanup. Otherwise it holds READY,
     * UPTODATE, MEET_UPTODATE or NONE, as set by onSubscribeResponse. When an UPTODATE reply
     * arrives, this earlier value decides whether the listener gets onSynced or
     * onOnlineChanged(true).
     */
    private ContentState state;
    /**
     * Non-empty while a board subscription is registered with the client. Repeat calls to
     * subscribeBoard reuse it, so loadItem is registered only once. unsubscribeBoard sends it in
     * the UNSUBSCRIBE_BOARD request and then clears it.
     */
    private String boardSubscribeRequestId;
    /**
     * Id of the live "users" list subscription, or null. subscribeMembers replaces it, after
     * unregistering any earlier one.
     */
    private String membersRequestId;
    /**
     * Within this class it is only read, and reset to null, in unregisterPendingRequest.
     */
    private String pendingRequestId;
    private AudioListener waitingUsersListener;
    /**
     * Shared member cache, filled by handleMembersResponse (which clears it first) and by
     * handleMembersUpdate. handleEvents also adds placeholder members for unknown typing or
     * entering users. cleanup does not clear it.
     */
    private Map<String, BoardMember> membersById;
    /**
     * Waiting-room entities keyed by id. handleWaitingUsersResponse only adds entries;
     * handleWaitingUsersUpdate adds, keeps and removes them.
     */
    private Map<String, AudioComponentEntity> waitingUsersById;
    private ContentListener transactionsListener;
    /**
     * Task2 cache keyed by transaction id. handleTransResponse replaces entries and
     * handleTransUpdates adds and removes them. Nothing in this class clears it.
     */
    private Map<String, Task2> transactionsById;
    private String transactionsRequestId;
    private String waitingUsersRequestId;

    public BinderServiceImpl() {
        // Starts with a fresh Binder2 whose object id is only set later, by subscribeBinder or
        // subscribeUserBinder.
        this(new Binder2());
    }

    public BinderServiceImpl(Binder2 binder) {
        new HashMap<>();
        // Taken once here. A client later installed in SdkHolder is not seen by this instance.
        this.client = SdkHolder.getSdk();
        // A null argument falls back to an empty Binder2, so the rest of the class can call
        // this.binder without a null check.
        if (binder != null) {
            this.binder = binder;
        } else {
            this.binder = new Binder2();
        }

        // Each cache starts empty. They are plain HashMaps, so the lists handed to callbacks from
        // their values() have no defined order.
        this.membersById = new HashMap<>();
        this.waitingUsersById = new HashMap<>();
        this.transactionsById = new HashMap<>();
    }

    private void subscribeBoard(final Callback<ContentState> callback) {
        // Registration happens only when no id is held. Both the first reply and later pushes go
        // to onSubscribeResponse with the callback captured here, at the first call. A callback
        // passed to a later call while the subscription is live is never invoked; that call only
        // re-sends the request.
        if (StringUtils.isEmpty(this.boardSubscribeRequestId)) {
            String itemId = this.boardSubscribeRequestId = UUID.randomUUID().toString();
            this.client.loadItem(itemId, new ItemUpdateCallback() {
                @Override
                public void onItem(SdkResponse response, String itemId) {
                    BinderServiceImpl.this.onSubscribeResponse(response, callback);
                }

                @Override
                public void onItemUpdated(SdkResponse response, String itemId) {
                    BinderServiceImpl.this.onSubscribeResponse(response, callback);
                }
            });
        }

        // Built on every call, with the current binder object id and the stored request id. send()
        // takes no callback; replies arrive only through the loadItem registration above.
        SdkRequest req = new SdkRequest("SUBSCRIBE_BOARD");
        req.setObjectId(this.binder.getObjectId());
        req.setRequestId(this.boardSubscribeRequestId);
        req.setSubscribe(true);
        Log.i(LOG_TAG, "subscribe(), req={}", req);
        this.client.send(req);
        ++subscribeCount;
        Log.i(LOG_TAG, "subscribe(), mSubscribeCount={}", subscribeCount);
    }

    @Override
    public void cleanup() {
        // UNSUBSCRIBE_BOARD goes out before the other listeners are unregistered. Clearing state
        // afterwards means a later subscription's first UPTODATE reply reports
        // onOnlineChanged(true) and not onSynced. The entity caches are kept.
        this.unsubscribeBoard();
        this.unsubscribeMembers();
        this.unregisterPendingRequest();
        this.unsubscribeRoomUsers();
        this.unsubscribeTransactions();
        this.state = null;
        this.viewCallback = null;
        this.waitingUsersListener = null;
    }

    @Override
    public void subscribeBinder(String binderId, Callback<ContentState> callback) {
        // A null or empty id gives callback.onError(404, "No binder id") and leaves the binder's
        // object id unchanged. Otherwise the id is written into the binder before subscribing. If
        // a subscription is already live, its request id is reused with the new object id.
        if (StringUtils.isEmpty(binderId)) {
            if (callback != null) {
                callback.onError(404, "No binder id");
            }

        } else {
            this.binder.setObjectId(binderId);
            this.subscribeBoard(callback);
        }
    }

    @Override
    public void subscribeAllMembers(Callback<List<BoardMember>> callback) {
        // false turns off the status-100 filter in both member handlers.
        this.subscribeMembers(false, callback);
    }

    @Override
    public void fetchOwnerCap(final Callback<Map<String, Object>> callback) {
        // The constructor never leaves binder null, but the check reports a 404 through the
        // callback if it ever is.
        if (this.binder == null) {
            Log.w(LOG_TAG, "fetchOwnerCap: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }

        } else {
            // An owner with a non-empty id decides the org by itself, even when its orgId is null.
            // A null orgId then ends in the 404 "No binder owner" branch.
            BoardMember owner = this.binder.getOwner();
            String orgId = null;
            if (owner != null && !TextUtils.isEmpty(owner.getId())) {
                orgId = owner.getOrgId();
            } else {
                // Use the members' organization when they all share the same one
                List<String> orgIds = new ArrayList<>();
                List<BoardMember> members = this.binder.loadMembers(true);
                if (members != null) {
                    Iterator<BoardMember> iterator = members.iterator();

                    while (iterator.hasNext()) {
                        BoardMember member = iterator.next();
                        String id = member.getOrgId();
                        // A member with no org counts as the org "". For example, orgs "A", "A"
                        // and null give the distinct list ["A", ""]. Its size is 2, so orgId stays
                        // null and the request is not sent.
                        if (id == null) {
                            id = "";
                        }

                        if (!orgIds.contains(id)) {
                            orgIds.add(id);
                        }
                    }
                }

                // Needs exactly one distinct value. An empty or null member list leaves orgIds
                // empty and orgId null. A single "" passes this test, but the isEmpty check below
                // then rejects it.
                if (orgIds.size() == 1) {
                    orgId = orgIds.get(0);
                }
            }

            Log.i(LOG_TAG, "fetchOwnerCap: orgId={}", orgId);
            if (!StringUtils.isEmpty(orgId)) {
                // Captured by the callback and filled only on SUCCESS. A success reply without
                // data or group_cap still completes, with this empty map.
                final Map<String, Object> capabilities = new HashMap<>();
                String requestId = UUID.randomUUID().toString();
                SdkRequest req = new SdkRequest("GET_ORG_GROUP_CAP");
                req.setRequestId(requestId);
                // The request is addressed to the current user, not the binder; the org id goes in
                // group_id.
                req.setObjectId(this.client.getUserId());
                req.putData("group_id", orgId);
                Log.i(LOG_TAG, "fetchOrgCap: req={}", req);
                this.client.sendRequest(req, new ItemCallback() {
                    @Override
                    public void onItem(SdkResponse response, String requestId) {
                        Log.i(LOG_TAG, "onResponse: response={}", response);
                        if (response.getStatus() == ResponseStatus.SUCCESS) {
                            JsonWrapper data = response.getData();
                            if (data != null) {
                                JsonWrapper groupCap = data.getObject("group_cap");
                                if (groupCap != null) {
                                    capabilities.put("has_branding", groupCap.getBoolean("has_branding"));
                                    capabilities.put("has_board_owner_delegate", groupCap.getBoolean("has_board_owner_delegate"));
                                    capabilities.put("is_board_delegate_option_enabled", groupCap.getBoolean("is_board_delegate_option_enabled"));
                                    capabilities.put("hide_belrazo_logo", groupCap.getBoolean("hide_belrazo_logo"));
                                    capabilities.put("has_sip", groupCap.getBoolean("has_sip"));
                                    // Each privilege field is read as a long and wrapped in
                                    // BitFlags, so callers get a BitFlags value, not a raw number.
                                    capabilities.put("board_owner_privileges", new BitFlags(groupCap.getLong("board_owner_privileges")));
                                    capabilities.put("board_editor_privileges", new BitFlags(groupCap.getLong("board_editor_privileges")));
                                    capabilities.put("board_viewer_privileges", new BitFlags(groupCap.getLong("board_viewer_privileges")));
                                    // tags is a JSON string nested inside group_cap. It is parsed
                                    // into a Map<String, String> using optString values.
                                    String tagsStr = groupCap.getString("tags");
                                    if (!StringUtils.isEmpty(tagsStr)) {
                                        try {
                                            Map<String, String> tags = new HashMap<>();
                                            JSONObject tagsJson = new JSONObject(tagsStr);
                                            Iterator<String> keyIterator = tagsJson.keys();

                                            while (keyIterator.hasNext()) {
                                                String k = keyIterator.next();
                                                String v = tagsJson.optString(k);
                                                tags.put(k, v);
                                            }

                                            if (!tags.isEmpty()) {
                                                capabilities.put("tags", tags);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // The callback runs only after the whole map is built.
                            // inviteMembersDirectly depends on that to read
                            // has_board_owner_delegate.
                            if (callback != null) {
                                callback.onCompleted(capabilities);
                            }
                        } else if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }

                    }
                });
            } else {
                Log.w(LOG_TAG, "fetchOwnerCap: no binder owner");
                if (callback != null) {
                    callback.onError(404, "No binder owner");
                }
            }

        }
    }

    @Override
    public void fetchBots(final Callback<List<Bot>> callback) {
        if (this.binder == null) {
            Log.w(LOG_TAG, "fetchBots: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }

        } else {
            // The reply's "bots" list is read into Bot objects that hold only name and url.
            SdkRequest req = new SdkRequest("BOARD_GET_BOTS");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            Log.i(LOG_TAG, "fetchBots: req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    Log.i(LOG_TAG, "onResponse: response={}", response);
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        // Starts empty, so a success reply without data or bots completes with an
                        // empty list, never null.
                        List<Bot> bots = new ArrayList<>();
                        JsonWrapper data = response.getData();
                        if (data != null) {
                            List<JsonWrapper> botList = data.getObjectList("bots");
                            if (botList != null) {
                                Iterator<JsonWrapper> iterator = botList.iterator();

                                while (iterator.hasNext()) {
                                    JsonWrapper botJson = iterator.next();
                                    Bot bot = new Bot();
                                    bot.setName(botJson.getString("name"));
                                    bot.setUrl(botJson.getString("url"));
                                    bots.add(bot);
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onCompleted(bots);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    public void subscribeRoomUsers(final Callback<List<AudioComponentEntity>> callback) {
        // Drops any earlier waiting_users registration first, so each instance keeps at most one
        // of them.
        this.unsubscribeRoomUsers();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        this.waitingUsersRequestId = UUID.randomUUID().toString();
        // loadItem is registered before send, so the listener is in place before the request goes
        // out. Both handlers read and write waitingUsersById.
        this.client.loadItem(this.waitingUsersRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                BinderServiceImpl.this.handleWaitingUsersUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String itemId) {
                BinderServiceImpl.this.handleWaitingUsersResponse(response, callback);
            }
        });
        req.setRequestId(this.waitingUsersRequestId);
        req.setObjectId(this.binder.getObjectId());
        req.setSubscribe(true);
        // The property value picks which board list the generic RETRIEVE_LIST subscription
        // returns. Members use "users" and transactions use "transactions".
        req.putData("property", "waiting_users");
        Log.i(LOG_TAG, "subscribeRoomUsers(), req={}", req);
        this.client.send(req);
    }

    @Override
    public UserBinder getUserBinder() {
        // binder is never null here, so the result is whatever the binder's getUserBoard returns.
        return this.binder == null ? null : this.binder.getUserBoard();
    }

    @Override
    public Binder2 getBinder() {
        return this.binder;
    }

    @Override
    public String getBinderUserId() {
        // No null check; it dereferences the binder's user board directly.
        return this.binder.getUserBoard().getId();
    }

    @Override
    public List<BinderFileResource> getMeetRecordResources() {
        // Reads the id list from the client synchronously, with an empty item id, and sends no
        // request. Empty ids are skipped and a null list gives an empty result. Each resource is
        // only an id bound to this binder's object id.
        List<BinderFileResource> resources = new ArrayList<>();
        List<String> ids = this.client.getListValues(this.binder.getObjectId(), "", "meet_record_all_resources");
        if (ids != null) {
            Iterator<String> iterator = ids.iterator();

            while (iterator.hasNext()) {
                String id = iterator.next();
                if (!StringUtils.isEmpty(id)) {
                    BinderFileResource resource = new BinderFileResource();
                    resource.setEntityId(id);
                    resource.setObjectId(this.binder.getObjectId());
                    resources.add(resource);
                }
            }
        }

        return resources;
    }

    @Override
    public List<BoardMember> getAllMembers() {
        return this.binder.getMembers();
    }

    @Override
    public boolean isAutoRecording() {
        // Sends no request. The result is exactly client.containsValue for the auto_recording key
        // on this binder.
        return this.client.containsValue(this.binder.getObjectId(), "", "auto_recording");
    }

    // Sends one BOARD_INVITE request per invitee
    private void sendSeparatedInvites(InviteesVO invitees, int accessType, String msg, boolean emailOff, boolean directlyAdded, Callback<Void> callback) {
        // The same callback is shared by every request, so it fires once per request. For example,
        // emails [a, b] and teams [t] give three BOARD_INVITE requests and up to three callback
        // calls, in category order: emails, user ids, unique ids, teams, then cross-org ids.
        Log.i(LOG_TAG, "sendSeparatedInvites()");
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            Iterator<String> iterator = emails.iterator();

            while (iterator.hasNext()) {
                // Each single-element Arrays.asList list fills just one category slot; the other
                // slots get null, which sendInvite leaves out of the request.
                this.sendInvite(Arrays.asList(new String[]{iterator.next()}), null, null, null, null, accessType, msg, emailOff, directlyAdded, callback);
            }
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            Iterator<String> iterator = userIds.iterator();

            while (iterator.hasNext()) {
                this.sendInvite(null, Arrays.asList(new String[]{iterator.next()}), null, null, null, accessType, msg, emailOff, directlyAdded, callback);
            }
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            Iterator<String> iterator = uniqueIds.iterator();

            while (iterator.hasNext()) {
                this.sendInvite(null, null, Arrays.asList(new String[]{iterator.next()}), null, null, accessType, msg, emailOff, directlyAdded, callback);
            }
        }

        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            Iterator<String> iterator = teamIds.iterator();

            while (iterator.hasNext()) {
                this.sendInvite(null, null, null, Arrays.asList(new String[]{iterator.next()}), null, accessType, msg, emailOff, directlyAdded, callback);
            }
        }

        Map<String, List<String>> crossOrgMap = invitees.getExtraIds();
        if (crossOrgMap != null && !crossOrgMap.isEmpty()) {
            // Each cross-org id is split out on its own. {org1: [u1, u2]} becomes two requests,
            // each carrying [{org_id: org1, unique_ids: [u1]}] or [{org_id: org1, unique_ids:
            // [u2]}], in the map's keySet order.
            for (String orgId : crossOrgMap.keySet()) {
                List<String> crossOrgUniqueIds = crossOrgMap.get(orgId);
                if (crossOrgUniqueIds != null && !crossOrgUniqueIds.isEmpty()) {
                    for (String crossOrgUniqueId : crossOrgUniqueIds) {
                        List<Map<String, Object>> crossOrgUniqueIdList = new ArrayList<>();
                        Map<String, Object> crossOrgUniqueIdMap = new HashMap<>();
                        crossOrgUniqueIdMap.put("org_id", orgId);
                        crossOrgUniqueIdMap.put("unique_ids", Arrays.asList(new String[]{crossOrgUniqueId}));
                        crossOrgUniqueIdList.add(crossOrgUniqueIdMap);
                        this.sendInvite(null, null, null, null, crossOrgUniqueIdList, accessType, msg, emailOff, directlyAdded, callback);
                    }
                }
            }
        }
    }

    /**
     * The name is included only when StringUtils.isEmpty rejects the value.
     */
    public void createRoomUser(final String userId, final Callback<Void> callback) {
        // The userId argument is sent under the "name" key of a CREATE_WAITING_USER request on
        // this binder. On success the callback receives null.
        SdkRequest req = new SdkRequest("CREATE_WAITING_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        if (!StringUtils.isEmpty(userId)) {
            req.putData("name", userId);
        }

        Log.i(LOG_TAG, "createRoomUser: req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void updateDescription(String description, final Callback<Void> notify) {
        // A null description becomes "", so the request always carries a description field.
        String text = description == null ? "" : description;
        String requestId = UUID.randomUUID().toString();
        SdkRequest req = new SdkRequest("UPDATE_BOARD");
        req.setObjectId(this.binder.getObjectId());
        req.setRequestId(requestId);
        req.putData("description", text);
        Log.i(LOG_TAG, "updateDescription(), request={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (notify != null) {
                        notify.onCompleted(null);
                    }
                } else if (notify != null) {
                    Log.e(LOG_TAG, "Error when delete binder: {}", response.getErrorDescription());
                    notify.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void retrieveVisibleMembers(Callback<List<BoardMember>> callback) {
        // A one-shot read with the status-100 filter on; it registers no subscription.
        this.retrieveMembers(true, callback);
    }

    /**
     * Only unregisters the listener and forgets the id. Unlike unsubscribeBoard, it sends no
     * request to the server.
     */
    private void unsubscribeMembers() {
        if (!StringUtils.isEmpty(this.membersRequestId)) {
            this.client.unregister(this.membersRequestId);
            this.membersRequestId = null;
        }

    }

    @Override
    public void setBinderListener(BinderListener listener) {
        // Delegates with null options.
        this.setBinderListenerWithOptions(listener, null);
    }

    private void unsubscribeRoomUsers() {
        if (!StringUtils.isEmpty(this.waitingUsersRequestId)) {
            this.client.unregister(this.waitingUsersRequestId);
            this.waitingUsersRequestId = null;
        }

    }

    private void unsubscribeTransactions() {
        if (!StringUtils.isEmpty(this.transactionsRequestId)) {
            this.client.unregister(this.transactionsRequestId);
            this.transactionsRequestId = null;
        }

    }

    @Override
    public void setBinderListenerWithOptions(BinderListener callback, Options options) {
        this.viewCallback = callback;
    }

    /**
     * Read by handleWaitingUsersUpdate. While it is null, updates still change waitingUsersById
     * but nobody is notified.
     */
    public void setRosterListener(AudioListener callback) {
        this.waitingUsersListener = callback;
    }

    @Override
    public void setContentListener(ContentListener listener) {
        // Read by handleTransUpdates. While it is null, the transaction cache is still updated.
        this.transactionsListener = listener;
    }

    @Override
    public void subscribeUserBinder(UserBinder binder, Callback<ContentState> callback) {
        // A null UserBinder gives a 404 error. Otherwise its board id, not its own entity id,
        // becomes the binder object id.
        if (binder == null) {
            if (callback != null) {
                callback.onError(404, "No binder object");
            }

        } else {
            this.binder.setObjectId(binder.getBoardId());
            this.subscribeBoard(callback);
        }
    }

    @Override
    public void deleteBinder(final Callback<Void> callback) {
        // The board id goes in the data under object_id; the request's own object id is not set.
        String requestId = UUID.randomUUID().toString();
        SdkRequest req = new SdkRequest("DELETE_BOARD");
        req.setRequestId(requestId);
        req.putData("object_id", this.binder.getObjectId());
        Log.i(LOG_TAG, "deleteBinder(), request={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    Log.e(LOG_TAG, "Error when delete binder: {}", response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void setBinderActive(boolean enabled) {
        // Passed straight to the client with no request or callback. The client's isEnabled result
        // later makes invite and cover uploads silent.
        this.client.setActive(this.binder.getObjectId(), enabled);
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String msg, boolean emailOff, Callback<Void> notify) {
        // Same as inviteMembersDirectly with directlyAdded false.
        this.inviteMembersDirectly(invitees, accessType, msg, emailOff, false, notify);
    }

    @Override
    public void inviteMembersDirectly(final InviteesVO invitees, final int accessType, final String msg, final boolean emailOff, final boolean directlyAdded, final Callback<Void> notify) {
        // A self member with restricted access or owner-delegate status skips the capability
        // lookup and sends one batched request. Otherwise fetchOwnerCap runs first, which costs
        // one more round trip, before the strategy is picked.
        if (this.canInvite()) {
            this.fetchOwnerCap(new Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> capabilities) {
                    Log.i(LOG_TAG, "fetchOwnerCap: completed");
                    // When the map lacks has_board_owner_delegate, for example because group_cap
                    // was missing, a single batched request is sent.
                    if (capabilities != null && capabilities.containsKey("has_board_owner_delegate")) {
                        boolean hasOwnerDelegate = ((Boolean) capabilities.get("has_board_owner_delegate")).booleanValue();
                        Log.i(LOG_TAG, "fetchOwnerCap: value={}", hasOwnerDelegate);
                        // true sends one request per invitee through sendSeparatedInvites; false
                        // sends everything in a single request.
                        if (hasOwnerDelegate) {
                            BinderServiceImpl.this.sendSeparatedInvites(invitees, accessType, msg, emailOff, directlyAdded, notify);
                        } else {
                            BinderServiceImpl.this.sendInvites(invitees, accessType, msg, emailOff, directlyAdded, notify);
                        }
                    } else {
                        BinderServiceImpl.this.sendInvites(invitees, accessType, msg, emailOff, directlyAdded, notify);
                    }

                }

                @Override
                public void onError(int errorCode, String errorMesg) {
                    Log.e(LOG_TAG, "fetchOwnerCap: errorCode={}, message={}", errorCode, errorMesg);
                    // Any capability failure, including the 404 when no org can be found, still
                    // sends the batched invite, so the caller's notify receives the invite's own
                    // result.
                    BinderServiceImpl.this.sendInvites(invitees, accessType, msg, emailOff, directlyAdded, notify);
                }
            });
        } else {
            this.sendInvites(invitees, accessType, msg, emailOff, directlyAdded, notify);
        }

    }

    /**
     * Builds one BOARD_INVITE for all invitees. Null or empty categories and an empty message are
     * left out, while access_type, email_off and invite_directly are always sent. notify fires
     * exactly once per call.
     */
    private void sendInvites(InviteesVO invitees, int accessType, String msg, boolean emailOff, boolean directlyAdded, final Callback<Void> notify) {
        Log.i(LOG_TAG, "sendInvites()");
        SdkRequest req = new SdkRequest("BOARD_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        // The request is marked silent whenever the client reports this binder id as enabled (see
        // setBinderActive).
        if (this.client.isEnabled(this.binder.getObjectId())) {
            req.setSilent(true);
        }

        req.putData("access_type", Integer.valueOf(accessType));
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.putData("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.putData("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.putData("unique_ids", uniqueIds);
        }

        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            req.putData("team_ids", teamIds);
        }

        if (!StringUtils.isEmpty(msg)) {
            req.putData("message", msg);
        }

        Map<String, List<String>> crossOrgMap = invitees.getExtraIds();
        if (crossOrgMap != null && !crossOrgMap.isEmpty()) {
            List<Map<String, Object>> orgIds = new ArrayList<>();

            // Regroups the map into a list of {org_id, unique_ids} objects, one per org, in keySet
            // order. For example, {o1: [u1, u2], o2: [u3]} gives [{org_id: o1, unique_ids: [u1,
            // u2]}, {org_id: o2, unique_ids: [u3]}].
            for (String orgId : crossOrgMap.keySet()) {
                Map<String, Object> crossOrgUniqueIdMap = new HashMap<>();
                crossOrgUniqueIdMap.put("org_id", orgId);
                crossOrgUniqueIdMap.put("unique_ids", crossOrgMap.get(orgId));
                orgIds.add(crossOrgUniqueIdMap);
            }

            // Below API level 19 the list is sent as the JSON string made by JsonHelper.stringify;
            // from 19 on, the list object itself is sent.
            if (Build.VERSION.SDK_INT < 19) {
                req.putData("cross_org_unique_ids", JsonHelper.stringify(orgIds));
            } else {
                req.putData("cross_org_unique_ids", orgIds);
            }
        }

        req.putOption("email_off", Boolean.valueOf(emailOff));
        req.putOption("invite_directly", Boolean.valueOf(directlyAdded));
        Log.i(LOG_TAG, "sendInvites(), request={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (notify != null) {
                        notify.onCompleted(null);
                    }
                } else if (notify != null) {
                    notify.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    /**
     * Public form of the single-request invite, taking lists already split by category.
     * orgUniqueIds must already be in the [{org_id, unique_ids}] form, because it is passed
     * through unchanged.
     */
    public void sendInvite(List<String> emailIds, List<String> userIds, List<String> uniqueIds, List<String> teamIds, List<Map<String, Object>> orgUniqueIds, int accessType, String msg, boolean emailOff, boolean directlyAdded, final Callback<Void> notify) {
        Log.i(LOG_TAG, "sendInvite()");
        SdkRequest req = new SdkRequest("BOARD_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        if (this.client.isEnabled(this.binder.getObjectId())) {
            req.setSilent(true);
        }

        req.putData("access_type", Integer.valueOf(accessType));
        if (emailIds != null && !emailIds.isEmpty()) {
            req.putData("emails", emailIds);
        }

        if (userIds != null && !userIds.isEmpty()) {
            req.putData("user_ids", userIds);
        }

        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.putData("unique_ids", uniqueIds);
        }

        if (teamIds != null && !teamIds.isEmpty()) {
            req.putData("team_ids", teamIds);
        }

        if (!StringUtils.isEmpty(msg)) {
            req.putData("message", msg);
        }

        if (orgUniqueIds != null && !orgUniqueIds.isEmpty()) {
            if (Build.VERSION.SDK_INT < 19) {
                req.putData("cross_org_unique_ids", JsonHelper.stringify(orgUniqueIds));
            } else {
                req.putData("cross_org_unique_ids", orgUniqueIds);
            }
        }

        req.putOption("email_off", Boolean.valueOf(emailOff));
        req.putOption("invite_directly", Boolean.valueOf(directlyAdded));
        Log.i(LOG_TAG, "sendInvite(), request={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (notify != null) {
                        notify.onCompleted(null);
                    }
                } else if (notify != null) {
                    notify.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    private void unregisterPendingRequest() {
        // Same pattern as the other unsubscribe helpers: unregister, then null the id so a second
        // call does nothing.
        if (!StringUtils.isEmpty(this.pendingRequestId)) {
            this.client.unregister(this.pendingRequestId);
            this.pendingRequestId = null;
        }

    }

    @Override
    public void subscribeTransactions(final Callback<List<Task2>> callback) {
        // Unlike subscribeMembers and subscribeRoomUsers, it does not unregister first.
        // transactionsRequestId is overwritten, and cleanup unregisters only the id held at that
        // moment.
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        this.transactionsRequestId = UUID.randomUUID().toString();
        // Registered before send, so a reply cannot arrive before the listener exists.
        this.client.loadItem(this.transactionsRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                BinderServiceImpl.this.handleTransUpdates(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String itemId) {
                BinderServiceImpl.this.handleTransResponse(response, callback);
            }
        });
        req.setRequestId(this.transactionsRequestId);
        req.setObjectId(this.binder.getObjectId());
        req.setSubscribe(true);
        req.putData("property", "transactions");
        Log.i(LOG_TAG, "subscribeTransactions(), req={}", req);
        this.client.send(req);
    }

    /**
     * Treats the reply as a list of {id, operation} changes. ADD reuses a cached entity or creates
     * and caches one; UPDATE reports only ids already known; DELETE removes the id and reports it
     * if it was cached; other operations are ignored. For example, [u1 ADD, u2 UPDATE, u1 DELETE]
     * on an empty cache gives added [u1], updated [], removed [u1], and the cache ends empty.
     */
    private void handleWaitingUsersUpdate(SdkResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "handleWaitingUsersUpdate(), no response");
        } else {
            if (response.getStatus() == ResponseStatus.SUCCESS) {
                List<AudioComponentEntity> updated = new ArrayList<>();
                List<AudioComponentEntity> added = new ArrayList<>();
                List<AudioComponentEntity> removed = new ArrayList<>();
                JsonWrapper data = response.getData();
                List<JsonWrapper> users = data.getObjectList("waiting_users");
                if (users != null) {
                    for (JsonWrapper user : users) {
                        String id = user.getString("id");
                        String operation = user.getString("operation");
                        AudioComponentEntity waitingUser;
                        if ("ADD".equals(operation)) {
                            waitingUser = this.waitingUsersById.get(id);
                            // New entities get the client and binder id, so they can read their
                            // own values later. A repeated ADD for a known id returns the same
                            // instance and adds no duplicate to the map.
                            if (waitingUser == null) {
                                waitingUser = new AudioComponentEntity(this.client, this.binder.getObjectId(), id);
                                this.waitingUsersById.put(id, waitingUser);
                            }

                            added.add(waitingUser);
                        } else if ("UPDATE".equals(operation)) {
                            waitingUser = this.waitingUsersById.get(id);
                            if (waitingUser != null) {
                                updated.add(waitingUser);
                            }
                        } else if ("DELETE".equals(operation)) {
                            waitingUser = this.waitingUsersById.remove(id);
                            if (waitingUser != null) {
                                removed.add(waitingUser);
                            }
                        }
                    }
                }

                // Each non-empty list goes out in one listener call per reply; empty lists produce
                // no call.
                if (this.waitingUsersListener != null) {
                    if (!added.isEmpty()) {
                        this.waitingUsersListener.onRosterChanged(added);
                    }

                    if (!updated.isEmpty()) {
                        this.waitingUsersListener.onRosterRemoved(updated);
                    }

                    if (!removed.isEmpty()) {
                        this.waitingUsersListener.onRosterAdded(removed);
                    }
                }
            }

        }
    }

    @Override
    public void sendInviteWithMeetOption(List<String> emailIds, List<String> userIds, List<String> uniqueIds, List<String> teamIds, List<Map<String, Object>> orgUniqueIds, int accessType, String msg, boolean emailOff, boolean directlyAdded, boolean isMeet, final Callback<Void> notify) {
        // Same request as sendInvite with one extra option, is_meet. The log tag text matches
        // sendInvite, so both look the same in logs.
        Log.i(LOG_TAG, "sendInvite()");
        SdkRequest req = new SdkRequest("BOARD_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        if (this.client.isEnabled(this.binder.getObjectId())) {
            req.setSilent(true);
        }

        req.putData("access_type", Integer.valueOf(accessType));
        if (emailIds != null && !emailIds.isEmpty()) {
            req.putData("emails", emailIds);
        }

        if (userIds != null && !userIds.isEmpty()) {
            req.putData("user_ids", userIds);
        }

        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.putData("unique_ids", uniqueIds);
        }

        if (teamIds != null && !teamIds.isEmpty()) {
            req.putData("team_ids", teamIds);
        }

        if (!StringUtils.isEmpty(msg)) {
            req.putData("message", msg);
        }

        // Same API-level split as sendInvites: below 19 the cross-org list is sent as a JSON
        // string, otherwise as a list object.
        if (orgUniqueIds != null && !orgUniqueIds.isEmpty()) {
            if (Build.VERSION.SDK_INT < 19) {
                req.putData("cross_org_unique_ids", JsonHelper.stringify(orgUniqueIds));
            } else {
                req.putData("cross_org_unique_ids", orgUniqueIds);
            }
        }

        req.putOption("email_off", Boolean.valueOf(emailOff));
        req.putOption("invite_directly", Boolean.valueOf(directlyAdded));
        req.putOption("is_meet", Boolean.valueOf(isMeet));
        Log.i(LOG_TAG, "sendInvite(), request={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (notify != null) {
                        notify.onCompleted(null);
                    }
                } else if (notify != null) {
                    notify.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    public void subscribeMembers(final boolean excludingHidden, final Callback<List<BoardMember>> callback) {
        // Drops the earlier members subscription first. excludingHidden is captured by both
        // handlers and stays fixed for the life of this subscription.
        this.unsubscribeMembers();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        this.membersRequestId = UUID.randomUUID().toString();
        this.client.loadItem(this.membersRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                BinderServiceImpl.this.handleMembersUpdate(response, excludingHidden);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String itemId) {
                BinderServiceImpl.this.handleMembersResponse(response, callback, excludingHidden);
            }
        });
        req.setRequestId(this.membersRequestId);
        req.setObjectId(this.binder.getObjectId());
        req.setSubscribe(true);
        // Asks for the "users" property. Replies land in membersById, which retrieveMembers also
        // rebuilds.
        req.putData("property", "users");
        Log.i(LOG_TAG, "subscribeMembers(), req={}", req);
        this.client.send(req);
    }

    /**
     * Same change-list rules as handleWaitingUsersUpdate, applied to Task2 objects built with
     * Task2.create(binder id, transaction id). Unknown UPDATE or DELETE ids are dropped, and an
     * ADD for a known id reuses the cached task.
     */
    private void handleTransUpdates(SdkResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "handleTransUpdates(), no response");
        } else {
            if (response.getStatus() == ResponseStatus.SUCCESS) {
                List<Task2> updated = new ArrayList<>();
                List<Task2> added = new ArrayList<>();
                List<Task2> removed = new ArrayList<>();
                JsonWrapper data = response.getData();
                List<JsonWrapper> transactions = data.getObjectList("transactions");
                if (transactions != null) {
                    for (JsonWrapper transaction : transactions) {
                        String id = transaction.getString("id");
                        String operation = transaction.getString("operation");
                        Task2 task;
                        if ("ADD".equals(operation)) {
                            task = this.transactionsById.get(id);
                            if (task == null) {
                                task = Task2.create(this.binder.getObjectId(), id);
                                this.transactionsById.put(id, task);
                            }

                            added.add(task);
                        } else if ("UPDATE".equals(operation)) {
                            task = this.transactionsById.get(id);
                            if (task != null) {
                                updated.add(task);
                            }
                        } else if ("DELETE".equals(operation)) {
                            task = this.transactionsById.remove(id);
                            if (task != null) {
                                removed.add(task);
                            }
                        }
                    }
                }

                // Each non-empty list is passed in a single call to transactionsListener, and only
                // when that listener is set.
                if (this.transactionsListener != null) {
                    if (!added.isEmpty()) {
                        this.transactionsListener.onPagesRemoved(added);
                    }

                    if (!updated.isEmpty()) {
                        this.transactionsListener.onPagesAdded(updated);
                    }

                    if (!removed.isEmpty()) {
                        this.transactionsListener.onPagesUpdated(removed);
                    }
                }
            }

        }
    }

    @Override
    public void renameBinder(String name, final Callback<Void> callback) {
        SdkRequest req = new SdkRequest("UPDATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        // A null name is sent as "", so the field is always present.
        req.putData("name", name == null ? "" : name);
        Log.i(LOG_TAG, "renameBinder(), req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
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
     * Treats the reply as a full list. Each id gets a new Task2 that replaces any cached one. The
     * map is not cleared, so ids missing from this reply stay cached. The callback receives every
     * cached task, in HashMap order.
     */
    private void handleTransResponse(SdkResponse response, Callback<List<Task2>> callback) {
        if (response == null) {
            Log.w(LOG_TAG, "handleTransResponse(), no response");
        } else {
            if (response.getStatus() == ResponseStatus.SUCCESS) {
                JsonWrapper data = response.getData();
                List<JsonWrapper> transactions = data.getObjectList("transactions");
                if (transactions != null) {
                    Iterator<JsonWrapper> iterator = transactions.iterator();

                    while (iterator.hasNext()) {
                        JsonWrapper transaction = iterator.next();
                        String id = transaction.getString("id");
                        Task2 task = Task2.create(this.binder.getObjectId(), id);
                        this.transactionsById.put(id, task);
                    }
                }

                if (callback != null) {
                    List<Task2> list = new ArrayList<>(this.transactionsById.values());
                    callback.onCompleted(list);
                }
            } else if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }

        }
    }

    @Override
    public void finalizeSignatureFile(BoardFile file, final Callback<Void> callback) {
        // A null file is only logged; the callback is not called.
        if (file == null) {
            Log.w(LOG_TAG, "finalizeSignatureFile: < file> cannot be null!");
        } else {
            SdkRequest req = new SdkRequest("START_SIGNATURE");
            req.setRequestId(UUID.randomUUID().toString());
            // The file id travels as the request item id, not as a data field.
            req.setItemId(file.getId());
            req.setObjectId(this.binder.getObjectId());
            Log.i(LOG_TAG, "finalizeSignatureFile: req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    /**
     * Handles both the first reply and every later push of the board subscription, so the callback
     * can fire many times. A success reply without data is ignored. When data is present, events
     * are handled after the state branch whatever the state string is.
     */
    private void onSubscribeResponse(SdkResponse response, Callback<ContentState> callback) {
        ResponseStatus code = response.getStatus();
        Log.i(LOG_TAG, "onSubscribeResponse(), code={}", code);
        JsonWrapper data = response.getData();
        String state;
        if (code != ResponseStatus.ERROR) {
            if (data != null) {
                state = data.getString("state");
                // READY updates state and reports offline (onOnlineChanged(false)), but does not
                // complete the callback.
                if ("BOARD_STATE_READY".equals(state)) {
                    this.state = ContentState.READY;
                    if (this.viewCallback != null) {
                        this.viewCallback.onOnlineChanged(false);
                    }
                } else if ("BOARD_STATE_UPTODATE".equals(state)) {
                    Log.i(LOG_TAG, "onSubscribeResponse: mState={}", this.state);
                    if (this.viewCallback != null) {
                        // The earlier state decides what the listener is told. READY followed by
                        // UPTODATE gives onSynced. An UPTODATE with state null or NONE, such as
                        // the first reply after subscribing or after cleanup, gives
                        // onOnlineChanged(true).
                        if (this.state != null && this.state != ContentState.NONE) {
                            this.viewCallback.onSynced();
                        } else {
                            this.viewCallback.onOnlineChanged(true);
                        }
                    }

                    // Set only after the listener check, so the check above sees the earlier
                    // state. The callback then receives UPTODATE.
                    this.state = ContentState.UPTODATE;
                    if (callback != null) {
                        callback.onCompleted(this.state);
                    }
                } else if ("MEET_STATE_UPTODATE".equals(state)) {
                    // A meeting state completes the callback without any listener call.
                    this.state = ContentState.MEET_UPTODATE;
                    if (callback != null) {
                        callback.onCompleted(this.state);
                    }
                }

                this.handleEvents(response);
            }

        } else {
            // An error reply whose data has state READY still sets READY and reports offline. With
            // no data the state becomes NONE. Any other state string leaves the state unchanged.
            if (data != null) {
                state = data.getString("state");
                if ("BOARD_STATE_READY".equals(state)) {
                    this.state = ContentState.READY;
                    if (this.viewCallback != null) {
                        this.viewCallback.onOnlineChanged(false);
                    }
                }
            } else {
                this.state = ContentState.NONE;
            }

            int errorCode = response.getErrorCode();
            // Error codes are routed as follows: 1001 goes to onFailed, 1002 and 3000 go to
            // onError2, 406 goes to onWarning, and any other code reaches only the callback.
            if (errorCode == 1001) {
                if (this.viewCallback != null) {
                    this.viewCallback.onFailed(response.getErrorCode(), response.getErrorDescription());
                }
            } else if (errorCode != 1002 && errorCode != 3000) {
                if (errorCode == 406 && this.viewCallback != null) {
                    this.viewCallback.onWarning(errorCode, response.getErrorDescription());
                }
            } else if (this.viewCallback != null) {
                this.viewCallback.onError2(response.getErrorCode(), response.getErrorDescription());
            }

            // The callback's onError runs for every error reply, after any listener call.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }

        }
    }

    public void setRoomUserStatus(AudioComponentEntity entity, ApprovalStatus status, final Callback<Void> callback) {
        // A null status is only logged; the callback is not called and the entity is not read.
        if (status == null) {
            Log.w(LOG_TAG, "setRoomUserStatus: <status> cannot be null!");
        } else {
            SdkRequest req = new SdkRequest("UPDATE_WAITING_USER");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(entity.getId());
            req.setObjectId(this.binder.getObjectId());
            // The enum constant name is sent as a string. The entity's id is the item id.
            req.putData("waiting_user_status", status.name());
            Log.i(LOG_TAG, "setRoomUserStatus: req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    public void leaveWaitingRoom(AudioComponentEntity entity, final Callback<Void> callback) {
        SdkRequest req = new SdkRequest("DELETE_WAITING_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        // The single waiting user id goes under "waiting_users" as a plain string.
        req.putData("waiting_users", entity.getId());
        Log.i(LOG_TAG, "leaveWaitingRoom: req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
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
     * Adds each id from the reply that is not yet cached and keeps existing entities as they are.
     * Nothing is removed, so the callback gets every entity cached so far, not just this reply's
     * ids.
     */
    private void handleWaitingUsersResponse(SdkResponse response, Callback<List<AudioComponentEntity>> callback) {
        if (response == null) {
            Log.w(LOG_TAG, "handleWaitingUsersResponse(), no response");
        } else {
            if (response.getStatus() == ResponseStatus.SUCCESS) {
                JsonWrapper data = response.getData();
                List<JsonWrapper> users = data.getObjectList("waiting_users");
                if (users != null) {
                    Iterator<JsonWrapper> iterator = users.iterator();

                    while (iterator.hasNext()) {
                        JsonWrapper user = iterator.next();
                        String id = user.getString("id");
                        if (this.waitingUsersById.get(id) == null) {
                            AudioComponentEntity waitingUser = new AudioComponentEntity(this.client, this.binder.getObjectId(), id);
                            this.waitingUsersById.put(id, waitingUser);
                        }
                    }
                }

                if (callback != null) {
                    List<AudioComponentEntity> waitingUsers = new ArrayList<>(this.waitingUsersById.values());
                    callback.onCompleted(waitingUsers);
                }
            } else if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }

        }
    }

    @Override
    public void retrieveMembers(final boolean excludingConnectedUsers, final Callback<List<BoardMember>> callback) {
        if (this.binder == null) {
            Log.w(LOG_TAG, "retrieveMembers(), <mBinder> cannot be null!");
        } else {
            // A one-shot request with no subscribe flag. Its reply still goes through
            // handleMembersResponse, which clears and rebuilds the membersById cache shared with a
            // live member subscription.
            SdkRequest req = new SdkRequest("RETRIEVE_LIST");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            req.putData("property", "users");
            Log.i(LOG_TAG, "retrieveMembers(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    BinderServiceImpl.this.handleMembersResponse(response, callback, excludingConnectedUsers);
                }
            });
        }
    }

    @Override
    public void setMemberAsOwner(BoardMember member, final Callback<Void> callback) {
        // Throws IllegalArgumentException on null, unlike most methods here, which only log.
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        } else {
            SdkRequest req = new SdkRequest("BOARD_SET_OWNER");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            // The member's id goes in data as boarduser_id.
            req.putData("boarduser_id", member.getId());
            Log.i(LOG_TAG, "setMemberAsOwner(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    @Override
    public void copyResource(final BinderFileResource resource, final UserBinder destBinder, Folder3 destFolder, final Callback<Void> callback) {
        // A null resource or destination is only logged and the callback is not called. destFolder
        // is optional; without it, no to_folder_id is sent.
        if (resource != null && destBinder != null) {
            SdkRequest req = new SdkRequest("BOARD_COPY_RESOURCE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            req.putData("resource_id", resource.getId());
            req.putData("to_board_id", destBinder.getBoardId());
            if (destFolder != null) {
                req.putData("to_folder_id", destFolder.getId());
            }

            Log.i(LOG_TAG, "copyResource(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        } else {
            Log.w(LOG_TAG, "copyResource(), <resource> or <binder> cannot be null");
        }

    }

    /**
     * Only entries whose key and value both pass StringUtils.isNotEmpty are sent. A JSONException stops the loop,
     * but the tags collected so far are still sent. With no usable tags, the request goes out
     * without a tags field.
     */
    @Override
    public void createUniqueTags(Map<String, String> tags, final Callback<Void> callback) {
        // BOARD_CREATE_OR_UPDATE_TAG differs from createTags only in its request type.
        SdkRequest req = new SdkRequest("BOARD_CREATE_OR_UPDATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        if (tags != null) {
            List<JSONObject> list = new ArrayList<>();
            Set<Map.Entry<String, String>> entrySet = tags.entrySet();

            try {
                Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            JSONObject json = new JSONObject();
                            json.put("key", key);
                            json.put("value", value);
                            list.add(json);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!list.isEmpty()) {
                req.putData("tags", list);
            }
        }

        // The object id is set after the tags. Even a null tag map sends a request, with no tags
        // field.
        req.setObjectId(this.binder.getObjectId());
        Log.i(LOG_TAG, "createUniqueTags(), req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                // Success is decided by response.isSuccess(), not by the status comparison the
                // other handlers use.
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void fetchPublicViewUrl(BinderFileResource resource, final PublicUrlCallback notify) {
        // A null resource is only logged and notify is not called.
        if (resource == null) {
            Log.w(LOG_TAG, "fetchPublicViewUrl(), <resource> is null");
        } else {
            SdkRequest req = new SdkRequest("GET_RESOURCE_PUBLIC_URL");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            req.putData("resource_id", resource.getId());
            Log.i(LOG_TAG, "fetchPublicViewUrl(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        // All three URLs stay null when the success reply has no data;
                        // notify.onResult gets them either way.
                        String url = null;
                        String thumbUrl = null;
                        String dlUrl = null;
                        JsonWrapper data = response.getData();
                        if (data != null) {
                            url = data.getString("url");
                            thumbUrl = data.getString("picture_url");
                            dlUrl = data.getString("download_url");
                        }

                        if (notify != null) {
                            notify.onResult(url, thumbUrl, dlUrl);
                        }
                    } else if (notify != null) {
                        notify.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    private void unsubscribeBoard() {
        // Does nothing unless a board subscription id is held. The unsubscribe request reuses that
        // id and is sent with a null callback before the loadItem listener is unregistered.
        if (!StringUtils.isEmpty(this.boardSubscribeRequestId)) {
            SdkRequest req = new SdkRequest("UNSUBSCRIBE_BOARD");
            req.setObjectId(this.binder.getObjectId());
            req.setRequestId(this.boardSubscribeRequestId);
            this.client.sendRequest(req, null);
            Log.i(LOG_TAG, "cleanup(), mBinderSubscribeRequestId={}", this.boardSubscribeRequestId);
            this.client.unregister(this.boardSubscribeRequestId);
            this.boardSubscribeRequestId = null;
            // Subtracted once per held id, so one unsubscribe matches one id, not each
            // subscribeBoard call.
            --subscribeCount;
            Log.i(LOG_TAG, "unsubscribe(), mSubscribeCount={}", subscribeCount);
        }
    }

    @Override
    public void changeMemberRole(BoardMember member, int accessType, final Callback<Void> callback) {
        if (member == null) {
            // A null member throws instead of being logged.
            throw new IllegalArgumentException("<member> must not be null!");
        } else {
            SdkRequest req = new SdkRequest("BOARD_UPDATE_USER");
            req.setRequestId(UUID.randomUUID().toString());
            // The member id is the item id and the new role goes in access_type.
            req.setItemId(member.getId());
            req.setObjectId(this.binder.getObjectId());
            req.putData("access_type", Integer.valueOf(accessType));
            Log.i(LOG_TAG, "changeMemberRole(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    @Override
    public void removeMember(BoardMember member, final Callback<Void> callback) {
        // The member is not null-checked. Its id is sent as user_id in the data.
        SdkRequest req = new SdkRequest("BOARD_EXPEL_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        req.putData("user_id", member.getId());
        Log.i(LOG_TAG, "removeMember(), req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void submitSignatureFile(BoardFile file, final Callback<Void> callback) {
        // A null file is only logged and the callback is not called.
        if (file == null) {
            Log.w(LOG_TAG, "submitSignatureFile: < file> cannot be null!");
        } else {
            SdkRequest req = new SdkRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(file.getId());
            req.setObjectId(this.binder.getObjectId());
            Log.i(LOG_TAG, "submitSignatureFile: req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    @Override
    public void uploadBinderCover(String coverPath, String coverName, final Callback<Void> callback) {
        // Sends without logging the request. cover_path is always set, even when null; cover_name
        // only when it is non-empty.
        SdkRequest req = new SdkRequest("UPLOAD_BOARD_COVER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        // Silent under the same isEnabled rule as the invite requests.
        if (this.client.isEnabled(this.binder.getObjectId())) {
            req.setSilent(true);
        }

        req.putData("cover_path", coverPath);
        if (!StringUtils.isEmpty(coverName)) {
            req.putData("cover_name", coverName);
        }

        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    private boolean canInvite() {
        // Starts as true and becomes false only when the self member exists and is restricted or
        // an owner delegate. With no self member, inviting is allowed.
        boolean canInvite = true;
        boolean restrictedAccess = false;
        boolean ownerDelegate = false;
        if (this.binder != null) {
            BoardMember me = this.binder.getSelfMember();
            restrictedAccess = me != null && me.isRestrictedAccess();
            ownerDelegate = me != null && me.isOwnerDelegate();
        }

        if (restrictedAccess || ownerDelegate) {
            canInvite = false;
        }

        return canInvite;
    }

    @Override
    public void duplicateBinder(String name, final Callback<UserBinder> callback) {
        // The null check and the empty-name check only log; in both cases the callback is not
        // called.
        if (this.binder == null) {
            Log.w(LOG_TAG, "duplicateBinder(), no binder object!");
        } else if (StringUtils.isEmpty(name)) {
            Log.w(LOG_TAG, "duplicateBinder(), <newName> cannot be empty!");
        } else {
            SdkRequest req = new SdkRequest("DUPLICATE_BOARD");
            req.setRequestId(UUID.randomUUID().toString());
            // Addressed to the current user; the source board id goes in data as "id".
            req.setObjectId(this.client.getUserId());
            req.putData("name", name);
            req.putData("id", this.binder.getObjectId());
            Log.i(LOG_TAG, "duplicateBinder(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        // A success reply without data completes with null. Otherwise the new
                        // UserBinder is bound to the returned id and to the current user.
                        UserBinder newBoard = null;
                        JsonWrapper data = response.getData();
                        if (data != null) {
                            String id = data.getString("id");
                            newBoard = new UserBinder();
                            newBoard.setEntityId(id);
                            newBoard.setObjectId(BinderServiceImpl.this.client.getUserId());
                        }

                        if (callback != null) {
                            callback.onCompleted(newBoard);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    /**
     * A missing resource or empty email list is only logged and the callback is never called. A
     * message is added only when StringUtils.isNotEmpty accepts the text.
     */
    @Override
    public void emailPublicViewUrl(BinderFileResource resource, List<String> emails, String text, final Callback<Void> callback) {
        if (resource == null) {
            Log.w(LOG_TAG, "emailPublicViewUrl(), no resource!");
        } else if (emails != null && !emails.isEmpty()) {
            // Only reached with a non-null resource and a non-empty email list; the whole list is
            // sent in a single request.
            SdkRequest req = new SdkRequest("EMAIL_RESOURCE_PUBLIC_URL");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            req.putData("resource_id", resource.getId());
            req.putData("emails", emails);
            if (StringUtils.isNotEmpty(text)) {
                req.putData("message", text);
            }

            Log.i(LOG_TAG, "emailPublicViewUrl(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        } else {
            Log.w(LOG_TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
        }
    }

    @Override
    public void sendTypingIndication(final Callback<Void> callback) {
        // Sends a bare request with no data, on every call; nothing here limits how often it can
        // be sent.
        SdkRequest req = new SdkRequest("BOARD_SEND_TYPING_INDICATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        Log.i(LOG_TAG, "sendTypingIndication(), req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void createTags(Map<String, String> tags, final Callback<Void> callback) {
        // Only entries whose key and value are both non-empty become {key, value} objects. A
        // JSONException ends the loop but keeps the entries collected so far, and with no usable
        // entries the tags field is left out.
        SdkRequest req = new SdkRequest("BOARD_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        if (tags != null) {
            List<JSONObject> list = new ArrayList<>();
            Set<Map.Entry<String, String>> entrySet = tags.entrySet();

            try {
                Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            JSONObject json = new JSONObject();
                            json.put("key", key);
                            json.put("value", value);
                            list.add(json);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!list.isEmpty()) {
                req.putData("tags", list);
            }
        }

        req.setObjectId(this.binder.getObjectId());
        Log.i(LOG_TAG, "createTags(), req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public BinderFileResource getMeetRecordResource(long sequence) {
        // Reads the same id list as getMeetRecordResources and returns the first resource whose
        // getSequence equals the argument. For example, ids [r1, "", r2] where r2 reports 7 return
        // r2 when asked for 7. With no match, or a null list, the result is null.
        List<String> ids = this.client.getListValues(this.binder.getObjectId(), "", "meet_record_all_resources");
        if (ids != null) {
            Iterator<String> iterator = ids.iterator();

            while (iterator.hasNext()) {
                String id = iterator.next();
                if (!StringUtils.isEmpty(id)) {
                    BinderFileResource resource = new BinderFileResource();
                    resource.setEntityId(id);
                    resource.setObjectId(this.binder.getObjectId());
                    if (resource.getSequence() == sequence) {
                        return resource;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void createSignatureFile(BoardFile file, boolean copyAnnotations, String newName, final Callback<SignatureFile> callback) {
        // A null file is only logged and the callback is not called.
        if (file == null) {
            Log.w(LOG_TAG, "createSignatureFile: no original file!");
        } else {
            SdkRequest req = new SdkRequest("CREATE_BOARD_SIGNATURE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            req.putData("original_file", file.getId());
            req.putData("copy_annotations", Boolean.valueOf(copyAnnotations));
            // The new name is optional; without it, only original_file and copy_annotations are
            // sent.
            if (!TextUtils.isEmpty(newName)) {
                req.putData("new_file_name", newName);
            }

            Log.i(LOG_TAG, "createSignatureFile: req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        // The result stays null when the success reply has no data. Otherwise it
                        // wraps signature_id under this binder.
                        SignatureFile signature = null;
                        JsonWrapper data = response.getData();
                        if (data != null) {
                            signature = new SignatureFile();
                            signature.setEntityId(data.getString("signature_id"));
                            signature.setObjectId(BinderServiceImpl.this.binder.getObjectId());
                        }

                        if (callback != null) {
                            callback.onCompleted(signature);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    public void updateSignatureFile(BoardFile file, String name, String address, boolean orderMode, final Callback<Void> callback) {
        // The file is not null-checked. The address argument is sent under order_number, and
        // sign_by_order is always sent.
        SdkRequest req = new SdkRequest("UPDATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        req.setItemId(file.getId());
        if (!StringUtils.isEmpty(name)) {
            req.putData("name", name);
        }

        if (!StringUtils.isEmpty(address)) {
            req.putData("order_number", address);
        }

        req.putData("sign_by_order", Boolean.valueOf(orderMode));
        Log.i(LOG_TAG, "updateSignatureFile: req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void deleteSignatureFile(BoardFile file, final Callback<Void> callback) {
        // A null file is only logged.
        if (file == null) {
            Log.w(LOG_TAG, "deleteSignatureFile: < file> cannot be null!");
        } else {
            SdkRequest req = new SdkRequest("DELETE_BOARD_SIGNATURE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            // The file id goes in data as signature_id, not as the item id.
            req.putData("signature_id", file.getId());
            Log.i(LOG_TAG, "deleteSignatureFile: req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    @Override
    public void declineSignatureFile(BoardFile file, String msg, final Callback<Void> callback) {
        if (file == null) {
            // A null file is only logged. An empty message is left out of the request.
            Log.w(LOG_TAG, "declineSignatureFile: < file> cannot be null!");
        } else {
            SdkRequest req = new SdkRequest("DECLINE_SIGNATURE_ELEMENTS");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(file.getId());
            req.setObjectId(this.binder.getObjectId());
            if (!StringUtils.isEmpty(msg)) {
                req.putData("message", msg);
            }

            Log.i(LOG_TAG, "declineSignatureFile: req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    @Override
    public void fetchFeedStatus(Feed destFeed, final Callback<List<ItemUpdate>> callback) {
        // A null feed gives callback.onError(404, "no feed object").
        if (destFeed == null) {
            Log.w(LOG_TAG, "fetchFeedStatus: no feed object");
            if (callback != null) {
                callback.onError(404, "no feed object");
            }

        } else {
            SdkRequest req = new SdkRequest("FEED_GET_READ_STATUS");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            req.setItemId(destFeed.getId());
            Log.i(LOG_TAG, "fetchFeedStatus: req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        // Each member entry becomes an ItemUpdate whose page is a BoardMember
                        // bound to this binder. The timestamp is parsed from a string, and removed
                        // holds is_exact_time. For example, {boarduser_id: m1, timestamp: "1500",
                        // is_exact_time: true} gives page m1, timestamp 1500 and removed true.
                        List<ItemUpdate> itemUpdates = new ArrayList<>();
                        JsonWrapper data = response.getData();
                        if (data != null) {
                            List<JsonWrapper> memberObjectList = data.getObjectList("members");
                            if (memberObjectList != null && memberObjectList.size() > 0) {
                                for (int i = 0; i < memberObjectList.size(); ++i) {
                                    BoardMember member = new BoardMember();
                                    member.setEntityId(memberObjectList.get(i).getString("boarduser_id"));
                                    member.setObjectId(BinderServiceImpl.this.binder.getObjectId());
                                    ItemUpdate itemUpdate = new ItemUpdate();
                                    itemUpdate.page = member;
                                    // Long.parseLong throws NumberFormatException for a missing or
                                    // non-numeric timestamp string, which ends this callback
                                    // before onCompleted.
                                    itemUpdate.timestamp = Long.parseLong(memberObjectList.get(i).getString("timestamp"));
                                    itemUpdate.removed = memberObjectList.get(i).getBoolean("is_exact_time");
                                    itemUpdates.add(itemUpdate);
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onCompleted(itemUpdates);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    @Override
    public void fetchEntityBySequence(final String type, long sequence, final Callback<EntityBase> callback) {
        // Asks the server which item has the given sequence number for the given type; the entity
        // class is chosen from the type string once the reply arrives.
        SdkRequest req = new SdkRequest("QUERY_OBJECT_BY_SEQUENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());
        req.putData("type", type);
        req.putData("sequence", Long.valueOf(sequence));
        Log.i(LOG_TAG, "fetchEntityBySequence: req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    EntityBase find = null;
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        String objId = data.getString("item_id");
                        if (!TextUtils.isEmpty(objId)) {
                            if ("feed".equals(type)) {
                                find = new Feed();
                            } else if ("page".equals(type)) {
                                find = new Page2();
                            } else if ("todo".equals(type)) {
                                String wfId = BinderServiceImpl.this.client.getStringValue(BinderServiceImpl.this.binder.getObjectId(), objId, "todo_type");
                                find = FlowEntityFactory.create(wfId);
                            } else if ("flow".equals(type)) {
                                find = new ActionItem2();
                            }

                            if (find != null) {
                                find.setEntityId(objId);
                                find.setObjectId(BinderServiceImpl.this.binder.getObjectId());
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(find);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void copyTodo(ActionItem2 todo, UserBinder destBinder, final Callback<Void> callback) {
        if (destBinder == null) {
            Log.w(LOG_TAG, "copyTodo(), <destBinder> cannot be null");
        } else {
            SdkRequest req = new SdkRequest("BOARD_REQUEST_COPY_FLOW");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            req.putData("flow_id", todo.getId());
            req.putData("to_board_id", destBinder.getBoardId());
            Log.i(LOG_TAG, "copyTodo(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    @Override
    public void updateACDRequest(int status, String title, String subject, final Callback<Void> callback) {
        // Not addressed to any object; the board id goes in the data as board_id. Empty titles and
        // subjects are left out, and status is always sent.
        SdkRequest req = new SdkRequest("ACD_SR_UPDATE_REQUEST");
        req.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(title)) {
            req.putData("name", title);
        }

        if (!TextUtils.isEmpty(subject)) {
            req.putData("description", subject);
        }

        req.putData("status", Integer.valueOf(status));
        req.putData("board_id", this.binder.getObjectId());
        Log.i(LOG_TAG, "updateACDRequest(), req={}", req);
        this.client.sendRequest(req, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    @Override
    public void deleteTodo(ActionItem2 todo, final Callback<Void> callback) {
        // A null to-do gives callback.onError(404, "no to-do object").
        if (todo == null) {
            Log.w(LOG_TAG, "deleteTodo: cannot delete null to-do!");
            if (callback != null) {
                callback.onError(404, "no to-do object");
            }

        } else {
            SdkRequest req = new SdkRequest("PURE_FLOW_REQUEST_DELETE");
            req.setRequestId(UUID.randomUUID().toString());
            // The to-do id goes in data as item_id, unlike the item-id field used by the signature
            // requests.
            req.putData("item_id", todo.getId());
            req.setObjectId(this.binder.getObjectId());
            Log.i(LOG_TAG, "deleteTodo(), req={}", req);
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    @Override
    public void fetchFlow(EntityBase entity, final Callback<ActionItem2> callback) {
        Log.i(LOG_TAG, "fetchFlow: entity={}", entity);
        // A null entity gives a 404 error. A success reply with no flow_id completes with null.
        if (entity == null) {
            Log.w(LOG_TAG, "fetchFlow: no entity!");
            if (callback != null) {
                callback.onError(404, "no item object");
            }

        } else {
            SdkRequest req = new SdkRequest("GET_FLOW_FROM_ITEMOBJECT");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(this.binder.getObjectId());
            req.putData("item_id", entity.getId());
            this.client.sendRequest(req, new ItemCallback() {
                @Override
                public void onItem(SdkResponse response, String requestId) {
                    Log.i(LOG_TAG, "fetchFlow: response={}", response);
                    if (response.getStatus() == ResponseStatus.SUCCESS) {
                        ActionItem2 flow = null;
                        JsonWrapper data = response.getData();
                        if (data != null) {
                            String flowId = data.getString("flow_id");
                            if (!StringUtils.isEmpty(flowId)) {
                                flow = new ActionItem2();
                                flow.setEntityId(flowId);
                                flow.setObjectId(BinderServiceImpl.this.binder.getObjectId());
                            }
                        }

                        if (callback != null) {
                            callback.onCompleted(flow);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }
    }

    /**
     * Called from onSubscribeResponse for every non-error reply that has data. Each entry in
     * "event" is matched by name, and unknown names are skipped. Nothing is dispatched while
     * viewCallback is null.
     */
    private void handleEvents(SdkResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "handleEvents(), no response content!");
        } else {
            JsonWrapper data = response.getData();
            if (data != null && data.has("event")) {
                List<JsonWrapper> events = data.getObjectList("event");
                if (events != null) {
                    Iterator<JsonWrapper> iterator = events.iterator();

                    while (iterator.hasNext()) {
                        JsonWrapper event = iterator.next();
                        String eventName = event.getString("name");
                        if ("BOARD_THUMBNAIL_UPDATED".equals(eventName)) {
                            if (this.viewCallback != null) {
                                this.viewCallback.onCompleted2();
                            }
                        } else if ("BOARD_NAME_UPDATED".equals(eventName)) {
                            if (this.viewCallback != null) {
                                this.viewCallback.onCleared();
                            }
                        } else if ("BOARD_UPDATED".equals(eventName)) {
                            if (this.viewCallback != null) {
                                this.viewCallback.onCleared();
                            }
                        } else {
                            BoardMember member;
                            if ("BOARD_USER_IS_TYPING".equals(eventName)) {
                                if (this.viewCallback != null) {
                                    String boardUserId = event.getString("boarduser_id");
                                    long timestamp = event.getLong("timestamp");
                                    // An unknown typing user is added to membersById as a
                                    // placeholder bound to this binder; the cache keeps it until
                                    // handleMembersResponse next clears the map.
                                    member = this.membersById.get(boardUserId);
                                    if (member == null) {
                                        member = new BoardMember();
                                        member.setEntityId(boardUserId);
                                        member.setObjectId(this.binder.getObjectId());
                                        this.membersById.put(boardUserId, member);
                                    }

                                    this.viewCallback.onPageProgress(member, timestamp);
                                }
                            } else if ("BOARD_DELETED".equals(eventName)) {
                                if (this.viewCallback != null) {
                                    this.viewCallback.onDeclined();
                                }
                            } else if ("BOARD_USER_ENTER_BOARD".equals(eventName)) {
                                if (this.viewCallback != null) {
                                    // Uses the same placeholder rule as the typing event. The
                                    // ItemUpdate carries the member and the event timestamp.
                                    String boardUserId = event.getString("boarduser_id");
                                    member = this.membersById.get(boardUserId);
                                    if (member == null) {
                                        member = new BoardMember();
                                        member.setEntityId(boardUserId);
                                        member.setObjectId(this.binder.getObjectId());
                                        this.membersById.put(boardUserId, member);
                                    }

                                    ItemUpdate itemUpdate = new ItemUpdate();
                                    itemUpdate.page = member;
                                    itemUpdate.timestamp = event.getLong("timestamp");
                                    this.viewCallback.onItemUpdate(itemUpdate);
                                }
                            } else if ("BOARD_ROUTING_STATUS_UPDATED".equals(eventName) && this.viewCallback != null) {
                                this.viewCallback.onReady();
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Rebuilds membersById from scratch on every success. A repeated id keeps its first entry, and
     * when filtering is on, status-100 members are left out of the cache. The callback gets the
     * rebuilt values in HashMap order. A one-shot retrieveMembers call also replaces the cache
     * that subscription updates rely on.
     */
    private void handleMembersResponse(SdkResponse response, Callback<List<BoardMember>> callback, boolean excludingConnectedUsers) {
        if (response == null) {
            Log.w(LOG_TAG, "handleMembersResponse(), no response");
        } else {
            if (response.getStatus() == ResponseStatus.SUCCESS) {
                JsonWrapper data = response.getData();
                List<JsonWrapper> users = data.getObjectList("users");
                this.membersById.clear();
                if (users != null) {
                    Iterator<JsonWrapper> iterator = users.iterator();

                    while (iterator.hasNext()) {
                        JsonWrapper user = iterator.next();
                        String id = user.getString("id");
                        if (this.membersById.get(id) == null) {
                            BoardMember member = new BoardMember();
                            member.setEntityId(id);
                            member.setObjectId(this.binder.getObjectId());
                            // members with status 100 are left out when filtering
                            if (excludingConnectedUsers && member.getStatus() == 100) {
                                continue;
                            }

                            this.membersById.put(id, member);
                        }
                    }
                }

                if (callback != null) {
                    List<BoardMember> members = new ArrayList<>(this.membersById.values());
                    callback.onCompleted(members);
                }
            } else if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }

        }
    }

    /**
     * Applies a change list to membersById. ADD creates a member only for an unknown id, and
     * caches it only if it passes the filter. UPDATE reports only cached members that pass the
     * filter. DELETE removes and reports a cached id whatever its status.
     */
    private void handleMembersUpdate(SdkResponse response, boolean excludingHidden) {
        if (response == null) {
            Log.w(LOG_TAG, "handleMembersUpdate(), no response");
        } else {
            if (response.getStatus() == ResponseStatus.SUCCESS) {
                List<BoardMember> updated = new ArrayList<>();
                List<BoardMember> added = new ArrayList<>();
                List<BoardMember> removed = new ArrayList<>();
                JsonWrapper data = response.getData();
                List<JsonWrapper> users = data.getObjectList("users");
                if (users != null) {
                    for (JsonWrapper user : users) {
                        String id = user.getString("id");
                        String operation = user.getString("operation");
                        BoardMember member;
                        if ("ADD".equals(operation)) {
                            member = this.membersById.get(id);
                            if (member == null) {
                                member = new BoardMember();
                                member.setEntityId(id);
                                member.setObjectId(this.binder.getObjectId());
                                // When filtering is on, a new status-100 member is neither cached
                                // nor reported, so a later UPDATE or DELETE for its id finds
                                // nothing.
                                if (!excludingHidden || member.getStatus() != 100) {
                                    this.membersById.put(id, member);
                                }
                            }

                            // members with status 100 are left out when filtering
                            if (excludingHidden && member.getStatus() == 100) {
                                continue;
                            }

                            added.add(member);
                        } else if ("UPDATE".equals(operation)) {
                            member = this.membersById.get(id);
                            if (member != null && (!excludingHidden || member.getStatus() != 100)) {
                                updated.add(member);
                            }
                        } else if ("DELETE".equals(operation)) {
                            member = this.membersById.remove(id);
                            if (member != null) {
                                removed.add(member);
                            }
                        }
                    }
                }

                // Each non-empty list goes to viewCallback in a single call; empty lists, or a
                // null listener, produce no call.
                if (this.viewCallback != null) {
                    if (!added.isEmpty()) {
                        this.viewCallback.onPagesRemoved2(added);
                    }

                    if (!updated.isEmpty()) {
                        this.viewCallback.onPagesAdded2(updated);
                    }

                    if (!removed.isEmpty()) {
                        this.viewCallback.onPagesChanged(removed);
                    }
                }
            }

        }
    }
}

// A stand-in for the native library mxisdkcore (and the server behind it): a Robolectric shadow of
// MxBinderSdkCoreWrapper supplying its native methods. It speaks the wire format the Java side
// expects ("[10000]" + response JSON), feeds the subscriptions their states, accepts every LOGIN
// type as a plain sign-in (opening the user's database with the password that the app's key chain
// keeps, or storing a new one there), answers property reads from what it holds and keeps each request it
// received, in order; a meet started or joined gets a board and a key and is ready at once. It
// connects through the proxy it is given, which refuses it while the proxy's password (one put
// under (proxy host, "", "password")) is not the one it was given.
// Starting it also starts StandInServer for the server's HTTPS endpoints.
package com.belrazo.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(MxBinderSdkCoreWrapper.class)
public class ShadowMxBinderSdkCoreWrapper {
    private static final String SUCCESS = "RESPONSE_SUCCESS";
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());
    private static final Map<String, JSONArray> lists = Collections.synchronizedMap(new HashMap<String, JSONArray>());
    private static final List<String> meetBoards = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> IDS_ONLY = Arrays.asList("files", "folders", "todos");
    private static final List<String> PRESENCE = Arrays.asList("presence_status", "presence_message",
            "ooo_start_time", "ooo_end_time", "ooo_message", "is_customized");
    private static long lastHandle = 0;
    private static String domain;
    private static String dbPass;

    @RealObject
    private MxBinderSdkCoreWrapper realCore;

    // the core that received each request since the last reset, which the server's pushes reach
    private static final Map<String, ShadowMxBinderSdkCoreWrapper> senders = Collections.synchronizedMap(
            new HashMap<String, ShadowMxBinderSdkCoreWrapper>());

    private String networkStateRequestId;
    private String userStateRequestId;
    private String userId;
    private String proxyHost;
    private String proxyPassword;

    /** Every request the stand-in received since the last reset, oldest first. */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The password that the last sign-in opened the user's database with. */
    public static String getDbPass() {
        return dbPass;
    }

    /** The "type" of every request received, oldest first. */
    public static List<String> getRequestTypes() {
        List<String> types = new ArrayList<>();
        for (String request : getRequests()) {
            try {
                types.add(new JSONObject(request).optString("type"));
            } catch (JSONException e) {
                types.add("");
            }
        }
        return types;
    }

    /** Sets a value that the property getters answer for (objectId, itemId, propertyId). */
    public static void putProperty(String objectId, String itemId, String propertyId, Object value) {
        properties.put(key(objectId, itemId, propertyId), value);
    }

    /** The value the core holds for (objectId, itemId, propertyId), such as a signee's actor. */
    public static Object getProperty(String objectId, String itemId, String propertyId) {
        return properties.get(key(objectId, itemId, propertyId));
    }

    /**
     * Sets the list that RETRIEVE_LIST of (objectId, property) answers with; (user, "boards") is
     * also the timeline, (org, "group_users") the org's members, (board, "feeds") the board's
     * whole feed history, which its pages are taken from, and (user, "shared_boards") the boards I
     * share with that user.
     */
    public static void putList(String objectId, String property, JSONArray items) {
        lists.put(objectId + "/" + property, items);
    }

    /** Sets the list that RETRIEVE_LIST of (objectId, itemId, property) answers with: an item's own list, such as a folder's files. */
    public static void putList(String objectId, String itemId, String property, JSONArray items) {
        lists.put(objectId + "/" + itemId + "/" + property, items);
    }

    public static void reset() {
        dbPass = null;
        requests.clear();
        senders.clear();
        properties.clear();
        lists.clear();
        meetBoards.clear();
    }

    /**
     * The server pushes a change: the last request of this type whose text holds the part (or
     * every such request) is answered again with the data by the core that received it,
     * as a subscription's update.
     */
    public static void pushChange(String type, String part, JSONObject data, boolean every) {
        List<String> answered = new ArrayList<>();
        for (String request : getRequests()) {
            JSONObject json;
            try {
                json = new JSONObject(request);
            } catch (JSONException e) {
                continue;
            }
            if (type.equals(json.optString("type")) && request.contains(part)) {
                if (!every) {
                    answered.clear();
                }
                answered.add(json.optString("request_id"));
            }
        }
        if (answered.isEmpty()) {
            throw new IllegalStateException("no " + type + " in " + getRequestTypes());
        }
        for (String requestId : answered) {
            senders.get(requestId).push(requestId, data);
        }
    }

    private static String key(String objectId, String itemId, String propertyId) {
        return objectId + "/" + (itemId == null ? "" : itemId) + "/" + propertyId;
    }

    @Implementation
    protected long nativeInit(BinderSdkConfig config) {
        // The server's own HTTPS endpoints are answered on this machine as well.
        StandInServer.startFor(config.domainUrl);
        domain = config.domainUrl;
        boolean proxied = config.hasProxy && config.proxyConfig != null;
        proxyHost = proxied ? config.proxyConfig.proxy : null;
        proxyPassword = proxied ? config.proxyConfig.pass : null;
        synchronized (ShadowMxBinderSdkCoreWrapper.class) {
            return ++lastHandle;
        }
    }

    @Implementation
    protected void nativeUninit(long pointer) {
        networkStateRequestId = null;
        userStateRequestId = null;
    }

    @Implementation
    protected long nativeReconnectWithProxy(long pointer, boolean useProxy, boolean manual, boolean autoProxyUrl,
                                            boolean autoProxyDiscovery, boolean proxyToThroughTunnelFirst, int proxyType,
                                            String proxyHost, int proxyPort, boolean proxyServerRequiresPassword,
                                            String proxyUser, String proxyPassword) {
        // Connects again through the given proxy (none when useProxy is off) and tells its state.
        this.proxyHost = useProxy ? proxyHost : null;
        this.proxyPassword = proxyPassword;
        if (networkStateRequestId != null) {
            try {
                push(networkStateRequestId, networkState());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return 0;
    }

    @Implementation
    protected String nativeSendBinaryRequest(long pointer, byte[] request, String requestId) {
        return nativeSendRequest(pointer, new String(request), requestId);
    }

    @Implementation
    protected String nativeSendRequest(long pointer, String request, String requestId) {
        requests.add(request);
        senders.put(requestId, this);
        noteListSubscription(requestId, request);
        JSONObject data = new JSONObject();
        try {
            JSONObject req = new JSONObject(request);
            JSONObject reqData = req.optJSONObject("data");
            switch (req.optString("type")) {
                case "SUBSCIBE_NETWORK_STATE":
                    networkStateRequestId = requestId;
                    push(requestId, networkState());
                    break;
                case "SUBSCRIBE_USER_STATE":
                    userStateRequestId = requestId;
                    push(requestId, userState());
                    break;
                case "LOGIN":
                    userId = signIn(reqData);
                    // the user's database opens with the password kept in the key chain the app
                    // handed the core; the user's first sign-in makes one and stores it there
                    dbPass = realCore.GetDBPassFromKeyChain(userId + ".db");
                    if (dbPass.isEmpty()) {
                        dbPass = java.util.UUID.randomUUID().toString();
                        realCore.SetDBPassToKeyChain(userId + ".db", dbPass);
                    }
                    putProperty(userId, "", "id", userId);
                    // the signed-in user is itself
                    putProperty(userId, "", "user_id", userId);
                    putProperty(userId, "", "is_myself", true);
                    if (userStateRequestId != null) {
                        push(userStateRequestId, userState());
                    }
                    data.put("user_id", userId);
                    break;
                case "JOIN_MEET":
                    // A key that no meet holds is refused, as CHECK_PERSONAL_ROOM refuses it.
                    if (reqData != null && !reqData.optString("meet_key").isEmpty() && !holdsMeet(reqData.optString("meet_key"))) {
                        return failed(requestId);
                    }
                    // fall through: the held meet is joined
                case "START_MEET":
                    // A plain meet server: the meet gets a board and a key, and is ready at once.
                    String meetKey = reqData == null ? "" : reqData.optString("meet_key");
                    if (meetKey.isEmpty()) {
                        meetKey = String.valueOf(100000000 + meetBoards.size());
                    }
                    meetBoards.add("MB" + meetKey);
                    putProperty("MB" + meetKey, "", "topic", meetKey);
                    putProperty("MB" + meetKey, "", "user_board", "UB" + meetKey);
                    putProperty(userId, "UB" + meetKey, "board_id", "MB" + meetKey);
                    putProperty(userId, "UB" + meetKey, "is_meet_started", true);
                    putProperty("MB" + meetKey, "", "audio_conf_address", "127.0.0.1");
                    putProperty("MB" + meetKey, "", "video_conf_address", "127.0.0.1");
                    data.put("board_id", "MB" + meetKey);
                    data.put("meet_key", meetKey);
                    break;
                case "USER_CREATE_CALL_LOG":
                    // The call joins the user's call logs with its call id and its meet's key, type and
                    // status, and the user's call-logs subscription is told of it.
                    String callLog = "CL" + newId(requestId, request);
                    putProperty(req.optString("object_id"), callLog, "call_id", "C" + callLog.substring(2));
                    putProperty(req.optString("object_id"), callLog, "session_key", reqData.optString("session_key"));
                    putProperty(req.optString("object_id"), callLog, "type", reqData.optInt("call_type"));
                    putProperty(req.optString("object_id"), callLog, "status", reqData.optInt("call_status"));
                    if (listSubscriptions.containsKey(req.optString("object_id") + "/call_logs")) {
                        pushList(req.optString("object_id"), "call_logs", new JSONArray().put(new JSONObject().put("id", callLog).put("operation", "ADD")));
                    }
                    data.put("call_log_id", callLog);
                    break;
                case "USER_UPDATE_CALL_LOG":
                    // The call's log keeps the status, and the meet's key and board, the update sets.
                    for (String[] field : new String[][]{{"call_status", "status"}, {"session_key", "session_key"}, {"board_id", "board_id"}}) {
                        if (reqData.has(field[0])) {
                            putProperty(req.optString("object_id"), req.optString("item_id"), field[1], reqData.get(field[0]));
                        }
                    }
                    break;
                case "LEAVE_MEET":
                    // A call's meet is left: the server ends the call's log (230) and tells the user's call logs.
                    String leftKey = reqData == null ? "" : reqData.optString("meet_key");
                    for (String held : new ArrayList<>(properties.keySet())) {
                        String[] parts = held.split("/");
                        if (parts.length == 3 && parts[2].equals("session_key") && leftKey.equals(properties.get(held))
                                && listSubscriptions.containsKey(parts[0] + "/call_logs")
                                && properties.get(key(parts[0], parts[1], "status")) instanceof Integer
                                && (Integer) properties.get(key(parts[0], parts[1], "status")) < 200) {
                            putProperty(parts[0], parts[1], "status", 230);
                            pushList(parts[0], "call_logs", new JSONArray().put(new JSONObject().put("id", parts[1]).put("operation", "UPDATE")));
                        }
                    }
                    break;
                case "CHECK_PERSONAL_ROOM":
                case "SUBSCRIBE_PERSONAL_MEET_ROOM":
                    // A room is known while its meet runs; an unknown one is refused.
                    String roomKey = reqData == null ? "" : reqData.optString("meet_key");
                    if (!meetBoards.contains("MB" + roomKey)) {
                        return failed(requestId);
                    }
                    data.put("board_id", "MB" + roomKey);
                    break;
                case "USER_QUERY_USERBOARD_BY_MEET_KEY":
                    data.put("id", "UB" + (reqData == null ? "" : reqData.optString("meet_key")));
                    break;
                case "USER_QUERY_USERBOARD_BY_BOARD_ID":
                    // The user's own entry of a meet it started or joined.
                    String boardId = reqData == null ? "" : reqData.optString("id");
                    String key = boardId.startsWith("MB") ? boardId.substring(2) : boardId;
                    if (meetBoards.contains("MB" + key)) {
                        data.put("id", "UB" + key);
                    } else if (userBoardOf(boardId) != null) {
                        // or the user board that holds the board, as a new board's does
                        data.put("id", userBoardOf(boardId));
                    }
                    break;
                case "FEED_GET_READ_STATUS":
                    // The board's members (the list put under (board, "users")) but the feed's
                    // actor: the time each was last in if that was after the feed was made, else 0.
                    JSONArray readers = new JSONArray();
                    String readBoard = req.optString("object_id");
                    JSONArray boardUsers = lists.get(readBoard + "/users");
                    Object made = properties.get(key(readBoard, req.optString("item_id"), "created_time"));
                    for (int i = 0; boardUsers != null && i < boardUsers.length(); i++) {
                        String member = boardUsers.optJSONObject(i) == null ? boardUsers.optString(i) : boardUsers.optJSONObject(i).optString("id");
                        if (member.equals(properties.get(key(readBoard, req.optString("item_id"), "actor")))) {
                            continue;
                        }
                        Object accessed = properties.get(key(readBoard, member, "accessed_time"));
                        boolean read = accessed instanceof Number
                                && (!(made instanceof Number) || ((Number) accessed).longValue() >= ((Number) made).longValue());
                        readers.put(new JSONObject().put("boarduser_id", member)
                                .put("timestamp", read ? String.valueOf(accessed) : "0").put("is_exact_time", true));
                    }
                    data.put("members", readers);
                    break;
                case "SUBSCRIBE_BOARD":
                    // The board is synced as soon as it is subscribed.
                    data.put("state", "BOARD_STATE_UPTODATE");
                    break;
                case "SUBSCRIBE_BOARD_EVENTS":
                    if (meetBoards.contains(req.optString("object_id"))) {
                        data.put("events", new JSONArray().put(new JSONObject().put("name", "SESSION_READY")));
                    }
                    break;
                case "RETRIEVE_TIMELINE_V1":
                    // The user's timeline: the list put under (user, "boards").
                    JSONArray timeline = lists.get(req.optString("object_id") + "/boards");
                    if (timeline != null) {
                        data.put("boards", timeline);
                    }
                    break;
                case "RETRIEVE_SHARED_BOARDS":
                    // The boards I share with the user asked for: the list put under (that user, "shared_boards").
                    JSONArray shared = lists.get((reqData == null ? "" : reqData.optString("user_id")) + "/shared_boards");
                    if (shared != null) {
                        data.put("boards", shared);
                    }
                    break;
                case "SEARCH_ORG_MEMBER":
                    // The org's members (the list put under (org, "group_users")) that match the
                    // keyword, email or phone number asked for.
                    JSONArray members = lists.get(req.optString("object_id") + "/group_users");
                    if (members != null) {
                        data.put("group_users", matching(req.optString("object_id"), members, reqData));
                    }
                    break;
                case "RETRIEVE_LIST":
                    String property = reqData == null ? "" : reqData.optString("property");
                    JSONArray items = lists.get(req.optString("object_id") + "/" + property);
                    String listItem = req.optString("item_id");
                    if (!listItem.isEmpty() && (lists.containsKey(req.optString("object_id") + "/" + listItem + "/" + property)
                            || Arrays.asList("files", "folders").contains(property))) {
                        // An item's own list (a folder's files and folders are its own, empty when none is held).
                        items = lists.get(req.optString("object_id") + "/" + listItem + "/" + property);
                    }
                    if (items != null && IDS_ONLY.contains(property) && !req.has("filters")) {
                        // A plain file, folder or to-do list is answered as its ids alone.
                        return "[10000]" + response(requestId, ids(items));
                    }
                    if (items != null) {
                        data.put(property, items);
                    }
                    break;
                case "SET_RECORDING_STATE":
                    // The meet's recording takes the state asked for.
                    putProperty(req.optString("object_id"), "", "recording_status", reqData == null ? 0 : reqData.optInt("state"));
                    break;
                case "USER_LOAD_DURATION_MEETINGS":
                    // The user's meets (the list put under (user, "meets")) whose scheduled start
                    // lies in the range asked for, or all of them when no range is given.
                    JSONArray meets = lists.get(req.optString("object_id") + "/meets");
                    JSONArray inRange = new JSONArray();
                    long from = reqData == null ? 0 : reqData.optLong("from_timestamp");
                    long to = reqData == null ? 0 : reqData.optLong("to_timestamp");
                    for (int i = 0; meets != null && i < meets.length(); i++) {
                        Object start = properties.get(key(req.optString("object_id"), meets.optJSONObject(i).optString("id"), "scheduled_start_time"));
                        long at = start instanceof Number ? ((Number) start).longValue() : 0;
                        if (from <= 0 || to <= 0 || (at >= from && at <= to)) {
                            inRange.put(meets.optJSONObject(i));
                        }
                    }
                    data.put("meets", inRange);
                    break;
                case "RETRIEVE_BOARD_FEEDS_V1":
                    // The board's feeds (the list put under (board, "feeds")), as their ids alone.
                    JSONArray allFeeds = lists.get(req.optString("object_id") + "/feeds");
                    if (allFeeds != null) {
                        return "[10000]" + response(requestId, ids(allFeeds));
                    }
                    break;
                case "GET_FEEDS_BY_PAGINATION":
                    // A page of the board's feeds in order of their feed_sequence: prev_count
                    // before start_feed (the newest when none is given) and next_count after it.
                    data.put("feeds", page(req.optString("object_id"), reqData));
                    break;
                case "SUBSCRIBE_BOARD_FLOW":
                    // The flow is synced: the core tells so once more, after its first answer.
                    push(requestId, new JSONObject());
                    break;
                case "RETRIEVE_PROPERTY":
                    // The properties asked for, as they are held (a media file's local path among them).
                    JSONObject held = new JSONObject();
                    JSONArray names = reqData == null ? null : reqData.optJSONArray("properties");
                    for (int i = 0; names != null && i < names.length(); i++) {
                        Object value = properties.get(key(req.optString("object_id"), req.optString("item_id"), names.optString(i)));
                        if (value != null) {
                            held.put(names.optString(i), value);
                        }
                    }
                    data.put("properties", held);
                    break;
                case "UPDATE_ME_UPDATE_SIGNATURE":
                    // The user's own signature is kept where the user's RETRIEVE_PROPERTY "signature" reads it.
                    putProperty(req.optString("object_id"), "", "signature", reqData.optString("signature"));
                    break;
                case "GET_UPLOAD_FEED_ID":
                    // An upload gets a feed and a file of its own.
                    String upload = newId(requestId, request);
                    data.put("upload_feed_id", "UF" + upload);
                    data.put("upload_file_id", "UP" + upload);
                    break;
                case "CREATE_PAGE_ELEMENT":
                    // A new page element gets an id of its own, keeps its drawing and is listed
                    // as added to the page's subscribed elements.
                    String element = "E" + newId(requestId, request);
                    String boardOfPage = req.optString("object_id");
                    putProperty(boardOfPage, element, "svg_tag", reqData == null ? "" : reqData.optString("svg_tag"));
                    putProperty(boardOfPage, element, "svg_tag_type", reqData == null ? 0 : reqData.optInt("type"));
                    for (String elements : subscriptions(boardOfPage, req.optString("item_id"), "elements")) {
                        push(elements, new JSONObject().put("elements", new JSONArray()
                                .put(new JSONObject().put("id", element).put("operation", "ADD"))));
                    }
                    data.put("item_id", element);
                    break;
                case "GET_FLOW_FROM_ITEMOBJECT":
                    // The flow that an item (a file or page) holds under "flow"; an item without
                    // one has none to give.
                    Object flow = properties.get(key(req.optString("object_id"), reqData == null ? "" : reqData.optString("item_id"), "flow"));
                    if (flow == null) {
                        return failed(requestId);
                    }
                    data.put("flow_id", flow);
                    break;
                case "CREATE_BOARD_SIGNATURE":
                    // A signature file made of a file gets an id of its own, the name asked for and
                    // the original's pages.
                    String signBoard = req.optString("object_id");
                    String signature = "S" + newId(requestId, request);
                    String original = reqData == null ? "" : reqData.optString("original_file");
                    putProperty(signBoard, signature, "name", reqData == null ? "" : reqData.optString("new_file_name"));
                    if (properties.get(key(signBoard, original, "first_page")) != null) {
                        putProperty(signBoard, signature, "first_page", properties.get(key(signBoard, original, "first_page")));
                    }
                    data.put("signature_id", signature);
                    break;
                case "CREATE_SIGNATURE_SIGNEE":
                case "CREATE_SIGNATURE_SIGNEES":
                    // Each signee joins the board's signees (its list "signee"): a user by id, or a
                    // new user of the email given; one signee made alone is answered with its id.
                    String signeeBoard = req.optString("object_id");
                    JSONArray signees = reqData == null ? null : reqData.has("signees")
                            ? reqData.optJSONArray("signees") : new JSONArray().put(reqData);
                    JSONArray heldSignees = lists.get(signeeBoard + "/signee");
                    if (heldSignees == null) {
                        heldSignees = new JSONArray();
                        putList(signeeBoard, "signee", heldSignees);
                    }
                    for (int i = 0; signees != null && i < signees.length(); i++) {
                        JSONObject signee = signees.getJSONObject(i);
                        String user = signee.optString("user_id");
                        if (user.isEmpty()) {
                            user = "U" + newId(requestId, signee.toString());
                            putProperty(signeeBoard, user, "email", signee.optString("email"));
                        }
                        String signeeId = "SR" + newId(requestId, signee.toString());
                        heldSignees.put(new JSONObject().put("id", signeeId));
                        putProperty(signeeBoard, signeeId, "actor", user);
                        data.put("signee_id", signeeId);
                    }
                    break;
                case "GET_SIGNEE":
                    // The board's signee of the user id or email asked for; none held fails.
                    JSONArray boardSignees = lists.get(req.optString("object_id") + "/signee");
                    for (int i = 0; boardSignees != null && reqData != null && i < boardSignees.length(); i++) {
                        String heldId = boardSignees.getJSONObject(i).optString("id");
                        Object actor = properties.get(key(req.optString("object_id"), heldId, "actor"));
                        if (actor != null && (actor.equals(reqData.optString("user_id")) || reqData.optString("email")
                                .equals(properties.get(key(req.optString("object_id"), String.valueOf(actor), "email"))))) {
                            data.put("signee_id", heldId);
                        }
                    }
                    if (!data.has("signee_id")) {
                        return failed(requestId);
                    }
                    break;
                case "CREATE_PAGE_SIGNATURE_ELEMENT":
                    // A new signature field gets an id of its own, keeps its drawing and type and
                    // joins the page's elements, listed as added before it is answered.
                    String field = "E" + newId(requestId, request);
                    String fieldBoard = req.optString("object_id");
                    String fieldSvg = reqData == null ? "" : reqData.optString("svg_tag");
                    putProperty(fieldBoard, field, "svg_tag", fieldSvg);
                    putProperty(fieldBoard, field, "svg_tag_type", reqData == null ? 0 : reqData.optInt("type"));
                    addToList(fieldBoard, req.optString("item_id"), "elements", new JSONObject().put("id", field));
                    for (String pageElements : subscriptions(fieldBoard, req.optString("item_id"), "elements")) {
                        realCore.onResponse(response(pageElements, new JSONObject().put("elements", new JSONArray()
                                .put(new JSONObject().put("id", field).put("operation", "ADD")))), pageElements);
                    }
                    data.put("element_id", field);
                    break;
                case "UPDATE_PAGE_SIGNATURE_ELEMENT":
                case "LOCAL_UPDATE_SIGNATURE_ELEMENT":
                    // A signature field takes its new drawing (the local update is held until the
                    // signer submits); it is signed as the update says, or when the drawing holds
                    // its signature (an image it links to).
                    String signedBoard = req.optString("object_id");
                    String signedSvg = reqData == null ? "" : reqData.optString("svg_tag");
                    putProperty(signedBoard, req.optString("item_id"), "svg_tag", signedSvg);
                    putProperty(signedBoard, req.optString("item_id"), "is_signed", reqData != null && reqData.has("is_signed")
                            ? reqData.optBoolean("is_signed") : signedSvg.matches("(?s).*xlink:href=\"[^\"]+\".*"));
                    break;
                case "UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE":
                    // A field's picture (the signature signed into it) is kept under its name.
                    putProperty(req.optString("object_id"), reqData == null ? "" : reqData.optString("resource_name"),
                            "resource_path", reqData == null ? "" : reqData.optString("resource_path"));
                    break;
                case "GET_RESOURCE_PATH":
                    // Where the picture of that name a field links to is kept; one not uploaded has none.
                    Object resourceFile = properties.get(key(req.optString("object_id"),
                            reqData == null ? "" : reqData.optString("resource_name"), "resource_path"));
                    if (resourceFile != null) {
                        data.put("properties", new JSONObject().put("resource_path", resourceFile));
                    }
                    break;
                case "GET_RESOURCE_PUBLIC_URL":
                    // A resource's address on the stand-in server, which serves the file at its content_path.
                    String resourceBoard = req.optString("object_id");
                    String resource = reqData == null ? "" : reqData.optString("resource_id");
                    String resourcePath = "/board/" + resourceBoard + "/" + properties.get(key(resourceBoard, resource, "sequence"));
                    StandInServer.serve(resourcePath, String.valueOf(properties.get(key(resourceBoard, resource, "content_path"))));
                    data.put("url", domain + resourcePath);
                    data.put("download_url", domain + resourcePath + "?d=&t=" + newId(requestId, request));
                    break;
                case "AGENT_REQUEST_SET_PASSCODE":
                    // The desktop takes the passcode the user gave for its files.
                    putProperty(req.optString("object_id"), req.optString("item_id"), "given_passcode",
                            reqData == null ? "" : reqData.optString("passcode"));
                    break;
                case "AGENT_REQUEST_LIST_FOLDER":
                    // A desktop locked with a passcode lists nothing until it was given that passcode.
                    Object passcode = properties.get(key(req.optString("object_id"), req.optString("item_id"), "passcode"));
                    if (passcode != null && !passcode.equals(properties.get(key(req.optString("object_id"), req.optString("item_id"), "given_passcode")))) {
                        return "[10002]{\"code\":\"RESPONSE_FAILED\",\"request_id\":" + JSONObject.quote(requestId)
                                + ",\"error\":{\"detail_code\":40301}}";
                    }
                    break;
                case "GET_PAGES_FILES_FOLDERS_PUBLIC_URL":
                    // The public view address of the board's folders, files and pages asked for;
                    // one the board holds nothing of fails.
                    String viewed = req.optString("object_id");
                    StringBuilder viewPath = new StringBuilder("/view/" + viewed);
                    for (String kind : new String[]{"folders", "files", "pages"}) {
                        JSONArray asked = reqData == null ? null : reqData.optJSONArray(kind);
                        for (int i = 0; asked != null && i < asked.length(); i++) {
                            String viewedItem = key(viewed, asked.optString(i), "");
                            synchronized (properties) {
                                if (properties.keySet().stream().noneMatch(k -> k.startsWith(viewedItem))) {
                                    return failed(requestId);
                                }
                            }
                            viewPath.append('/').append(asked.optString(i));
                        }
                    }
                    data.put("url", domain + viewPath);
                    break;
                case "SEARCH_BOARD_CONTENT":
                    // The board's files and to-dos whose name holds the keyword.
                    String searched = req.optString("object_id");
                    String keyword = reqData == null ? "" : reqData.optString("keyword").toLowerCase();
                    for (String kind : new String[]{"files", "todos"}) {
                        JSONArray found = new JSONArray();
                        JSONArray kept = lists.get(searched + "/" + kind);
                        for (int i = 0; kept != null && i < kept.length(); i++) {
                            Object name = properties.get(key(searched, ids(kept).optString(i), "name"));
                            if (name != null && String.valueOf(name).toLowerCase().contains(keyword)) {
                                found.put(new JSONObject().put("id", ids(kept).optString(i)));
                            }
                        }
                        data.put(kind, found);
                    }
                    break;
                case "GET_USER_CAP":
                    // The signed-in user's plan: the limits put as "user_cap" (of no object), else one
                    // with no limits whose meets allow voice, phones and recording.
                    Object plan = properties.get(key("", "", "user_cap"));
                    data.put("user_cap", plan != null ? plan : new JSONObject().put("allow_meet_voip", true)
                            .put("allow_meet_telephony", true).put("allow_meet_recording", true));
                    break;
                case "CREATE_TODO":
                    // A new to-do gets an id of its own and keeps its name.
                    String todo = "T" + newId(requestId, request);
                    putProperty(req.optString("object_id"), todo, "name", reqData == null ? "" : reqData.optString("name"));
                    data.put("todo_id", todo);
                    break;
                case "UPLOAD_ORIGINAL_FILE":
                    // An uploaded file gets an id of its own and is converted into a page, its first,
                    // both listed as added to the subscribed files of its board or folder.
                    String uploaded = newId(requestId, request);
                    String uploadBoard = req.optString("object_id");
                    putProperty(uploadBoard, "F" + uploaded, "first_page", "P" + uploaded);
                    putProperty(uploadBoard, "P" + uploaded, "file_id", "F" + uploaded);
                    // an uploaded image's page is as large as the image
                    try {
                        String uploadPath = reqData == null ? "" : reqData.optString("path");
                        java.awt.image.BufferedImage uploadedImage = javax.imageio.ImageIO.read(uploadPath.startsWith("file:")
                                ? new java.io.File(java.net.URI.create(uploadPath)) : new java.io.File(uploadPath));
                        if (uploadedImage != null) {
                            putProperty(uploadBoard, "P" + uploaded, "width", uploadedImage.getWidth());
                            putProperty(uploadBoard, "P" + uploaded, "height", uploadedImage.getHeight());
                        }
                    } catch (java.io.IOException unreadable) {
                        // not an image the server could read: the page has no size
                    }
                    // converted before the upload is answered
                    addFile(req, "F" + uploaded, new JSONArray()
                            .put(new JSONObject().put("id", "F" + uploaded).put("operation", "ADD")
                                    .put("pages", new JSONArray().put(new JSONObject().put("id", "P" + uploaded))))
                            .put(new JSONObject().put("id", "F" + uploaded).put("operation", "PAGE_CREATE")
                                    .put("page_id", "P" + uploaded)));
                    data.put("file_id", "F" + uploaded);
                    break;
                case "SWITCH_PAGE":
                    // The meet's shared page is the one switched to.
                    putProperty(req.optString("object_id"), "", "page_share_sharing_page",
                            reqData == null ? "" : reqData.optString("page_id"));
                    break;
                case "CREATE_FILE":
                    // A new file gets an id of its own and is listed as added to the subscribed
                    // files of its board or folder.
                    String createdFile = "F" + newId(requestId, request);
                    addFile(req, createdFile, new JSONArray().put(new JSONObject().put("id", createdFile).put("operation", "ADD")));
                    data.put("file_id", createdFile);
                    break;
                case "VERIFY_LOCAL_EMAIL_CODE":
                    // The org member the code was sent to.
                    putMember(data, "email", reqData == null ? "" : reqData.optString("email"));
                    break;
                case "RESEND_INVITATION_EMAIL":
                    // An email that an org member already holds is refused.
                    putMember(data, "email", reqData == null ? "" : reqData.optString("email"));
                    if (data.has("group_user_id")) {
                        return failed(requestId);
                    }
                    break;
                case "ANONYMOUS_QUERY_GROUP_BY_TOKEN":
                    // The invitee whose invitation token it is.
                    putMember(data, "token", reqData == null ? "" : reqData.optString("token"));
                    break;
                case "CREATE_JWT":
                    // An unsigned token (alg "none") whose claims are the payload and its expiry.
                    JSONObject claims = new JSONObject(reqData == null ? "{}" : reqData.optString("payload", "{}"));
                    claims.put("exp", System.currentTimeMillis() / 1000 + (reqData == null ? 0 : reqData.optLong("expire")) / 1000);
                    data.put("token", base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".");
                    break;
                case "GET_DEFAULT_AVATAR":
                    // The core draws the initials asked for on a round avatar and gives its picture file.
                    data.put("properties", new JSONObject().put("default_avatar", initialsAvatar(reqData == null ? "" : reqData.optString("initials"))));
                    break;
                case "GET_PASSWORD_RULE":
                    // The org's password rule, held under (org, "", "password_rule"); asked before
                    // sign-in, the request names no org.
                    Object rule = properties.get(key(req.optString("object_id"), "", "password_rule"));
                    if (rule != null) {
                        data.put("rule", rule);
                    }
                    break;
                case "CREATE_BOARD":
                    // A new board, kept among the user's boards; its user board's id is answered.
                    data.put("id", "UB" + newBoard(requestId, request, reqData == null ? "" : reqData.optString("name")));
                    break;
                case "CREATE_LOCAL_BOARD":
                case "CREATE_SOCIAL_CONNECTION":
                    // A new board (a chat with the peer), kept among the user's boards.
                    data.put("board_id", "B" + newBoard(requestId, request, reqData == null ? "" : reqData.optString("name")));
                    break;
                case "QUERY_QR_TOKEN":
                    // The member whose "qr_token" property holds the token, and the org it is in.
                    String owner = tokenOwner(reqData == null ? "" : reqData.optString("token"));
                    if (owner != null) {
                        Object org = properties.get(key(owner, "", "org_id"));
                        data.put("group_id", org == null ? "" : org);
                        data.put("group_user_id", owner);
                    }
                    break;
                case "CREATE_RELATION_VIA_QR_TOKEN":
                    // A new relation with the token's owner, kept with its user id.
                    String peer = tokenOwner(reqData == null ? "" : reqData.optString("qr_token"));
                    if (peer == null) {
                        return failed(requestId);
                    }
                    String relation = "R" + newId(requestId, request);
                    putProperty(req.optString("object_id"), relation, "user_id", peer);
                    data.put("relation_id", relation);
                    break;
                case "CREATE_RELATION":
                    // A new relation of the user with the person asked for, kept with what was given.
                    String created = "R" + newId(requestId, request);
                    for (String name : Arrays.asList("first_name", "last_name", "email", "phone_number", "unique_id")) {
                        if (reqData != null && reqData.has(name)) {
                            putProperty(req.optString("object_id"), created, name, reqData.optString(name));
                        }
                    }
                    data.put("relation_id", created);
                    break;
                case "CONFIRM_RELATION":
                    // The relation's chat: the board it holds, or a new one named after the person.
                    String confirmed = reqData == null ? "" : reqData.optString("relation_id");
                    String owner2 = req.optString("object_id");
                    Object chat = properties.get(key(owner2, confirmed, "board_id"));
                    if (chat == null) {
                        Object email = properties.get(key(owner2, confirmed, "email"));
                        Object peerId = properties.get(key(owner2, confirmed, "user_id"));
                        if (email == null && peerId == null) {
                            return failed(requestId);
                        }
                        chat = "B" + newBoard(requestId, request, String.valueOf(email != null ? email : peerId));
                        putProperty(owner2, confirmed, "board_id", chat);
                    }
                    data.put("board_id", chat);
                    break;
                case "QUERY_USER_PRESENCE":
                    // Each user's presence as its properties hold it.
                    JSONArray contacts = new JSONArray();
                    JSONArray userIds = reqData == null ? null : reqData.optJSONArray("user_ids");
                    for (int i = 0; userIds != null && i < userIds.length(); i++) {
                        JSONObject contact = new JSONObject().put("user_id", userIds.optString(i));
                        for (String name : PRESENCE) {
                            Object value = properties.get(key(userIds.optString(i), "", name));
                            if (value != null) {
                                contact.put(name, value);
                            }
                        }
                        contacts.put(contact);
                    }
                    data.put("contacts", contacts);
                    break;
                case "LOGOUT":
                case "LOGOUT_WITH_NOFITICATION":
                    userId = null;
                    if (userStateRequestId != null) {
                        // signed out before the logout is answered, while the app still listens
                        realCore.onResponse(response(userStateRequestId, userState()), userStateRequestId);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            return failed(requestId);
        }
        return "[10000]" + response(requestId, data);
    }

    @Implementation
    protected String nativeGetPropertyStringValue(long pointer, String objectId, String itemId, String propertyId) {
        Object value = properties.get(key(objectId, itemId, propertyId));
        return value == null ? "" : String.valueOf(value);
    }

    @Implementation
    protected String[] nativeGetPropertyStringArrayValue(long pointer, String objectId, String itemId, String propertyId) {
        Object value = properties.get(key(objectId, itemId, propertyId));
        if (value instanceof String[]) {
            return (String[]) value;
        }
        return value == null ? new String[0] : new String[]{String.valueOf(value)};
    }

    @Implementation
    protected int nativeGetPropertyIntValue(long pointer, String objectId, String itemId, String propertyId) {
        Object value = properties.get(key(objectId, itemId, propertyId));
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Implementation
    protected long nativeGetPropertyUInt64Value(long pointer, String objectId, String itemId, String propertyId) {
        Object value = properties.get(key(objectId, itemId, propertyId));
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Implementation
    protected boolean nativeGetPropertyBoolValue(long pointer, String objectId, String itemId, String propertyId) {
        return Boolean.TRUE.equals(properties.get(key(objectId, itemId, propertyId)));
    }

    @Implementation
    protected long nativeSetReachabilityNetworkStatus(long pointer, int status) {
        return 0;
    }

    /** Accepts the token, local_user and client sign-ins that AuthClient sends. */
    private static String signIn(JSONObject data) {
        String type = data == null ? "" : data.optString("type");
        String name;
        switch (type) {
            case "client":
                name = data.optString("unique_id");
                break;
            case "local_user":
                name = data.optString("email", data.optString("phone_number"));
                break;
            default:
                name = "token";
                break;
        }
        return "U" + Integer.toHexString((type + ":" + name).hashCode());
    }

    /** A round grey avatar with the initials (their first two letters) in white, as a picture file, drawn once for each initials. */
    private static String initialsAvatar(String initials) {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "avatar_" + initials.hashCode() + ".png");
        if (file.exists()) {
            return file.getPath();
        }
        Bitmap avatar = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(48, 48, 48, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(initials.substring(0, Math.min(2, initials.length())).toUpperCase(Locale.US), 48, 62, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException unwritable) {
            return "";
        }
        return file.getPath();
    }

    private JSONObject networkState() throws JSONException {
        JSONObject data = new JSONObject();
        // The proxy refuses a wrong password: the core's proxy error (13, type 30, proxy).
        Object needed = proxyHost == null ? null : properties.get(key(proxyHost, "", "password"));
        boolean refused = needed != null && !needed.equals(proxyPassword);
        data.put("state", refused ? "NETWORK_STATE_DISCONNECTED" : "NETWORK_STATE_CONNECTED");
        data.put("ERROR_CODE", refused ? 13 : 0);
        data.put("ERROR_CODE_TYPE", refused ? 30 : 0);
        return data;
    }

    private JSONObject userState() throws JSONException {
        JSONObject data = new JSONObject();
        if (userId != null) {
            data.put("state", "USER_STATE_ONLINE");
            data.put("user_id", userId);
        } else {
            data.put("state", "USER_STATE_NONE");
        }
        return data;
    }

    /** A meet holds the key while it runs here, or when a held meet, user board or call log has it. */
    private static boolean holdsMeet(String meetKey) {
        if (meetBoards.contains("MB" + meetKey)) {
            return true;
        }
        synchronized (properties) {
            for (Map.Entry<String, Object> held : properties.entrySet()) {
                if (held.getKey().matches(".*/(meet_key|meet_session_key|session_key)") && meetKey.equals(String.valueOf(held.getValue()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String failed(String requestId) {
        return "[10002]" + "{\"code\":\"RESPONSE_FAILED\",\"request_id\":" + JSONObject.quote(requestId) + "}";
    }

    /**
     * Puts the org (group_id) and id (group_user_id) of the member held under (org, "group_users")
     * whose property has the value, if there is one.
     */
    private static void putMember(JSONObject data, String property, String value) throws JSONException {
        Map<String, JSONArray> held;
        synchronized (lists) {
            held = new HashMap<>(lists);
        }
        for (Map.Entry<String, JSONArray> list : held.entrySet()) {
            if (!list.getKey().endsWith("/group_users")) {
                continue;
            }
            String org = list.getKey().substring(0, list.getKey().length() - "/group_users".length());
            for (int i = 0; i < list.getValue().length(); i++) {
                String member = list.getValue().optJSONObject(i) == null ? "" : list.getValue().optJSONObject(i).optString("id");
                if (!value.isEmpty() && value.equals(properties.get(key(org, member, property)))) {
                    data.put("group_id", org);
                    data.put("group_user_id", member);
                    return;
                }
            }
        }
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** An id of the stand-in's own for what the request creates. */
    private static String newId(String requestId, String request) {
        return Integer.toHexString((requestId + request).hashCode());
    }

    /** The request ids of every subscription to (objectId, itemId)'s list of that property, each told of its changes. */
    private static List<String> subscriptions(String objectId, String itemId, String property) {
        List<String> found = new ArrayList<>();
        for (String request : getRequests()) {
            try {
                JSONObject json = new JSONObject(request);
                JSONObject data = json.optJSONObject("data");
                JSONObject options = json.optJSONObject("options");
                if ("RETRIEVE_LIST".equals(json.optString("type")) && options != null && options.optBoolean("is_subscribe")
                        && objectId.equals(json.optString("object_id")) && itemId.equals(json.optString("item_id"))
                        && data != null && property.equals(data.optString("property"))) {
                    found.add(json.optString("request_id"));
                }
            } catch (JSONException e) {
                // not a request of this kind
            }
        }
        return found;
    }

    /**
     * A new file keeps the name the request gives and joins the files of the request's board, or
     * of the folder it names (its item_id, the file's parent); that list's subscriptions are told the changes.
     */
    private void addFile(JSONObject req, String file, JSONArray changes) throws JSONException {
        String board = req.optString("object_id");
        String folder = req.optString("item_id");
        JSONObject reqData = req.optJSONObject("data");
        putProperty(board, file, "name", reqData == null ? "" : reqData.optString("name"));
        if (!folder.isEmpty()) {
            putProperty(board, file, "parent", folder);
        }
        addToList(board, folder, "files", new JSONObject().put("id", file));
        for (String list : subscriptions(board, folder, "files")) {
            realCore.onResponse(response(list, new JSONObject().put("files", changes)), list);
        }
    }

    /** A new board of the signed-in user named so: its user board is listed among the user's boards. */
    private String newBoard(String requestId, String request, String name) throws JSONException {
        String id = newId(requestId, request);
        putProperty(userId, "UB" + id, "board_id", "B" + id);
        putProperty(userId, "UB" + id, "name", name);
        putProperty("B" + id, "", "name", name);
        addToList(userId, "", "boards", new JSONObject().put("id", "UB" + id).put("board_id", "B" + id));
        return id;
    }

    /** Adds the item to the list held under (objectId, itemId, property), or (objectId, property) for no item; one is held if none was. */
    private static void addToList(String objectId, String itemId, String property, JSONObject item) {
        String key = objectId + "/" + (itemId.isEmpty() ? "" : itemId + "/") + property;
        synchronized (lists) {
            JSONArray held = lists.get(key);
            lists.put(key, (held == null ? new JSONArray() : held).put(item));
        }
    }

    /** The signed-in user's board whose "board_id" property holds the board, or null. */
    private String userBoardOf(String boardId) {
        synchronized (properties) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                if (entry.getKey().startsWith(userId + "/") && entry.getKey().endsWith("/board_id") && boardId.equals(entry.getValue())) {
                    return entry.getKey().substring(userId.length() + 1, entry.getKey().length() - "/board_id".length());
                }
            }
        }
        return null;
    }

    /** The user whose "qr_token" property holds the token, or null. */
    private static String tokenOwner(String token) {
        synchronized (properties) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                if (entry.getKey().endsWith("//qr_token") && !token.isEmpty() && token.equals(entry.getValue())) {
                    return entry.getKey().substring(0, entry.getKey().length() - "//qr_token".length());
                }
            }
        }
        return null;
    }

    /**
     * The members whose held names or email contain the keyword (any member for an empty one),
     * and whose email or phone number is the one asked for, if one is.
     */
    private static JSONArray matching(String orgId, JSONArray members, JSONObject reqData) {
        String keyword = reqData == null ? "" : reqData.optString("keyword").toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            String id = member == null ? members.optString(i) : member.optString("id");
            boolean matches = keyword.isEmpty();
            for (String name : new String[]{"first_name", "last_name", "name", "email"}) {
                matches |= held(orgId, id, member, name).toLowerCase(Locale.ROOT).contains(keyword);
            }
            for (String exact : new String[]{"email", "phone_number"}) {
                if (reqData != null && reqData.has(exact)) {
                    matches &= reqData.optString(exact).equalsIgnoreCase(held(orgId, id, member, exact));
                }
            }
            if (matches) {
                found.put(members.opt(i));
            }
        }
        return found;
    }

    /** A member's value as its list entry or its properties hold it, or "". */
    private static String held(String orgId, String id, JSONObject member, String name) {
        if (member != null && member.has(name)) {
            return member.optString(name);
        }
        Object value = properties.get(key(orgId, id, name));
        return value == null ? "" : String.valueOf(value);
    }

    private static JSONArray page(String boardId, JSONObject reqData) {
        JSONArray held = lists.get(boardId + "/feeds");
        List<JSONObject> feeds = new ArrayList<>();
        for (int i = 0; held != null && i < held.length(); i++) {
            feeds.add(held.optJSONObject(i));
        }
        Collections.sort(feeds, (a, b) -> Long.compare(sequence(boardId, a), sequence(boardId, b)));
        long start = reqData == null ? 0 : reqData.optLong("start_feed");
        int prevCount = reqData == null ? 0 : reqData.optInt("prev_count");
        int nextCount = reqData == null ? 0 : reqData.optInt("next_count");
        List<JSONObject> before = new ArrayList<>();
        List<JSONObject> after = new ArrayList<>();
        for (JSONObject feed : feeds) {
            long seq = sequence(boardId, feed);
            if (start == 0 || seq < start) {
                before.add(feed);
            } else if (seq > start && after.size() < nextCount) {
                after.add(feed);
            }
        }
        JSONArray page = new JSONArray();
        for (JSONObject feed : before.subList(Math.max(0, before.size() - prevCount), before.size())) {
            page.put(feed);
        }
        for (JSONObject feed : after) {
            page.put(feed);
        }
        return page;
    }

    private static long sequence(String boardId, JSONObject feed) {
        Object value = properties.get(key(boardId, feed.optString("id"), "feed_sequence"));
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static JSONArray ids(JSONArray items) {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            ids.put(items.optJSONObject(i) == null ? items.opt(i) : items.optJSONObject(i).opt("id"));
        }
        return ids;
    }

    private static String response(String requestId, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", SUCCESS);
            json.put("request_id", requestId);
            json.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Answers a subscription later on the main thread, as the native client does. */
    private void push(final String requestId, JSONObject data) {
        final String json = response(requestId, data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                realCore.onResponse(json, requestId);
            }
        });
    }

    // The server's own pushes, which come unasked: each core made keeps its stand-in here, and a
    // push goes to every core (a core ignores a request id it does not hold).
    private static final List<ShadowMxBinderSdkCoreWrapper> cores = Collections.synchronizedList(
            new ArrayList<ShadowMxBinderSdkCoreWrapper>());

    {
        cores.add(this);
    }

    /** The server answers the subscription with this request id again with data. */
    public static void pushUpdate(String requestId, JSONObject data) {
        synchronized (cores) {
            for (ShadowMxBinderSdkCoreWrapper core : cores) {
                core.push(requestId, data);
            }
        }
    }

    // A list subscription lasts as long as the core that holds it, past a reset of what was sent.
    private static final Map<String, String> listSubscriptions = Collections.synchronizedMap(new HashMap<String, String>());

    private static void noteListSubscription(String requestId, String request) {
        try {
            JSONObject json = new JSONObject(request);
            JSONObject options = json.optJSONObject("options");
            JSONObject data = json.optJSONObject("data");
            if ("RETRIEVE_LIST".equals(json.optString("type")) && options != null && options.optBoolean("is_subscribe")
                    && data != null) {
                listSubscriptions.put(json.optString("object_id") + "/" + data.optString("property"), requestId);
            }
        } catch (JSONException e) {
            // not a request of this kind
        }
    }

    /** The server changes a list of the object that a client subscribed to (items with their "operation"). */
    public static void pushList(String objectId, String property, JSONArray changes) throws JSONException {
        String requestId = listSubscriptions.get(objectId + "/" + property);
        if (requestId == null) {
            throw new IllegalStateException("no subscription to " + objectId + "/" + property);
        }
        pushUpdate(requestId, new JSONObject().put(property, changes));
    }

    /** The server ends the signed-in user's session, with its detail code (0 for none). */
    public static void signOutByServer(int detailCode) throws JSONException {
        synchronized (cores) {
            for (ShadowMxBinderSdkCoreWrapper core : cores) {
                if (core.userId != null && core.userStateRequestId != null) {
                    core.userId = null;
                    JSONObject state = core.userState();
                    if (detailCode != 0) {
                        state.put("detail_code", detailCode);
                    }
                    core.push(core.userStateRequestId, state);
                }
            }
        }
    }
}

/*
 * Keeps one shared instance that runs the signed-in user's profile operations over the SDK's
 * request API: profile fields, thumbnails, initials, signature, tags, role, invitation and QR
 * tokens, personal meet rooms and org data. Many methods build an SdkRequest with a fresh random
 * request id and the SDK user id as object id, send it, and map a SUCCESS status to
 * Callback.onCompleted and any other status to onError with the response's error code and
 * description. getInstance creates the instance and calls reset, which opens long-lived user-event
 * and tag-list subscriptions whose request ids are kept so release can cancel them. Incoming user
 * events and tag operations go out to three listener collections. release tears this down and
 * drops the instance, so the next getInstance builds a new one.
 */
package com.belrazo.binder.service;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileInteractorImpl implements BinderService {

    private static final String TAG = "y0";

    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully built object;
     * release sets it back to null.
     */
    private static volatile BinderService sInstance;
    /**
     * TagListener set that handleTagUpdates notifies. Unlike tagListeners it is not guarded by the
     * instance lock, and ArraySet makes adding a listener that is already present a no-op.
     */
    private Set<TagListener> stateListeners = new ArraySet<>();
    /**
     * UserListener set that receives the current userRole whenever a USER_ROLE_UPDATED event is
     * handled.
     */
    private Set<UserListener> roleListeners = new ArraySet<>();
    /**
     * Built lazily by getSettings and replaced whenever the SDK user id changes. The two property
     * download methods read this field directly and return early while it is still null.
     */
    private OrgMember currentUser;
    /**
     * Taken once from SdkHolder in the constructor; a different SDK reaches this class only
     * through a new instance after release.
     */
    private final BinderSdkApi sdk;
    /**
     * True from a reset that found a user id until unsubscribeAll, so repeated reset calls do not
     * open duplicate subscriptions.
     */
    private boolean subscribed;
    /**
     * BinderListener list; every read and write happens under synchronized(this), and
     * addBinderListener refuses duplicates.
     */
    private List<BinderListener> tagListeners;

    /**
     * Request ids of the open SUBSCRIBE_USER and RETRIEVE_LIST subscriptions, cancelled and
     * emptied by unsubscribeAll.
     */
    private List<String> subscriptionRequestIds;
    /**
     * Tag entries keyed by tag id in insertion order; getTags returns a copy of the values in that
     * order.
     */
    private HashMap<String,KeyValueEntry> tagMap;
    /**
     * Maps a meet key to the request id of its SUBSCRIBE_PERSONAL_MEET_ROOM subscription, so
     * setOrgId can cancel it with that same id.
     */
    private Map<String, String> meetKeyRequestIds;
    /**
     * Null until getMeta computes a fallback or retrieveUserRole stores a parsed role; release
     * clears it.
     */
    private UserRole userRole;
    /**
     * Held only in memory and read, set or conditionally cleared by the active-binder methods at
     * the end of the class.
     */
    private Binder2 activeBinder;

    /**
     * Static, so it outlives release and is shared by every instance. It stays null until
     * initCache runs, and the cache reads and writes are skipped while it is null.
     */
    private static SharedPreferences cachePrefs;

    /**
     * Group from the last successful fetchMembers, cleared when that call fails; getOrgId falls
     * back to it when the SDK has no user id.
     */
    private GroupEntity mockedOrg;

    /**
     * Each callback here is completed with null and the list emptied when a SUBCRIBE_ORG_CHANGED
     * event arrives.
     */
    private List<Callback<Void>> pendingCallbacks = new ArrayList<>();

    /**
     * Private, so instances come only from getInstance. The subscription, tag and meet-key
     * collections are created here; the listener sets and pending callbacks are created at their
     * declarations.
     */
    private MyProfileInteractorImpl() {
        UpgradeState state = UpgradeState.NONE;
        sdk = SdkHolder.getSdk();
        Log.d(TAG, "MyProfileInteractorImpl: current user id = {}", sdk.getUserId());
        tagListeners = new ArrayList<>();
        subscriptionRequestIds = new ArrayList<>();
        tagMap = new LinkedHashMap<String, KeyValueEntry>();
        meetKeyRequestIds = new HashMap<String, String>();
    }

    /**
     * Unsubscribe all
     */
    private void unsubscribeAll() {
        // The flag is cleared first so the next reset can subscribe again. Each non-empty stored
        // id gets an UNSUBSCRIBE_USER request carrying that same id, sent with no callback, and is
        // then unregistered from the SDK. The list holds both the user subscription and the
        // RETRIEVE_LIST tag subscription, so both are cancelled here with the same command.
        Log.d(TAG, "unsubscribe");
        subscribed = false;

        for (String requestId : subscriptionRequestIds) {
            if (StringUtils.isNotEmpty(requestId)) {
                SdkRequest unsubscribe = new SdkRequest("UNSUBSCRIBE_USER");
                unsubscribe.setRequestId(requestId);
                sdk.sendRequest(unsubscribe, null);
                sdk.unregister(requestId);
            }
        }
        // Emptying the list means a second call sends nothing.
        subscriptionRequestIds.clear();
    }

    /**
     * Looks up the group and group user that an invitation token refers to.
     *
     * @param token    the invitation token
     * @param callback receives the group id and group user id
     */
    public static void decodeInvitationToken(String token, final Callback<Stage> callback) {
        // Static and takes the SDK directly from SdkHolder, so it works without getInstance. Both
        // checks throw instead of reporting through the callback: a null SDK gives
        // IllegalStateException, and a null or empty token gives IllegalArgumentException.
        BinderSdkApi sdk = SdkHolder.getSdk();
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("Token cannot be null");
        }

        SdkRequest request = new SdkRequest("ANONYMOUS_QUERY_GROUP_BY_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("token", token);

        Log.d(TAG, "decodeInvitationToken: req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                Log.d(TAG, "decodeInvitationToken: response={}", response);
                // A success with no data still completes, passing null instead of a Stage;
                // otherwise the Stage holds the group_id and group_user_id fields.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    Stage tokenState = null;
                    JsonWrapper jsonWrapper = response.getData();
                    if (jsonWrapper != null) {
                        String groupId = jsonWrapper.getString("group_id");
                        String userId = jsonWrapper.getString("group_user_id");
                        tokenState = new Stage(groupId, userId);
                    }
                    if (callback != null) {
                        callback.onCompleted(tokenState);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public String getDescription() {
        return getSettings().getSipConfiguration();
    }

    public String getOrgAlias() {
        // Returns null without asking the SDK when getOrgId gives null or empty; otherwise reads
        // the alias value stored on the org object, not on the user.
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgAlias: not an org user!");
            return null;
        }

        return sdk.getStringValue(orgId, "", "alias");
    }

    @Override
    public String getOrgMemberAlias() {
        // Read from the current user's object, unlike getOrgAlias, which reads from the org
        // object.
        return sdk.getStringValue(sdk.getUserId(), "", "org_member_alias");
    }

    @Override
    public String getId() {
        return getSettings().getOrgDisplayName();
    }


    /**
     * The mocked org set by fetchMembers() takes precedence only when StringUtils.isEmpty accepts the SDK's
     * current user id; otherwise the id comes from the current user object.
     */
    @Override
    public String getOrgId() {
        // getSettings runs first, so currentUser is refreshed even when the mocked group wins.
        // Example: SDK user id empty and fetchMembers has succeeded, so the mocked group's id is
        // returned; once the SDK has a user id, the OrgMember's org id is returned whatever
        // mockedOrg holds.
        OrgMember user = getSettings();
        if (sdk != null && StringUtils.isEmpty(sdk.getUserId())
                && mockedOrg != null) {
            Log.w(TAG, "getOrgId: use mocked orgId!");
            return mockedOrg.getGroupId();
        }
        return user.getOrgId();
    }

    @Override
    public void setOrgId(String meetKey) {
        // The argument is used as a meet key. When fetchBinderById has stored a request id for it,
        // an UNSUBSCRIBE_PERSONAL_MEET_ROOM request carrying that id and key is sent with no
        // callback, the id is unregistered and the map entry removed. An unknown key does nothing.
        String requestId = meetKeyRequestIds.get(meetKey);
        if (!StringUtils.isEmpty(requestId)) {
            SdkRequest unsubscribe = new SdkRequest("UNSUBSCRIBE_PERSONAL_MEET_ROOM");
            unsubscribe.setRequestId(requestId);
            unsubscribe.putData("meet_key", meetKey);
            sdk.sendRequest(unsubscribe, null);
            sdk.unregister(requestId);
            // Removing the entry makes the next fetchBinderById for this key generate a fresh
            // request id.
            meetKeyRequestIds.remove(meetKey);
        }
    }

    @Override
    public String getTitle() {
        return getSettings().getSignature();
    }

    @Override
    public UserRole getMeta() {
        // Before any role is fetched, a fallback is parsed from no JSON and only the current
        // user's internal flag. It is cached, so later calls reuse it until retrieveUserRole
        // replaces it or release clears it.
        if (userRole == null) {
            OrgMember user = getSettings();
            userRole = UserRole.parse(null, user != null && user.isInternal());
        }
        return userRole;
    }

    @Override
    public List<KeyValueEntry> getTags() {
        // A new list each time, so callers can iterate while tag events change tagMap; the entries
        // in it are the same objects the map holds.
        return new ArrayList<>(tagMap.values());
    }

    @Override
    public UserBinder getOwner() {
        // Builds a new UserBinder on each call from the personal_room value on the user object,
        // with that value as entity id and the user id as object id. Returns null when the value
        // is null or empty, and getToken, release and handleUserUpdated all check for that.
        UserBinder binder = null;
        String value = sdk.getStringValue(sdk.getUserId(), "", "personal_room");
        if (!StringUtils.isEmpty(value)) {
            binder = new UserBinder();
            binder.setEntityId(value);
            binder.setObjectId(sdk.getUserId());
        }
        return binder;
    }

    @Override
    public String getToken() {
        // Starts from the personal room's meet URL and, when both the org alias and the member
        // alias are non-empty, replaces everything after the last slash with
        // room/<orgAlias>/<alias>. Example: meet URL a/b/c with aliases o and m gives
        // a/b/room/o/m. If either alias is empty the meet URL is returned unchanged, and with no
        // personal room the result is null.
        String link = null;
        UserBinder binder = getOwner();
        if (binder != null) {
            link = binder.getMeetUrl();
        }
        if (!TextUtils.isEmpty(link)) {
            String orgAlias = getOrgAlias();
            String alias = getOrgMemberAlias();
            // host is computed before the alias check, so any non-empty link must contain a slash;
            // without one lastIndexOf returns -1 and substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            String host = link.substring(0, link.lastIndexOf("/"));
            if (!StringUtils.isEmpty(orgAlias)
                    && !StringUtils.isEmpty(alias)) {
                link = String.format("%s/room/%s/%s", host, orgAlias, alias);
            }
        }
        return link;
    }

    @Override
    public String getName() {
        return getSettings().getInitialsText();
    }

    @Override
    public boolean isLoaded() {
        return getSettings().isExternalMember();
    }

    @Override
    public boolean isEnabled() {
        return getSettings().hasInitials();
    }

    @Override
    public boolean isActive() {
        return getSettings().hasSignature();
    }

    @Override
    public boolean isSyncing() {
        // False for a user with no org id; otherwise whatever containsValue reports for the
        // org_has_board_owner_delegate key on the org object.
        String groupId = getOrgId();
        if (StringUtils.isNotEmpty(groupId)) {
            return sdk.containsValue(groupId, "", "org_has_board_owner_delegate");
        } else {
            return false;
        }
    }

    @Override
    public void reset() {
        // getInstance calls this every time, so after the first success the subscribed flag makes
        // it a no-op. With an empty user id nothing is sent and the flag stays false, so a later
        // getInstance retries. The flag is set before the requests go out, so a call made during
        // setup does not subscribe twice.
        String userId = sdk.getUserId();
        if (!TextUtils.isEmpty(userId) && !subscribed) {
            Log.d(TAG, "subscribe: ");
            subscribed = true;

            // Order: the user event subscription, then the tag list subscription, then a one-shot
            // role fetch; only the first two add ids to subscriptionRequestIds.
            subscribeUser();
            retrieveTags();
            retrieveUserRole();
        } else if (TextUtils.isEmpty(userId)) {
            Log.w(TAG, "subscribe: user id is empty!");
        }
    }

    @Override
    public synchronized void release() {
        // Synchronized on the instance, the same lock that guards tagListeners.
        Log.d(TAG, "release");
        userRole = null;

        // Listeners are cleared before the subscriptions are cancelled, so an event that still
        // arrives finds no one to notify.
        tagListeners.clear();
        stateListeners.clear();
        roleListeners.clear();
        unsubscribeAll();

        // The personal meet room subscription is not tracked in subscriptionRequestIds, so it is
        // cancelled separately by passing the owner's meet session key to setOrgId.
        UserBinder binder = getOwner();
        if (binder != null) {
            setOrgId(binder.getMeetSessionKey());
        }

        // Cleared last; the next getInstance constructs a new object, which also reads SdkHolder
        // again.
        sInstance = null;
    }

    @Override
    public void sync(final Callback<Void> callback) {
        // Two requests go out: USER_DELETE_SINGATURE through deleteSignature with a null callback,
        // whose outcome is discarded, and then UPDATE_ME_CLEAR_SIGNATURE. The caller's callback
        // reports only the second request.
        deleteSignature(null);

        SdkRequest request = new SdkRequest("UPDATE_ME_CLEAR_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        Log.d(TAG, "clearUserSignature(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public void deleteSignature(final Callback<Void> callback) {
        // Public without @Override; sync calls it with a null callback, which every branch below
        // allows.
        SdkRequest request = new SdkRequest("USER_DELETE_SINGATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        Log.d(TAG, "deleteSignature(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateMember(String path, String path2x, String path4x, final Callback<Void> callback) {
        // Sends all three thumbnail paths as given, null ones included, in one
        // UPDATE_ME_UPDATE_THUMBNAIL request for the current user.
        SdkRequest request = new SdkRequest("UPDATE_ME_UPDATE_THUMBNAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("thumbnail_path", path);
        request.putData("thumbnail2x_path", path2x);
        request.putData("thumbnail4x_path", path4x);
        Log.d(TAG, "updateUserProfilePicture(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removeItemListener(EntityBase.EntityCallback callback) {
        // Reads the currentUser field directly rather than getSettings, so it returns without
        // calling the callback until something has built the user object. The RETRIEVE_PROPERTY
        // request asks only for the initials property with progress reporting on;
        // PropertyDownloadCallback handles each response, and this override only adds a log line
        // once the response is finished.
        OrgMember orgMember = currentUser;
        if (orgMember == null) {
            Log.w(TAG, "downloadUserInitials: no user object!");
            return;
        }

        SdkRequest request = new SdkRequest("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgMember.getObjectId());
        request.setItemId(orgMember.getId());
        request.putData("properties", Arrays.asList("initials"));
        request.setReportProgress(true);

        sdk.sendRequest(request, new PropertyDownloadCallback("initials", callback) {
            @Override
            public void onItem(SdkResponse response, String s) {
                super.onItem(response, s);
                if (response.isFinished()) {
                    Log.d(TAG, "downloadUserInitials: completed");
                }
            }
        });
    }

    @Override
    public void addTagListener(TagListener listener) {
        // Not synchronized, unlike the binder listener methods; adding the same listener twice
        // leaves one entry.
        stateListeners.add(listener);
    }

    @Override
    public void removeTagListener(TagListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public synchronized void addBinderListener(BinderListener listener) {
        // The contains check keeps a listener from being notified twice per event.
        if (!tagListeners.contains(listener)) {
            tagListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeBinderListener(BinderListener listener) {
        tagListeners.remove(listener);
    }


    @Override
    public void updateUserInfo(String firstName, String lastName, String phone, final Callback<Void> callback) {
        // All three fields are put even when null, unlike updateBinderInfo, which leaves null
        // fields out.
        SdkRequest request = new SdkRequest("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("first_name", firstName);
        request.putData("last_name", lastName);
        request.putData("phone_number", phone);
        Log.d(TAG, "updateUserInfo(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateBinderInfo(String firstName, String lastName, String title,
                                 String phone, String sip, final Callback<Void> callback) {
        SdkRequest request = new SdkRequest("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        // Each field is included only when non-null, so a null argument leaves that key out of the
        // request while an empty string is still sent. Example: passing only a title sends an
        // UPDATE_ME whose data holds just the title key.
        if (firstName != null)
            request.putData("first_name", firstName);
        if (lastName != null)
            request.putData("last_name", lastName);
        if (title != null)
            request.putData("title", title);
        if (phone != null)
            request.putData("phone_number", phone);
        if (sip != null)
            request.putData("extension_phone_number", sip);
        Log.d(TAG, "updateUserInfo(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateMemberRole(String email, String content, String firstname, String lastname,
                                 final Callback<Void> callback) {
        // Returns without calling the callback when the subject or message is rejected by StringUtils.isEmpty,
        // so a caller waiting on the callback gets no answer.
        if (StringUtils.isEmpty(email) ||
                StringUtils.isEmpty(content)) {
            Log.w(TAG, "sendFeedback(), <subject> or <message> cannot be empty!");
            return;
        }

        // Arguments map to payload keys by position: email becomes subject, content becomes
        // message, firstname becomes name and lastname becomes email.
        SdkRequest request = new SdkRequest("USER_SEND_FEEDBACK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("subject", email);
        request.putData("message", content);
        request.putData("name", firstname);
        request.putData("email", lastname);
        Log.d(TAG, "sendFeedback(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void addUserListener(UserListener listener) {
        roleListeners.add(listener);
    }

    @Override
    public void removeUserListener(UserListener listener) {
        roleListeners.remove(listener);
    }

    @Override
    public void fetchToken(final Callback<String> callback) {
        // A missing SDK throws instead of reaching the callback. The object id is the org id from
        // getOrgId, not the user id that most other requests carry.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Log.i(TAG, "createInviteToken: ");
        SdkRequest request = new SdkRequest("CREATE_UPDATE_INVITATION_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getOrgId());

        Log.d(TAG, "createInviteToken: req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                Log.d(TAG, "createInviteToken: response={}");
                // A success with no data completes with null; otherwise the invitation_token field
                // is passed on.
                if (response.isSuccess()) {
                    String token = null;
                    JsonWrapper jsonWrapper = response.getData();
                    if (jsonWrapper != null) {
                        token = jsonWrapper.getString("invitation_token");
                    }
                    if (callback != null) {
                        callback.onCompleted(token);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchOrgId(final Callback<String> callback) {
        // Asks for a QR token for the current user and completes with its qr_token field, or with
        // null when a successful response has no data; a missing SDK throws.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Log.i(TAG, "createQRToken: ");
        SdkRequest request = new SdkRequest("CREATE_QR_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        Log.d(TAG, "createQRToken: req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                Log.d(TAG, "createQRToken: response={}");
                if (response.isSuccess()) {
                    String token = null;
                    JsonWrapper jsonWrapper = response.getData();
                    if (jsonWrapper != null) {
                        token = jsonWrapper.getString("qr_token");
                    }
                    if (callback != null) {
                        callback.onCompleted(token);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchBinderById(String token, final Callback<Binder2> callback) {
        // Reuses the request id already stored for this meet key, so a second subscription to the
        // same key carries the same id and setOrgId can cancel it with one request. Example: the
        // first call for key k stores a new id, a second call reuses it, and after setOrgId(k) the
        // next call stores a new one.
        String requestId = meetKeyRequestIds.get(token);
        if (StringUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
            meetKeyRequestIds.put(token, requestId);
        }

        SdkRequest request = new SdkRequest("SUBSCRIBE_PERSONAL_MEET_ROOM");
        request.setRequestId(requestId);
        request.putData("meet_key", token);

        Log.d(TAG, "subscribeMeetRoom: req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                // A success without data calls neither onCompleted nor onError. The Binder2 handed
                // back holds only the board_id value, as its object id.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper jsonWrapper = response.getData();
                    if (jsonWrapper != null) {
                        String boardId = jsonWrapper.getString("board_id");
                        Binder2 binder = new Binder2();
                        binder.setObjectId(boardId);
                        if (callback != null) {
                            callback.onCompleted(binder);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void notifyMeetRoomChanged(Binder2 binder) {
        // Callbacks run while the lock is held. Listeners must not add or remove binder listeners
        // from inside them: the lock is reentrant, so the call would go through and the ArrayList
        // iterator would then throw ConcurrentModificationException.
        synchronized (this) {
            for (BinderListener listener : tagListeners) {
                listener.onBinderUpdated(binder);
            }
        }
    }

    @Override
    public void fetchBinder(String meet, final Callback<Binder2> callback) {
        // A one-shot check: the request id is random and not stored, unlike fetchBinderById, and a
        // success without data leaves the callback uncalled.
        String requestId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("CHECK_PERSONAL_ROOM");
        request.setRequestId(requestId);
        request.putData("meet_key", meet);

        Log.d(TAG, "checkIsMeetRoom: req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                Log.d(TAG, "checkIsMeetRoom: response={}", response);

                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper jsonWrapper = response.getData();
                    if (jsonWrapper != null) {
                        String boardId = jsonWrapper.getString("board_id");
                        Binder2 binder = new Binder2();
                        binder.setObjectId(boardId);
                        if (callback != null) {
                            callback.onCompleted(binder);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void clearCache(final Callback<Void> callback) {
        // Sends UPDATE_ME_CLEAR_INITIALS for the current user; a success completes with null.
        SdkRequest request = new SdkRequest("UPDATE_ME_CLEAR_INITIALS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        Log.d(TAG, "clearUserInitials(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void renameTag(String initials, String initialsText, final Callback<Void> callback) {
        // A field is sent only when StringUtils.isEmpty rejects it, so null and empty strings are
        // both left out; with both empty the request carries no data at all.
        SdkRequest request = new SdkRequest("UPDATE_ME_UPDATE_INITIALS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        if (!StringUtils.isEmpty(initials)) {
            request.putData("initials", initials);
        }

        if (!StringUtils.isEmpty(initialsText)) {
            request.putData("initials_text", initialsText);
        }
        Log.d(TAG, "updateUserInitials(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removeMember(String dirPath, final Callback<Void> callback) {
        // Sends an UPDATE_ME whose only field is initials_text, set to dirPath as given, even when
        // it is null.
        SdkRequest request = new SdkRequest("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("initials_text", dirPath);
        Log.d(TAG, "updateUserInitials(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removeTag(String file, String uri, final Callback<Void> callback) {
        // Sends CHANGE_PASSWORD for the current user with file as old_password and uri as
        // new_password, without checking either; a success completes with null.
        SdkRequest request = new SdkRequest("CHANGE_PASSWORD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("old_password", file);
        request.putData("new_password", uri);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void leaveBinder(String timeZoneId, final Callback<Void> callback) {
        // Sends an UPDATE_ME that sets only the timezone field, to timeZoneId.
        SdkRequest request = new SdkRequest("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("timezone", timeZoneId);
        Log.d(TAG, "updateUserTimeZone(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateTag(final KeyValueEntry tag, final String newPwd, final Callback<Void> callback) {
        // A null tag is reported as error 400 before anything is sent. Otherwise the tag's id goes
        // in as item id, its key as key and newPwd as the new value; tagMap is not changed here.
        if (tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        SdkRequest req = new SdkRequest("USER_UPDATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.setItemId(tag.getId());
        req.putData("key", tag.getKey());
        req.putData("value", newPwd);

        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Handles EMAIL_VERIFY_CHANGED events with is_verified true by calling onBinderClosed on every
     * binder listener under the instance lock.
     */
    private void notifyEmailVerified() {
        synchronized (this) {
            for (BinderListener listener : tagListeners) {
                listener.onBinderClosed();
            }
        }
    }

    private void notifyOrgUpToDate() {
        // Handles ORG_UPTODATE events; each binder listener gets onBinderLoaded under the instance
        // lock.
        Log.d(TAG, "203.0.113.22");
        synchronized (this) {
            for (BinderListener listener : tagListeners) {
                listener.onBinderLoaded();
            }
        }
    }

    /**
     * Handles USER_LOCAL_UPDATED events by calling onBinderSynced on each binder listener.
     */
    private void notifyUserLocalUpdated() {
        synchronized (this) {
            for (BinderListener listener : tagListeners) {
                listener.onBinderSynced();
            }
        }
    }

    /**
     * Handles USER_UPGRADE_COMPLETE events by calling onBinderReady on each binder listener.
     */
    private void notifyUpgradeCompleted() {
        UpgradeState state = UpgradeState.UPGRADE_COMPLETED;
        synchronized (this) {
            for (BinderListener listener : tagListeners) {
                listener.onBinderReady();
            }
        }
    }

    /**
     * Handles USER_UPGRADING events by calling onBinderDeleted on each binder listener.
     */
    private void notifyUpgrading() {
        UpgradeState state = UpgradeState.UPGRADING;
        synchronized (this) {
            for (BinderListener listener : tagListeners) {
                listener.onBinderDeleted();
            }
        }
    }

    /**
     * ##retrieve tag
     */
    private void retrieveTags() {
        // Opens a subscribed RETRIEVE_LIST on the user's tags property. Responses that arrive
        // through onItem go to handleTagUpdates, which applies per-tag operations and notifies
        // listeners; responses through onItemUpdated go to loadTagsFromJson, which only adds
        // entries. Failure responses are ignored on both paths.
        SdkRequest retrieveList = new SdkRequest("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        retrieveList.setRequestId(requestId);
        retrieveList.setObjectId(sdk.getUserId());
        retrieveList.setSubscribe(true);
        retrieveList.putData("property", "tags");
        // The callback is registered with loadItem under the request id before the request is
        // sent, so no reply can come back before its handler exists.
        sdk.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String content) {
                if (response.isSuccess()) {
                    handleTagUpdates(response.getData());
                }
            }

            @Override
            public void onItemUpdated(SdkResponse response, String content) {
                if (response.isSuccess()) {
                    loadTagsFromJson(response.getData());
                }
            }
        });
        // Recorded before send, so unsubscribeAll cancels this subscription even if no reply has
        // come back.
        subscriptionRequestIds.add(requestId);
        sdk.send(retrieveList);
    }

    private void loadTagsFromJson(JsonWrapper data) {
        // Adds or replaces an entry for each tag with a non-empty id, with the current user as
        // object id; key and value are not read here. Nothing is removed and no listener is told.
        // Replacing an existing key keeps its original position in the LinkedHashMap. A null
        // wrapper, which fetchMembers passes when the group has no tags or they fail to parse,
        // does nothing.
        if (data == null) {
            return;
        }
        List<JsonWrapper> jsonWrappers = data.getObjectList("tags");
        for (JsonWrapper jsonWrapper : jsonWrappers) {
            String id = jsonWrapper.getString("id");
            if (!TextUtils.isEmpty(id)) {
                KeyValueEntry keyValueEntry = new KeyValueEntry();
                keyValueEntry.setEntityId(id);
                keyValueEntry.setObjectId(sdk.getUserId());
                tagMap.put(id, keyValueEntry);
            }
        }
    }

    /**
     * Applies the tag add, delete and update operations and notifies the tag listeners.
     */
    private void handleTagUpdates(JsonWrapper data) {
        // Rows with no id or an unknown operation are skipped. DELETE acts only on a known id and
        // passes the removed entry to onTagUpdated. ADD acts only on an unknown id, stores a new
        // entry and passes it to onTagRemoved. UPDATE passes the existing entry, unchanged, to
        // onTagAdded. Example: an ADD for id t1 that is already present does nothing, so repeated
        // ADDs notify once.
        if (data == null) {
            return;
        }
        List<JsonWrapper> jsonWrappers = data.getObjectList("tags");
        for (JsonWrapper jsonWrapper : jsonWrappers) {
            String id = jsonWrapper.getString("id");
            String opr = jsonWrapper.getString("operation");

            if (!TextUtils.isEmpty(id)) {
                if ("DELETE".equals(opr)) {
                    KeyValueEntry pendingTagKey = tagMap.get(id);
                    if (pendingTagKey != null) {
                        tagMap.remove(id);
                        for (TagListener tagStateListener : stateListeners) {
                            tagStateListener.onTagUpdated(pendingTagKey);
                        }
                    }
                } else if ("ADD".equals(opr)) {
                    KeyValueEntry pendingTagKey = tagMap.get(id);
                    if (pendingTagKey == null) {
                        pendingTagKey = new KeyValueEntry();
                        pendingTagKey.setObjectId(sdk.getUserId());
                        pendingTagKey.setEntityId(id);
                        tagMap.put(id, pendingTagKey);
                        for (TagListener tagStateListener : stateListeners) {
                            tagStateListener.onTagRemoved(pendingTagKey);
                        }
                    }
                } else if ("UPDATE".equals(opr)) {
                    KeyValueEntry pendingTagKey = tagMap.get(id);
                    if (pendingTagKey != null) {
                        Log.d(TAG, "Tag update and current decice tag key is " + pendingTagKey.getKey() + "tag value is " + pendingTagKey.getValue());
                        for (TagListener tagStateListener : stateListeners) {
                            tagStateListener.onTagAdded(pendingTagKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * One-shot fetch. A success with data replaces userRole with one parsed from the response and
     * the current user's internal flag. Failures and empty data keep the previous role, and no
     * listener is notified from here.
     */
    private void retrieveUserRole() {
        String requestId = UUID.randomUUID().toString();
        SdkRequest request = new SdkRequest("GET_USER_ROLE");
        request.setRequestId(requestId);
        request.setObjectId(sdk.getUserId());

        Log.d(TAG, "retrieve user role: req={}", request);
        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.isSuccess()) {
                    Log.d(TAG, "retrieve user role: response={}", response);
                    JsonWrapper jsonWrapper = response.getData();
                    if (jsonWrapper != null) {
                        OrgMember user = getSettings();
                        userRole = UserRole.parse(jsonWrapper, user != null && user.isInternal());
                        Log.d(TAG, "retrieve user role, " + userRole);
                    }
                } else {
                    Log.i(TAG, "retrieve user role failed!");
                }
            }
        });
    }

    /**
     * Registers the callback with loadItem before sending, as retrieveTags does, but records the
     * id only after send. Only responses through onItem are handled; onItemUpdated has an empty
     * body, so anything delivered that way is ignored.
     */
    private void subscribeUser() {
        SdkRequest subscribeRequest = new SdkRequest("SUBSCRIBE_USER");
        String requestId = UUID.randomUUID().toString();
        sdk.loadItem(requestId, new BinderSdkApi.ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String content) {
                handleUserUpdated(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String content) {

            }
        });
        subscribeRequest.setRequestId(requestId);
        subscribeRequest.setSubscribe(true);
        subscribeRequest.setObjectId(sdk.getUserId());

        Log.d(TAG, "subscribe(), req={}", subscribeRequest);
        sdk.send(subscribeRequest);
        // Added to the list so unsubscribeAll sends UNSUBSCRIBE_USER with this id.
        subscriptionRequestIds.add(requestId);
    }

    private void handleUserUpdated(SdkResponse response) {
        // Only a null response is logged; a failure status, missing data or a missing event list
        // end processing silently. Each event is matched by its name, unknown names are ignored,
        // and one batch can fire several listener groups in list order.
        if (response == null) {
            Log.w(TAG, "handleUserUpdated(), no response content!");
            return;
        }

        if (!response.isSuccess()) {
            return;
        }

        JsonWrapper command = response.getData();
        if (command == null) {
            return;
        }

        List<JsonWrapper> events = command.getObjectList("event");
        if (events == null) {
            return;
        }
        for (JsonWrapper event : events) {
            String eventName = event.getString("name");
            if ("EMAIL_VERIFY_CHANGED".equals(eventName)) {
                if (event.getBoolean("is_verified")) {
                    notifyEmailVerified();
                }
            } else if ("USER_LOCAL_UPDATED".equals(eventName)) {
                notifyUserLocalUpdated();
            } else if ("SUBCRIBE_ORG_CHANGED".equals(eventName)) {
                // Binder listeners hear onBinderRefreshed only when is_successed is true.
                if (event.getBoolean("is_successed")) {
                    synchronized (this) {
                        for (BinderListener listener : tagListeners) {
                            listener.onBinderRefreshed();
                        }
                    }
                }
                // Pending callbacks are completed with null whether or not the org change
                // succeeded, then cleared so each runs once.
                if (pendingCallbacks.size() > 0) {
                    for (Callback<Void> callback : pendingCallbacks) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                    pendingCallbacks.clear();
                }
            } else if ("USER_PERSONAL_MEET_ROOM_UPDATED".equals(eventName)) {
                // Re-subscribes the personal meet room. setOrgId cancels the subscription for the
                // current meet session key and drops its stored id, so fetchBinderById opens a new
                // subscription with a fresh id and passes the returned binder to the binder
                // listeners; errors are only logged.
                UserBinder binder = getOwner();
                if (binder != null) {
                    setOrgId(binder.getMeetSessionKey());
                    fetchBinderById(binder.getMeetSessionKey(), new Callback<Binder2>() {
                        @Override
                        public void onCompleted(Binder2 binder) {
                            notifyMeetRoomChanged(binder);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "subscribeMeetRoom: errorCode={}, message={}", errorCode, message);
                        }
                    });
                }
            } else if ("USER_UPGRADING".equals(eventName)) {
                notifyUpgrading();
            } else if ("USER_UPGRADE_COMPLETE".equals(eventName)) {
                notifyUpgradeCompleted();
            } else if ("ORG_UPTODATE".equals(eventName)) {
                notifyOrgUpToDate();
            } else if ("USER_ROLE_UPDATED".equals(eventName)) {
                // The refetch runs only if a role was already cached. Listeners get userRole as it
                // stands when the loop runs; the refetched value is assigned when
                // retrieveUserRole's callback runs.
                if (userRole != null) {
                    retrieveUserRole();
                }

                for (UserListener listener : roleListeners) {
                    listener.onUserChanged(userRole);
                }
            }
        }
    }

    @Override
    public void getOrgResource(String type, final Callback<String> callback) {
        // Returns without calling the callback for a user with no org id. type must be a decimal
        // integer string: "3" is sent as sequence 3, while a non-numeric value makes
        // Integer.valueOf throw NumberFormatException before anything is sent. On success the
        // result is properties.resource, and a response without properties leaves the callback
        // uncalled.
        String groupId = getOrgId();
        if (TextUtils.isEmpty(groupId)) {
            Log.w(TAG, "getOrgResource: not an org user!");
            return;
        }
        SdkRequest request = new SdkRequest("DOWNLOAD_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(groupId);
        request.putData("sequence", Integer.valueOf(type));
        Log.d(TAG, "getOrgResource: req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                Log.d(TAG, "getOrgResource: response={}", response);
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (response.getData() != null && response.getData().getObject("properties") != null) {
                        if (callback != null) {
                            callback.onCompleted(response.getData().getObject("properties").getString("resource"));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteItem(String password, final Callback<Void> callback) {
        // Sends VERIFY_PASSWORD with the given password for the current user; a success completes
        // with null and anything else reports the response's error.
        SdkRequest request = new SdkRequest("VERIFY_PASSWORD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("password", password);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public int countPending(final Callback<Void> callback) {
        // Sends LOGOUT with no object id and returns 0 at once whatever happens; the outcome
        // arrives only through the callback.
        String requestId = UUID.randomUUID().toString();
        SdkRequest unregisterRequest = new SdkRequest("LOGOUT");
        unregisterRequest.setRequestId(requestId);

        Log.d(TAG, "logout(), req={}", unregisterRequest);

        sdk.sendRequest(unregisterRequest, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String content) {
                Log.d(TAG, "logout(), response={}", response);
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

        return 0;
    }

    @Override
    public int logoutWithNotification(final Callback<Void> callback) {
        // Same flow as countPending but with the LOGOUT_WITH_NOFITICATION command; the 0 it
        // returns carries no result either.
        String requestId = UUID.randomUUID().toString();
        SdkRequest logoutRequest = new SdkRequest("LOGOUT_WITH_NOFITICATION");
        logoutRequest.setRequestId(requestId);

        Log.d(TAG, "logout(), req={}", logoutRequest);

        sdk.sendRequest(logoutRequest, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String content) {
                Log.d(TAG, "logout(), response={}", response);
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

        return 0;
    }

    @Override
    public void requestEmailVerification(final Callback<Void> callback) {
        // Asks for the verification email to be sent again for the current user; success is tested
        // with isSuccess here instead of a status comparison.
        SdkRequest request = new SdkRequest("RESEND_VERIFY_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        Log.d(TAG, "requestEmailVerification(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void getAnonymousUser(final Callback<String> callback) {
        // Sent without an object id. On success the user_id field is passed on; a success without
        // data leaves the callback uncalled.
        SdkRequest request = new SdkRequest("GET_ANOYMOUS_USER");
        request.setRequestId(UUID.randomUUID().toString());
        Log.d(TAG, "getAnonymousUser: req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                Log.d(TAG, "getAnonymousUser: response={}", response);
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper jsonWrapper = response.getData();
                    if (jsonWrapper != null) {
                        String userId = jsonWrapper.getString("user_id");
                        if (callback != null) {
                            callback.onCompleted(userId);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public OrgMember getSettings() {
        // Never returns null. A new OrgMember, with the SDK user id as object id, is built when
        // none exists or when its user id no longer matches the SDK's; StringUtils.equals counts
        // two nulls as a match. Example: after the SDK switches from user a to user b, the next
        // call discards the object built for a.
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId(), sdk.getUserId())) {
            Log.d(TAG, "getCurrentUser: generate user object");
            currentUser = new OrgMember();
            currentUser.setObjectId(sdk.getUserId());
        }
        return currentUser;
    }

    @Override
    public JSONObject toJson() {
        // While the SDK has a user id, reads the org_tags value from the user object and mirrors
        // it into the cache. Without one it falls back to the cached copy, if initCache has run.
        // Returns null when no JSON is found or when parsing fails, in which case the stack trace
        // is printed.
        String json = null;
        String userId = sdk.getUserId();
        if (!StringUtils.isEmpty(userId)) {
            json = sdk.getStringValue(userId, "", "org_tags");
            saveTagsToCache(json);
        } else if (cachePrefs != null) {
            json = cachePrefs.getString("tags", null);
            Log.i(TAG, "getOrgTags: use cache");
        }

        Log.i(TAG, "getOrgTags(), json={}", json);
        try {
            if (!StringUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    private void saveTagsToCache(String json) {
        if (cachePrefs != null) {
            // Writes only when the value is non-null and differs from the stored copy, so repeated
            // toJson calls do not rewrite the preferences; commit writes synchronously on the
            // calling thread.
            String oldJson = cachePrefs.getString("tags", null);
            if (json != null && !json.equals(oldJson)) {
                SharedPreferences.Editor editor = cachePrefs.edit();
                editor.putString("tags", json);
                editor.commit();
            }
        }
    }

    @Override
    public void createUserTag(String pwd, String confirmPwd, final Callback<Void> callback) {
        // Both arguments must be non-empty, or error 400 is reported before anything is sent. The
        // request carries a one-element tags list holding a JSON object with pwd as key and
        // confirmPwd as value.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        SdkRequest req = new SdkRequest("USER_CREATE_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        List<JSONObject> tags = new ArrayList<>();
        try {
            JSONObject object = new JSONObject();
            object.put("key", pwd);
            object.put("value", confirmPwd);
            tags.add(object);
            req.putData("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sdk.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String itemId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchMembers(String header, final Callback<GroupEntity> callback) {
        // The group comes from the session's binder store, not from an SDK request. On success it
        // becomes mockedOrg, which getOrgId uses when the SDK has no user id, and its tags JSON
        // string is loaded into tagMap; malformed JSON is logged and becomes null, which
        // loadTagsFromJson ignores. On error mockedOrg is cleared before the callback is told.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SessionManager.getInstance().getBinderStore().fetchGroup(new Callback<GroupEntity>() {
            @Override
            public void onCompleted(GroupEntity result) {
                mockedOrg = result;
                JsonWrapper tags = null;
                if (!TextUtils.isEmpty(mockedOrg.getTags())) {
                    try {
                        tags = new JsonWrapper(new JSONObject(mockedOrg.getTags()));
                    } catch (JSONException e) {
                        Log.w(TAG, "invalid group tags", e);
                    }
                }
                loadTagsFromJson(tags);
                if (callback != null) {
                    callback.onCompleted(mockedOrg);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mockedOrg = null;
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    public static BinderService getInstance() {
        // Double-checked locking: the lock is taken only while sInstance is null, and the inner
        // check stops two threads from each building an instance.
        if (sInstance == null) {
            synchronized (MyProfileInteractorImpl.class) {
                if (sInstance == null) {
                    sInstance = new MyProfileInteractorImpl();
                }
            }
        }
        // reset runs on every call, outside the lock, and subscribes only while no subscription is
        // open and the SDK has a user id.
        sInstance.reset();
        return sInstance;
    }

    public static void initCache(Application application) {
        // Mode 0 is Context.MODE_PRIVATE. Until this runs, toJson neither updates nor falls back
        // to the cache, and because the field is static one call covers every later instance.
        cachePrefs = application.getSharedPreferences("mock_org_cache", 0);
    }

    @Override
    public void inviteMember(String path, final Callback<Void> callback) {
        // An empty path returns without calling the callback. Otherwise path is sent as the
        // signature value of an UPDATE_ME_UPDATE_SIGNATURE request.
        if (StringUtils.isEmpty(path)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }

        SdkRequest request = new SdkRequest("UPDATE_ME_UPDATE_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("signature", path);
        Log.d(TAG, "updateUserSignature(), req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removeItemListener2(EntityBase.EntityCallback callback) {
        // Same flow as removeItemListener but for the signature property; it also returns without
        // calling the callback while currentUser is still null.
        OrgMember orgMember = currentUser;
        if (orgMember == null) {
            Log.w(TAG, "downloadUserSignature: no user object!");
            return;
        }

        SdkRequest request = new SdkRequest("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgMember.getObjectId());
        request.setItemId(orgMember.getId());
        request.putData("properties", Arrays.asList("signature"));
        request.setReportProgress(true);

        sdk.sendRequest(request, new PropertyDownloadCallback("signature", callback) {
            @Override
            public void onItem(SdkResponse response, String s) {
                super.onItem(response, s);
                if (response.isFinished()) {
                    Log.d(TAG, "downloadUserSignature: completed");
                }
            }
        });
    }

    @Override
    public void fetchTagName(String path, final Callback<String> callback) {
        // An empty path completes with null instead of an error, so the caller gets an answer
        // either way. On success the file_path inside properties is passed on, or null when either
        // level is missing.
        if (StringUtils.isEmpty(path)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        SdkRequest request = new SdkRequest("READ_APP_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("url", path);

        Log.d(TAG, "readAppResource: req={}", request);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String s) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    String property = null;
                    JsonWrapper jsonWrapper = response.getData();
                    if (jsonWrapper != null) {
                        jsonWrapper = jsonWrapper.getObject("properties");
                        if (jsonWrapper != null) {
                            property = jsonWrapper.getString("file_path");
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(property);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public static void getAccessToken(final Callback<String> callback) {
        // Static like decodeInvitationToken, taking the SDK from SdkHolder. Completes with
        // access_token, or with null when a successful response has no data.
        BinderSdkApi sdk = SdkHolder.getSdk();
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SdkRequest request = new SdkRequest("GET_ACCESS_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String id) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    String accessToken = null;
                    JsonWrapper jsonWrapper = response.getData();
                    if(jsonWrapper != null) {
                        accessToken = jsonWrapper.getString("access_token");
                    }
                    if (callback != null) {
                        callback.onCompleted(accessToken);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public static void createJwt(long numDays, String jwtStr, final Callback<String> callback) {
        // An empty payload is reported as error 400 without sending. numDays is sent as a Long
        // under expire with no range check; the token field of the response is passed on, or null
        // when there is no data.
        BinderSdkApi sdk = SdkHolder.getSdk();
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        if(TextUtils.isEmpty(jwtStr)) {
            if (callback != null) {
                callback.onError(400, "invalid payload");
            }
            return;
        }

        SdkRequest request = new SdkRequest("CREATE_JWT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("expire", Long.valueOf(numDays));
        request.putData("payload", jwtStr);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String id) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    String token = null;
                    JsonWrapper jsonWrapper = response.getData();
                    if(jsonWrapper != null) {
                        token = jsonWrapper.getString("token");
                    }
                    if (callback != null) {
                        callback.onCompleted(token);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public static void clearUserboardUnreadBadge(List<String> orgIds, final Callback<Void> callback) {
        // Sends the list under userboard_ids as given in one batch request for the current user; a
        // success completes with null.
        BinderSdkApi sdk = SdkHolder.getSdk();
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        SdkRequest request = new SdkRequest("USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("userboard_ids", orgIds);

        sdk.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String id) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public Binder2 getActiveBinder() {
        return activeBinder;
    }

    @Override
    public void setActiveBinder(Binder2 binder) {
        activeBinder = binder;
    }

    @Override
    public void removeBinder(String binderId) {
        // Clears the active binder only when its id matches; StringUtils.equals is null-safe, so a
        // null binderId clears an active binder whose id is also null.
        if (activeBinder != null && StringUtils.equals(activeBinder.getBinderId(), binderId)) {
            activeBinder = null;
        }
    }

    @Override
    public void uploadMySignature(EntityBase.EntityCallback callback) {
        // Goes through getSettings, so unlike removeItemListener2 it always has a user object to
        // work on.
        getSettings().loadSignature(callback);
    }

    @Override
    public void fetchOwner(Callback<String> callback) {
        // Completes on the calling thread with the SDK user id; no request is sent.
        if (callback != null) {
            callback.onCompleted(sdk.getUserId());
        }
    }
}

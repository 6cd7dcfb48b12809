/*
 * Runs one live meeting session on top of a request/response SDK. It starts or joins a meet,
 * subscribes to the meet board's events, rosters, comments and file/page lists, keeps local caches
 * of participants, files and pages, and relays changes to the registered listeners. Most commands
 * build an SdkRequest with a fresh UUID request id and the board id, send it, and map the response
 * onto a Callback's onCompleted or onError. initialize must come first and supply the SDK and
 * listeners. A successful start or join then sets the board and meet ids through
 * parseAndSubscribeSession, the session-ready event loads rosters and pages, and cleanup unwinds
 * subscriptions and listeners. A nested policy decides whether diagnostic lines sent through
 * setPasscode reach the server.
 */
package com.belrazo.binder.service;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.event.FallbackHolders;
import com.belrazo.binder.event.Token;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.KeyValue2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkApi.ItemCallback;
import com.belrazo.isdk.BinderSdkApi.ItemUpdateCallback;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import com.belrazo.meetsdk.MeetSdk.MediaType;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.MeetSessionApi.MeetJoinConfig;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import com.squareup.otto.Subscribe;
import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of a single session, filled in stages: sdk and listeners at initialize, board
 * and meet ids once a start or join response arrives, and rosters and pages once the session
 * reports ready.
 */
public class LiveSessionInteractorImpl implements MeetSession2 {
    private static final String TAG = "o0";
    /**
     * Decides whether setPasscode lines go to the server; it exists from construction so
     * setPasscode can consult it before any roster data arrives, and until it has made a decision
     * it lets lines through.
     */
    private final ServerLogPolicy serverLogPolicy = new ServerLogPolicy();
    /**
     * Board id of the meet; null until parseAndSubscribeSession runs, then used as the object id
     * of most requests and as the first argument of the SDK value lookups.
     */
    private String binderId;
    private Binder2 sessionEntity;
    /**
     * Meet key taken from the start or join response; queryMeetStatus, refreshMeetState and the
     * log policy send it as meet_key, and getTitle returns it.
     */
    private String sessionId;
    /**
     * Set by handleComments when the first non-empty comment list arrives and never cleared
     * afterwards; isMuted returns it.
     */
    private boolean chatStarted;
    /**
     * videoStarted and audioStarted hold the previous result of checkVideoAudioStatus, so role
     * callbacks fire only when a flag changes from false to true.
     */
    private boolean videoStarted;
    private boolean audioStarted;
    /**
     * The three conference flags are written only by the audio, video and doc-share listeners
     * registered in subscribeEvents.
     */
    private boolean audioConfStarted;
    private boolean videoConfStarted;
    private boolean screenShareConfStarted;

    /**
     * Generated in initialize and reused as the id of the comments subscription, so
     * subscribeChatMessages needs initialize to have run first.
     */
    private String commentsRequestId;
    private BinderSdkApi sdk;
    private MeetEventListener sessionListener;
    private RoleListener mediaStateListener;
    private BoardEventSubscriber sessionManager;
    /**
     * Every file and page notification loops over this list in registration order.
     */
    private List<PageListener> pagesListeners = new ArrayList<>();
    private ParticipantListener rosterListener;
    private AudioComponentEntity myRoster;
    /**
     * Participants by id; handlers store each one under its own getParticipantId, while
     * getPresenter uses the roster's id value. Every value put here is an AudioComponentEntity,
     * which is why readers cast values without checking.
     */
    private HashMap<String, Participant> rosters = new HashMap<>();

    /**
     * Id of the live roster subscription; cancelRosterRequest unregisters it and resets it to null
     * so that a new subscription can replace it.
     */
    private String rosterRequestId;

    /**
     * Entity last built by getHost, reused as long as the presenter_roster id stays the same.
     */
    private Participant cachedPresenterRoster;
    /**
     * LinkedHashMap keeps insertion order, so getFiles returns files in the order they were first
     * stored.
     */
    private Map<String, BoardFile> files;
    /**
     * Pages by id; besides pages from the page handlers it also holds placeholder pages created by
     * getOwner, which never enter pageList.
     */
    private Map<String, Page2> pages;

    /**
     * Ordered page list that getPages returns as is; handlePagesResponse rebuilds it, and the
     * page-creation, page-deletion and pruning steps adjust it together with pages.
     */
    private final List<EntityBase> pageList = new ArrayList<>();
    /**
     * Set by isLocked when a non-desktop page is being shared; getCreator returns it only while it
     * is still in pageList.
     */
    private Page2 currentPage = null;

    /**
     * Id of the pages subscription; cancelPagesRequest unregisters it before loadParticipants
     * creates a new one.
     */
    private String pagesRequestId;

    /**
     * The listener receives the meet title when the session ends, and saveMeetFilesHandler is the
     * handler built for that call. Both are null until then, and cleanup clears them.
     */
    private CommandListener saveMeetFilesListener;
    private BooleanCallback saveMeetFilesHandler;
    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor, so work
     * posted by setPasscode runs on that thread, and the constructor needs a thread that has a
     * looper.
     */
    private Handler handler = new Handler();

    public LiveSessionInteractorImpl() {
        Log.w(getTag(), "LiveSessionInteractorImpl constructor");
        files = new LinkedHashMap<>();
        pages = new HashMap<>();
    }

    static String getTag() {
        return LiveSessionInteractorImpl.TAG;
    }

    /**
     * The null check lets repeated calls pass, for example cleanup running after
     * subscribeRosterList has already cancelled and replaced the request.
     */
    private void cancelRosterRequest() {
        if (rosterRequestId != null) {
            sdk.unregister(rosterRequestId);
            rosterRequestId = null;
        }
    }

    @Override
    public boolean isDeleted() {
        // Returns false before initialize; otherwise reports whether the board has an is_host
        // value, which onHostChanged and updateServerLogPolicy hand to the log policy as the host
        // flag.
        if (sdk == null) return false;
        return sdk.containsValue(binderId, null, "is_host");
    }

    @Override
    public Page2 getOwner() {
        Page2 page = null;
        // Resolves the page named by page_share_sharing_page. An id not cached yet gets a bare
        // Page2 that is stored in pages but not in pageList, so repeated calls return the same
        // object. The result is null before initialize, before a board id is known, or when no
        // page id is set.
        if (null != sdk && null != binderId) {
            String pageId = sdk.getStringValue(binderId, null,
                    "page_share_sharing_page");
            if (StringUtils.isNotEmpty(pageId)) {
                page = pages.get(pageId);
                if (page == null) {
                    page = new Page2();
                    page.setObjectId(binderId);
                    page.setEntityId(pageId);
                    pages.put(pageId, page);
                }
            }
        }
        return page;
    }

    @Override
    public boolean isInvited() {
        // Reports whether the board has an is_presenter value; onSubscribeEvent gates on it, and
        // the log policy uses it as the presenter flag.
        if (sdk == null) return false;
        boolean isPresenter = sdk.containsValue(binderId, null, "is_presenter");
        Log.d(getTag(), "isPresenter() isPresenter=" + isPresenter);
        return isPresenter;
    }

    @Override
    public boolean isLocked() {
        // True only when page sharing is started and the shared page is not a desktop share; in
        // that case the page is also stored in currentPage so that getCreator can return it later.
        if (!isPageSwitched()) {
            return false;
        }
        Page2 page = getOwner();
        if (page != null && !page.isDesktopShare()) {
            currentPage = page;
            return true;
        }
        return false;
    }

    @Override
    public String getMeetId() {
        String meetId = "";
        // Gives an empty string before initialize or before a board id is known; otherwise gives
        // the board's topic value.
        if (sdk != null && !TextUtils.isEmpty(binderId)) {
            meetId = sdk.getStringValue(binderId, "", "topic");
        }
        return meetId;
    }

    @Override
    public boolean isRecording() {
        if (sdk == null) return false;
        // Returns false before initialize; otherwise reports whether the board has an is_flexible
        // value, which startMeet always sends as true.
        return sdk.containsValue(binderId, null, "is_flexible");
    }

    @Override
    public List<BoardFile> getFiles() {
        // Copies the values into a new list, so changing the result leaves the cache untouched.
        return new ArrayList<>(files.values());
    }

    @Override
    public boolean isPresenting() {
        // True as soon as any participant, the local one included, has a video or audio status
        // other than None; an empty roster gives false.
        Collection<Participant> rosters = this.rosters.values();
        for (Participant roster : rosters) {
            boolean isPresenting = roster.getVideoStatus() != Participant.VideoStatus.None
                    || roster.getAudioStatus() != Participant.AudioStatus.None;
            if (isPresenting) return true;
        }
        return false;
    }

    @Override
    public Participant getHost() {
        if (null == sdk) return null;

        // Returns null before initialize; otherwise gives an entity for the board's
        // presenter_roster id.
        String hostRosterId = sdk.getStringValue(binderId, null,
                "presenter_roster");
        // StringUtils.equals accepts nulls, so a missing id still compares. When the id changes,
        // for example from r1 to r2, a new entity replaces the cached one; while it stays r2 the
        // same object is returned.
        if (null == cachedPresenterRoster
                || !StringUtils.equals(cachedPresenterRoster.getParticipantId(), hostRosterId)) {
            cachedPresenterRoster = new AudioComponentEntity(sdk, binderId, hostRosterId);
        }
        return cachedPresenterRoster;
    }

    @Override
    public int getRecordingStatus() {
        int status = 0;
        // Returns 0 before initialize; otherwise returns the board's recording_status value.
        if (sdk != null) {
            status = sdk.getIntValue(binderId, null, "recording_status");
        }
        return status;
    }

    @Override
    public Participant getPresenter() {
        // Only the board id is checked here, so sdk must already be set by initialize.
        if (null == binderId) {
            Log.e(getTag(), "getMyRoster, Meet isn't initialized!");
            return null;
        }
        // Finds the local roster in two steps: the myself_roster value gives the roster id, and
        // that roster's id value gives the key into rosters.
        String rosterId = sdk.getStringValue(binderId, "", "myself_roster");
        String userId = sdk.getStringValue(binderId, rosterId, "id");
        myRoster = (AudioComponentEntity) rosters.get(userId);
        // A missing entry is created and stored under that key, so this getter can add to rosters;
        // onRosterUpdated and setVideoEnabled call it as well.
        if (myRoster == null) {
            Log.w(getTag(), "getMyRoster, don't find the roster, create new one!");
            myRoster = new AudioComponentEntity(sdk, binderId, rosterId);
            rosters.put(userId, myRoster);
        }
        return myRoster;
    }

    @Override
    public Page2 getCreator() {
        // Returns currentPage only while an equal entry is still in pageList, so a page dropped by
        // a later update yields null.
        if (currentPage != null) {
            for (EntityBase entity : pageList) {
                if (currentPage.equals(entity)) {
                    return currentPage;
                }
            }
        }
        return null;
    }

    @Override
    public String getTitle() {
        // The meet key doubles as the title handed to the save-files listener in onSessionEnded.
        return this.sessionId;
    }

    @Override
    public boolean isStarted() {
        Collection<Participant> rosters = this.rosters.values();
        if (rosters != null) {
            // True when any participant other than the local one reports connected; the cast holds
            // because rosters only ever receives AudioComponentEntity values.
            for (Participant participant : rosters) {
                if (((AudioComponentEntity) participant).isConnected() && !participant.isMyself()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<EntityBase> getPages() {
        // Returns the live list, not a copy, so later changes by the page handlers show through to
        // callers.
        return pageList;
    }

    @Override
    public boolean isMuted() {
        // True once any comment has arrived in this session.
        return chatStarted;
    }

    @Override
    public boolean isVideoOn() {
        // Reads session_video_status with no sdk check, so initialize must have run; only the
        // value 10 gives true.
        long status = sdk.getLongValue(binderId, null, "session_video_status");
        Log.d(getTag(), "isOtherVideoStarted, binderId={}, status={}", binderId, status);
        return status == 10L;
    }

    @Override
    public Participant getCurrentSpeaker() {
        if (null == binderId) {
            Log.e(getTag(), "getHostRoster, Meet isn't initialized!");
            return null;
        }
        String rosterId = sdk.getStringValue(binderId, "", "host_roster");
        // An empty host_roster id gives null. Unlike getPresenter, a missing entry is created for
        // the return value only and is not added to rosters.
        if (TextUtils.isEmpty(rosterId))
            return null;
        String userId = sdk.getStringValue(binderId, rosterId, "id");
        AudioComponentEntity hostRoster = (AudioComponentEntity) rosters.get(userId);
        if (hostRoster == null) {
            Log.w(getTag(), "getHostRoster, don't find the roster, create new one!");
            hostRoster = new AudioComponentEntity(sdk, binderId, rosterId);
        }
        return hostRoster;
    }

    @Override
    public boolean isAudioConnected() {
        // True only after onSessionEnded has built the save-files handler for a registered command
        // listener, and until cleanup clears both.
        boolean ret = (this.saveMeetFilesListener != null && this.saveMeetFilesHandler != null);
        Log.i(getTag(), "isMeetEndPassively: ret={}", ret);
        return ret;
    }

    @Override
    public void cleanup() {
        Log.w(getTag(), "cleanup");
        // Stops the event subscriber first, then unregisters the comments, roster and pages
        // subscriptions, drops listeners and unregisters from the event bus. Rosters, pages, files
        // and the board and meet ids are left in place.
        if (null != sessionManager) {
            sessionManager.cleanup();
            sessionManager = null;
        }
        cancelChatRequest();
        cancelRosterRequest();
        cancelPagesRequest();

        rosterListener = null;
        sessionListener = null;
        mediaStateListener = null;
        cachedPresenterRoster = null;
        saveMeetFilesListener = null;
        saveMeetFilesHandler = null;
        FallbackHolders.getFallbackHolder().unregister(this);
    }

    @Override
    public List<Participant> getParticipants() {
        // Returns a new list, so callers can't change the roster map through it.
        return new ArrayList<>(rosters.values());
    }

    @Override
    public boolean isUCMeet() {
        // Asks for the board's tags list and looks for a tag named API_MXCallFlag with the value
        // true, the tag startMeet adds for scheduled or personal meets.
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.putData("property", "tags");

        // The AtomicBoolean lets the callback write a result that is read once sendRequest
        // returns; it starts false, so a failed response or a missing tags list gives false.
        final AtomicBoolean meetTag = new AtomicBoolean(false);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse re, String reqId) {
                if (re.isSuccess()) {
                    JsonWrapper data = re.getData();
                    if (data != null) {
                        List<JsonWrapper> tags = data.getObjectList("tags");
                        if (tags != null) {
                            for (JsonWrapper tag : tags) {
                                // Each tag becomes a KeyValue2 built from its id and the board id,
                                // and its name and value are then read from that entity rather
                                // than from the JSON.
                                KeyValue2 kv = new KeyValue2();
                                kv.setEntityId(tag.getString("id"));
                                kv.setObjectId(binderId);
                                String key = kv.getName();
                                if ("API_MXCallFlag".equals(key) && Boolean.TRUE.toString().equals(kv.getValue())) {
                                    meetTag.set(true);
                                }
                            }
                        }
                    }
                }
            }
        });
        return meetTag.get();
    }

    @Override
    public boolean isHost() {
        // Reports whether the board has an is_locked value; sdk is not checked here, so initialize
        // must have run.
        return sdk.containsValue(binderId, "", "is_locked");
    }

    @Override
    public String getPasscode() {
        // Gives the board id, which subscribeChatMessages uses as the object id of the comments
        // request.
        return binderId;
    }

    /**
     * Otto delivers Token events here while this object is registered from initialize. Only kind
     * 506 is handled, and only while is_presenter is set.
     */
    @Subscribe
    public void onSubscribeEvent(Token event) {
        if (event.getKind() == 506 && this.isInvited()) {
            // The value must be a Long, since a null or another type fails at the cast or the
            // unboxing. It is sent as the timestamp, and flags as the state, for the page being
            // shared.
            long velocity = (Long) event.getValue();
            int distance = event.flags;
            EntityBase page = this.getOwner();
            // No request is made when no page is being shared.
            if (page != null) {
                this.sendEvent(page.getId(), distance, velocity, null);
            }
        }
    }

    @Override
    public boolean isConnected() {
        // Counterpart of isLocked: true only when page sharing is started and the shared page is a
        // desktop share. Unlike isLocked it leaves currentPage alone.
        if (!isPageSwitched()) {
            return false;
        }
        Page2 page = getOwner();
        if (page == null)
            return false;
        return page.isDesktopShare();
    }

    @Override
    public Binder2 getMeetOptions() {
        // The Binder2 built in parseAndSubscribeSession, which only carries the board id; null
        // before a start or join succeeds.
        return this.sessionEntity;
    }

    private void subscribeRosterList() {
        logSessionEvent("subscribeRosterList");
        // Any earlier roster subscription is dropped before a new id is made, so at most one
        // roster callback stays registered.
        cancelRosterRequest();
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        rosterRequestId = UUID.randomUUID().toString();
        request.setRequestId(rosterRequestId);
        request.setObjectId(binderId);
        request.putData("property", "rosters");
        request.setSubscribe(true);
        // onItem receives per-roster operations and passes them to handleRostersUpdated;
        // onItemUpdated receives roster lists that handleRostersResponse merges. Failed responses
        // are dropped on both paths.
        sdk.loadItem(rosterRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String arg1) {
                if (response.isSuccess()) {
                    handleRostersUpdated(response.getData());
                }
            }

            @Override
            public void onItemUpdated(SdkResponse response, String arg1) {
                if (response.isSuccess()) {
                    handleRostersResponse(response.getData());
                }
            }
        });
        // The callback was registered under the same id the request carries before the request
        // goes out.
        sdk.send(request);
    }

    private void cancelChatRequest() {
        if (commentsRequestId != null) {
            sdk.unregister(commentsRequestId);
        }
    }

    @Override
    public void loadParticipants(final Callback<List<EntityBase>> callback) {
        setPasscode(getTag(), "retrievePages");
        // Any previous pages subscription is cancelled first, so each call leaves one active;
        // onSessionReady calls this method with a null callback.
        cancelPagesRequest();
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        pagesRequestId = UUID.randomUUID().toString();

        // onItem carries incremental changes to handlePagesUpdate, while onItemUpdated carries
        // full file lists to handlePagesResponse, the only path that reaches the caller's
        // callback.
        sdk.loadItem(pagesRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String arg1) {
                handlePagesUpdate(response);
            }

            @Override
            public void onItemUpdated(SdkResponse response, String arg1) {
                handlePagesResponse(response, callback);
            }
        });
        request.setRequestId(pagesRequestId);
        request.setObjectId(binderId);
        request.setSubscribe(true);
        // handlePagesResponse later reads a pages list inside each file entry of this response.
        request.addFilter("is_load_pages");
        request.putData("property", "files");
        Log.d(getTag(), "retrievePages(), req=" + request);
        sdk.send(request);
    }

    @Override
    public void fetchMeetUrl(final Callback<String> callback) {
        logSessionEvent("fetchRecordingUrl");
        SdkRequest request = new SdkRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse re, String reqId) {
                if (re.isSuccess()) {
                    String url = null;
                    JsonWrapper data = re.getData();
                    if (data != null) {
                        url = data.getString("url");
                    }
                    if (callback != null) {
                        callback.onCompleted(url);
                    }
                } else {
                    logSessionEvent("fetchRecordingUrl failed with error=" + re.getErrorDescription());
                    if (callback != null) {
                        callback.onError(re.getErrorCode(), re.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void stopVideo(final Callback<Void> callback) {
        // Without a board id it returns without calling back; otherwise it sends UPDATE_BOARD with
        // iscall false.
        if (StringUtils.isEmpty(binderId)) {
            Log.w(getTag(), "switchToMeet: no binder id!");
            return;
        }
        logSessionEvent("switchToMeet()");
        SdkRequest request = new SdkRequest("UPDATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.putData("iscall", false);
        Log.d(getTag(), "switchToMeet(), request={}", request);
        sdk.sendRequest(request, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String requestId) {
                // Only the SUCCESS status completes; any other status goes to onError.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    logSessionEvent("switchToMeet() success!");
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    logSessionEvent("switchToMeet() failed!");
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public UserBinder getBinder() {
        // Builds a UserBinder from the board's user_board id and the signed-in user id; the result
        // is null when that id is empty.
        UserBinder binder = null;
        String userboardId = sdk.getStringValue(binderId, "", "user_board");
        if (!StringUtils.isEmpty(userboardId)) {
            binder = new UserBinder();
            binder.setEntityId(userboardId);
            binder.setObjectId(sdk.getUserId());
        }
        return binder;
    }

    @Override
    public void startRecording(final Callback<Boolean> callback) {
        // Sends RECLAIM_HOST for the board; both paths call the callback directly, so it must not
        // be null.
        logSessionEvent("reclaimHost ");
        SdkRequest request = new SdkRequest("RECLAIM_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse re, String reqId) {
                if (re.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(getTag(), "reclaimHost: failed with error=" + re.getErrorDescription());
                    logSessionEvent("reclaimHost failed with error=" + re.getErrorDescription());
                    callback.onError(re.getErrorCode(), re.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void leaveMeet(final Callback<Void> callback) {
        logSessionEvent("stopPageSharing mSdk=" + sdk);
        // Before initialize there is nothing to stop, so the callback completes at once; otherwise
        // STOP_PAGE_SHARING is sent for the board.
        if (this.sdk == null) {
            if (callback != null)
                callback.onCompleted(null);
            return;
        }
        SdkRequest request = new SdkRequest("STOP_PAGE_SHARING");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse re, String reqId) {
                if (re.isSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    logSessionEvent("stopPageSharing failed with error=" + re.getErrorDescription() + " errorCode=" + re.getErrorCode());
                    if (callback != null)
                        callback.onError(re.getErrorCode(), re.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void startVideo(final Callback<Void> callback) {
        // Sends MEET_LOCK for the board; only SUCCESS completes, and a null callback is accepted.
        SdkRequest request = new SdkRequest("MEET_LOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        Log.d(getTag(), "lockMeet: req={}", request);
        sdk.sendRequest(request, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void queryMeetStatus(final Callback<Boolean> callback) {
        setPasscode(getTag(), "leaveMeet mSessionId=" + sessionId);
        // Sends LEAVE_MEET with the meet key. A pending response counts as success, so
        // onCompleted(true) can arrive before the server finishes; only a response that is neither
        // successful nor pending goes to onError. The callback must not be null on this path.
        if (!TextUtils.isEmpty(sessionId)) {
            SdkRequest request = new SdkRequest("LEAVE_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.putData("meet_key", sessionId);
            sdk.sendRequest(request, new ItemCallback() {
                @Override
                public void onItem(SdkResponse re, String reqId) {
                    if (!re.isSuccess() && !re.isPending()) {
                        callback.onError(re.getErrorCode(), re.getErrorDescription());
                    } else {
                        callback.onCompleted(true);
                    }
                }
            });
        } else {
            // Without a meet key there is nothing to leave, so it completes with true at once; in
            // this branch a null callback is accepted and only logged.
            if (callback != null) {
                callback.onCompleted(true);
            } else {
                Log.w(getTag(), "leaveMeet mSessionId is null!");
            }
        }
    }

    private void subscribeEvents() {
        Log.w(getTag(), "subscribeEvents");
        // The subscriber and its listeners are built only on the first call, but subscribe runs on
        // every call. binderId must already be set, because the subscriber is created with it.
        if (null == sessionManager) {
            sessionManager = new BoardEventSubscriber(sdk, binderId);
            // Forwards time, lock, expiry and update events to sessionListener, refreshes the log
            // policy when host or presenter changes, and starts the roster and page subscriptions
            // once the session is ready.
            sessionManager.setMeetListener(new BoardEventSubscriber.MeetListener() {
                @Override
                public void onSessionTimeElapsed(long timeInSeconds) {
                    Log.w(getTag(), "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
                    setPasscode(getTag(), "onSessionTimeEasped timeInSeconds=" + timeInSeconds);
                    if (sessionListener != null) {
                        sessionListener.onTimeUpdated(timeInSeconds);
                    }
                }

                @Override
                public void onSessionLockStateChanged() {
                    setPasscode(getTag(), "onSessionLockStateChange");
                    if (sessionListener != null) {
                        sessionListener.onLockChanged();
                    }
                }

                @Override
                public void onSessionExpired() {
                    Log.w(getTag(), "onSessionExpired ");
                    setPasscode(getTag(), "onSessionExpired");
                    if (sessionListener != null) {
                        // An expired session reaches sessionListener as onUnmuted.
                        sessionListener.onUnmuted();
                    }
                }

                @Override
                public void onSessionUpdated() {
                    Log.w(getTag(), "onSessionUpdated ");
                    if (sessionListener != null) {
                        sessionListener.onSessionUpdated();
                    }
                }

                @Override
                public void onHostChanged() {
                    // Reads the host flag again from the board so that the log policy can turn
                    // server logging on for a host; rosterListener then gets onSessionEnded.
                    final boolean isHost = isDeleted();
                    serverLogPolicy.setHost(isHost);
                    setPasscode(getTag(), "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onSessionEnded();
                    }
                }

                @Override
                public void onPresenterChanged() {
                    // Reads the presenter flag again for the log policy the same way;
                    // rosterListener then gets onSessionStarted.
                    final boolean isPresenter = isInvited();
                    serverLogPolicy.setPresenter(isPresenter);
                    setPasscode(getTag(), "onPresenterChange");
                    if (rosterListener != null) {
                        rosterListener.onSessionStarted();
                    }
                }

                @Override
                public void onSessionReady() {
                    // Roster and page subscriptions start only here, so rosters, pages and files
                    // stay empty until the session reports ready; sessionListener then receives
                    // the meet key.
                    Log.w(getTag(), "subscribeEvents->onSessionReady");
                    setPasscode(getTag(), "onSessionReady retrieve pages");
                    subscribeRosterList();
                    loadParticipants(null);
                    if (sessionListener != null) {
                        sessionListener.onMessageReceived(sessionId);
                    }
                }

                @Override
                public void onSessionEnded() {
                    Log.w(getTag(), "onSessionEnded ");
                    setPasscode(getTag(), "onSessionEnded");
                    // With a command listener registered, ending is deferred: the listener
                    // receives the title and a handler, and onMeetEnded fires only if that handler
                    // is later called with true, which setSpeakerOn does. Without a listener
                    // onMeetEnded fires at once.
                    if (saveMeetFilesListener != null) {
                        saveMeetFilesHandler = new BooleanCallback() {
                            @Override
                            public void handle(boolean result) {
                                Log.i(getTag(), "SaveMeetFilesHandler: result={}", result);
                                if (sessionListener != null && result) {
                                    sessionListener.onMeetEnded();
                                }
                            }
                        };
                        saveMeetFilesListener.onCommand(getTitle(), saveMeetFilesHandler);
                    } else {
                        if (sessionListener != null) {
                            sessionListener.onMeetEnded();
                        }
                    }

                }
            });
            // disconnected starts false and is never reset, so onReconnected reaches
            // sessionListener only after at least one onDisconnected has been seen.
            sessionManager.onSubscribed(new BoardEventSubscriber.ConnectionListener() {
                boolean disconnected = false;

                @Override
                public void onDisconnected() {
                    Log.d(getTag(), "onDisconnected ");
                    setPasscode(getTag(), "onDisconnected");
                    if (sessionListener != null) {
                        sessionListener.onDisconnected();
                    }
                    disconnected = true;
                }

                @Override
                public void onReconnectingTimeout() {
                    Log.d(getTag(), "onReconnectingTimeout");
                    setPasscode(getTag(), "onReconnectingTimeout");
                    if (sessionListener != null) {
                        // A reconnect timeout reaches sessionListener as onRecordingStarted.
                        sessionListener.onRecordingStarted();
                    }
                }

                @Override
                public void onReconnected() {
                    Log.d(getTag(), "onReconnected ");
                    setPasscode(getTag(), "onReconnected isDisconnected=" + disconnected);
                    if (sessionListener != null && disconnected) {
                        sessionListener.onConnected();
                    }
                }
            });
            // Keeps audioConfStarted current; the mute and unmute events from the host are only
            // logged.
            sessionManager.setAudioListener(new BoardEventSubscriber.AudioListener() {
                @Override
                public void onAudioConfStarted() {
                    setPasscode(getTag(), "onAudioConfStarted");
                    audioConfStarted = true;
                }

                @Override
                public void onAudioConfEnded() {
                    setPasscode(getTag(), "onAudioConfEnded");
                    audioConfStarted = false;
                }

                @Override
                public void onAudioConfUpdated() {
                    setPasscode(getTag(), "onAudioConfUpdated");
                    audioConfStarted = true;
                }

                @Override
                public void onAudioMutedByHost() {
                    setPasscode(getTag(), "onAudioMutedByHost");
                }

                @Override
                public void onAudioUnmutedByHost() {
                    setPasscode(getTag(), "onAudioUnmutedByHost");
                }
            });

            // Only the start of a video conference is handled, and it sets videoConfStarted.
            sessionManager.setVideoListener(new BoardEventSubscriber.VideoListener() {
                @Override
                public void onVideoConfStarted() {
                    setPasscode(getTag(), "onVideoConfStarted");
                    videoConfStarted = true;
                }
            });

            // Screen-share role changes go to mediaStateListener: a start is reported as
            // onRoleRemoved(ScreenShare), a stop as onRoleAdded(ScreenShare).
            sessionManager.setDocShareListener(new BoardEventSubscriber.DocShareListener() {
                @Override
                public void onScreenSharePaused() {
                    setPasscode(getTag(), "onScreenSharePaused");
                }

                @Override
                public void onScreenShareConfUpdated() {
                    setPasscode(getTag(), "onScreenShareConfUpdated");
                    screenShareConfStarted = true;
                }

                @Override
                public void onScreenShareConfStarted() {
                    setPasscode(getTag(), "onScreenShareConfStarted");
                    screenShareConfStarted = true;
                }

                @Override
                public void onScreenShareResumed() {
                    setPasscode(getTag(), "onScreenShareResumed");
                }

                @Override
                public void onScreenShareConfEnded() {
                    setPasscode(getTag(), "onScreenShareConfEnded");
                    screenShareConfStarted = false;
                }

                @Override
                public void onScreenShareStopped(String pageId) {
                    Log.d(getTag(), "onScreenShareStopped");
                    setPasscode(getTag(), "onScreenShareStopped pageItemId=" + pageId);
                    // A stop is reported only when isConnected is false, that is when page sharing
                    // is off or the shared page is not a desktop share.
                    if (mediaStateListener != null) {
                        if (!isConnected())
                            mediaStateListener.onRoleAdded(MediaType.ScreenShare);
                    }
                }

                @Override
                public void onScreenShareStarted(String pageId) {
                    setPasscode(getTag(), "onScreenShareStarted pageItemId=" + pageId);
                    if (mediaStateListener != null) {
                        mediaStateListener.onRoleRemoved(MediaType.ScreenShare);
                    }
                }
            });
            // Only switching and stopping have effects here; the other three callbacks are empty.
            sessionManager.setPageShareListener(new BoardEventSubscriber.PageShareListener() {
                @Override
                public void onPageValueChanged(String pageId, long id, long value) {
                }

                @Override
                public void onPageSharingSwitched() {
                    // isLocked both tests for a shared non-desktop page and stores it in
                    // currentPage before FilePresenting is reported.
                    if (isLocked()) {
                        Log.d(getTag(), "onPageSharingSwitched fileShareStarted");
                        setPasscode(getTag(), "onPageSharingSwitched fileShareStarted");
                        if (null != mediaStateListener) {
                            mediaStateListener.onRoleRemoved(MediaType.FilePresenting);
                        }
                    } else {
                        setPasscode(getTag(), "onPageSharingSwitched there isn't sharing Page");
                        Log.i(getTag(), "onPageSharingSwitched there isn't sharing page!!!");
                    }
                }

                @Override
                public void onSharedPageChanged(String pageId) {
                }

                @Override
                public void onPageShareStatusChanged(String pageId, int shareStatus, long sharePage) {
                }

                @Override
                public void onPageSharingStopped() {
                    setPasscode(getTag(), "onPageSharingStopped");
                    if (mediaStateListener != null) {
                        // FilePresenting is reported as added only when no non-desktop page is
                        // still shared.
                        if (!isLocked()) {
                            mediaStateListener.onRoleAdded(MediaType.FilePresenting);
                        }
                    }
                }
            });
            // Each recording state change is passed on unchanged to
            // sessionListener.onStatusChanged.
            sessionManager.setRecordingListener(new BoardEventSubscriber.RecordingListener() {
                @Override
                public void onRecordStateChanged(int state) {
                    Log.d(getTag(), "onRecordStateChanged state=" + state);
                    setPasscode(getTag(), "onRecordStateChanged state=" + state);
                    if (sessionListener != null) {
                        sessionListener.onStatusChanged(state);
                    }
                }
            });
        }
        // This also runs when the subscriber already existed, so a repeated call subscribes again
        // with the same listeners.
        sessionManager.subscribe();
    }

    private void parseAndSubscribeSession(JsonWrapper data) {
        // Receives the data of a successful start or join response. binderId and sessionId are
        // assigned before subscribeEvents and subscribeChatMessages, which both address the board
        // by that id.
        binderId = data.getString("board_id");
        sessionEntity = new Binder2();
        sessionEntity.setObjectId(binderId);
        sessionId = data.getString("meet_key");
        Log.w(getTag(), "parseAndSubscribeSession mBinderId=" + binderId + " mSessionId=" + sessionId);
        subscribeEvents();
        subscribeChatMessages();
    }

    @Override
    public void initialize(BinderSdkApi sdk, MeetEventListener listener, ParticipantListener rosterListener) {
        Log.w(getTag(), "init");
        // Must run before any call that touches sdk; it also creates the comments request id and
        // registers for Token events on the bus, which cleanup undoes.
        this.sdk = sdk;
        sessionListener = listener;
        this.rosterListener = rosterListener;
        commentsRequestId = UUID.randomUUID().toString();
        FallbackHolders.getFallbackHolder().register(this);
    }

    private void handleComments(JsonWrapper data) {
        List<JsonWrapper> list = data.getObjectList("comments");
        // Only the first non-empty comment list matters: it fires onRoleRemoved(Chat) once and
        // sets chatStarted, after which later lists do nothing. An empty or missing list leaves
        // the state unchanged.
        if (!chatStarted && list != null && list.size() != 0) {
            if (mediaStateListener != null) {
                mediaStateListener.onRoleRemoved(MediaType.Chat);
            }
            chatStarted = true;
        }
    }

    private void cancelPagesRequest() {
        // StringUtils.isEmpty covers both a null and an empty id.
        if (!StringUtils.isEmpty(pagesRequestId)) {
            sdk.unregister(pagesRequestId);
            pagesRequestId = null;
        }
    }

    @Override
    public void endMeet(final Callback<Void> callback) {
        // Sends MEET_UNLOCK for the board; only SUCCESS completes, and a null callback is
        // accepted.
        SdkRequest request = new SdkRequest("MEET_UNLOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        Log.d(getTag(), "unlockMeet: req={}", request);
        sdk.sendRequest(request, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void unmuteParticipant(Participant participant, final Callback<Boolean> callback) {
        logSessionEvent("setPresenterTo participant=" + participant);
        // Sends SET_PRESENTER with the given participant's roster id. The participant must be an
        // AudioComponentEntity, and the callback must not be null.
        SdkRequest request = new SdkRequest("SET_PRESENTER");
        request.setObjectId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("roster_id", ((AudioComponentEntity) participant).getId());
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse re, String reqId) {
                if (re.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(getTag(), "setPresenterTo failed to set presenter to " + ((AudioComponentEntity) participant).getEmail());
                    logSessionEvent("setPresenterTo error=" + re.getErrorDescription());
                    callback.onError(re.getErrorCode(), re.getErrorDescription());
                }
            }
        });
    }

    private void subscribeChatMessages() {
        // Subscribes to the board's comments under the id made in initialize; the first response
        // and later updates both go through handleComments, and failures are only logged.
        SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(commentsRequestId);
        request.setObjectId(getPasscode());
        request.setSubscribe(true);
        request.putData("property", "comments");
        sdk.loadItem(commentsRequestId, new ItemUpdateCallback() {
            @Override
            public void onItem(SdkResponse response, String arg1) {
                if (response.isSuccess()) {
                    handleComments(response.getData());
                } else {
                    Log.w(getTag(), "subscribeChatMessages onResponse invalid response!");
                }
            }

            @Override
            public void onItemUpdated(SdkResponse response, String arg1) {
                if (response.isSuccess()) {
                    handleComments(response.getData());
                } else {
                    Log.w(getTag(), "subscribeChatMessages onExecute error!");
                }
            }
        });
        sdk.send(request);
    }

    private void updateServerLogPolicy() {
        // Counts participants whose invite response is JOINED and gives the policy a zero-based
        // index of that count minus one: with 3 joined the index is 2, and with none no index is
        // set. The policy keeps only the first index it receives.
        int index = 0;
        Collection<Participant> rosters = this.rosters.values();
        for (Participant roster : rosters) {
            if (((AudioComponentEntity) roster).getInviteResponse() == AudioComponentEntity.ParticipantResponseState.JOINED) {
                index++;
            }
        }
        if (index > 0) {
            serverLogPolicy.setRosterIndex(index - 1);
        }
        // Update if host presenter
        final boolean isHost = isDeleted();
        serverLogPolicy.setHost(isHost);
        final boolean isPresenter = isInvited();
        serverLogPolicy.setPresenter(isPresenter);
    }

    @Override
    public void addCommandListener(CommandListener listener) {
        Log.i(getTag(), "setSaveMeetFilesListener: listener={}", listener);
        // Registering a listener switches onSessionEnded to the deferred path, so it must be set
        // before the session ends to take effect.
        this.saveMeetFilesListener = listener;
    }

    private void checkVideoAudioStatus() {
        setPasscode(getTag(), "checkVideoAudioStatus");
        // Only the other participants are counted: video when a participant's state is InCameraOn,
        // audio when its video or audio status is anything but None.
        boolean isVideoStarted = false;
        boolean isAudioStarted = false;
        Collection<Participant> rosters = this.rosters.values();
        for (Participant roster : rosters) {
            if (!roster.isMyself()) {
                if (roster.getState() == Participant.ParticipantState.InCameraOn) {
                    isVideoStarted = true;
                }
                if (roster.getVideoStatus() != Participant.VideoStatus.None
                        || roster.getAudioStatus() != Participant.AudioStatus.None) {
                    isAudioStarted = true;
                }
            }
        }
        // Role callbacks fire only on a change from false to true. Example: videoStarted is false
        // and a remote camera turns on, so onRoleRemoved(Video) fires and the flag becomes true. A
        // later call with no camera resets it to false, so the next camera-on fires again.
        if (!videoStarted && isVideoStarted) {
            setPasscode(getTag(), "checkVideoAudioStatus video component started");
            if (mediaStateListener != null) {
                mediaStateListener.onRoleRemoved(MediaType.Video);
            }
        }
        videoStarted = isVideoStarted;
        if (!audioStarted && isAudioStarted) {
            setPasscode(getTag(), "checkVideoAudioStatus audio component started");
            if (mediaStateListener != null) {
                mediaStateListener.onRoleRemoved(MediaType.Audio);
            }
        }
        audioStarted = isAudioStarted;
    }

    @Override
    public void setSpeakerOn(boolean result) {
        Log.i(getTag(), "notifySaveMeetFilesHandler: result={}", result);
        // Passes the result on to the handler built in onSessionEnded. Without a registered
        // command listener it only logs, and before the session ends the handler is still null, so
        // nothing happens.
        if (saveMeetFilesListener == null) {
            Log.w(getTag(), "notifySaveMeetFilesHandler: listener is empty!");
            return;
        }
        if (saveMeetFilesHandler != null) {
            saveMeetFilesHandler.handle(result);
        }
    }

    private void logSessionEvent(String event) {
        // Goes through setPasscode with a fixed tag, so the same checks on sdk, board id and log
        // policy apply.
        setPasscode("LiveSessionInteractorImpl", event);
    }

    @Override
    public Page2 findUser(String userboardId) {
        // Looks the id up in pages, so it finds pages from the page handlers and placeholders from
        // getOwner; a null id gives null without touching the map.
        if (userboardId == null)
            return null;
        return pages.get(userboardId);
    }

    private void onRosterLeft(String id) {
        // The map key comes from findParticipantId for the given roster id. An unknown roster is
        // only logged; a known one is removed under the key the participant itself reports, and
        // rosterListener is then told.
        String itemId = AudioComponentEntity.findParticipantId(sdk, binderId, id);
        Participant roster = rosters.get(itemId);
        setPasscode(getTag(), "onRosterLeft participant=" + roster + " rosterItemId=" + id + " participant count=" + rosters.size()
                + " participantId=" + itemId);
        if (roster != null) {
            rosters.remove(roster.getParticipantId());
            if (rosterListener != null) {
                rosterListener.onParticipantLeft(roster);
            }
        }
    }

    @Override
    public void removePageListener(PageListener listener) {
        // Appends the listener with no duplicate check, so a listener added twice is notified
        // twice.
        this.pagesListeners.add(listener);
    }

    private void sendServerLog(final String tag, final String message) {
        SdkRequest request = new SdkRequest("POST_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);

        // Builds a one-item JSON array with the platform and "tag: message"; if building the item
        // fails, the array is sent empty. Only a failure of the POST_LOG request is logged
        // locally.
        JSONArray logArray = new JSONArray();
        try {
            JSONObject logItem = new JSONObject();
            logItem.put("platform", "Android");
            logItem.put("message", tag + ": " + message);
            logArray.put(logItem);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        request.putData("log", logArray);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse re, String reqId) {
                if (!re.isSuccess()) {
                    Log.e(getTag(), "postServerLog->onResponse error=" + re.getErrorDescription());
                }
            }
        });
    }

    private void onRosterUpdated(String id) {
        Log.d(getTag(), "onRosterUpdated rosterId= " + id);
        String itemId = AudioComponentEntity.findParticipantId(sdk, binderId, id);
        Participant roster = rosters.get(itemId);
        // An unknown roster still gets a fresh entity so that rosterListener hears of the update,
        // but that entity is not stored in rosters.
        if (roster != null) {
            Log.d(getTag(), "onRosterUpdate, find the roster!!!");
        } else {
            Log.e(getTag(), "onRosterUpdated can't find participant with Id=" + id);
            roster = new AudioComponentEntity(sdk, binderId, id);
        }
        // getPresenter is called here only for the log line, yet it may insert the local roster
        // into rosters.
        Log.d(getTag(), "onRosterUpdated myRosterId=" + getPresenter().getParticipantId());
        // Media flags are checked again before the listener is told, so any role callbacks come
        // before onParticipantUpdated.
        checkVideoAudioStatus();

        if (rosterListener != null) {
            rosterListener.onParticipantUpdated(roster);
        }
        setPasscode(getTag(), "onRosterUpdated participant=" + roster + " participant count=" + rosters.size());
    }

    @Override
    public void startMeet(MeetJoinConfig config, final Callback<String> callback) {
        Log.d(getTag(), "startMeet topic=" + config.topic
                + " meetBinderId=" + config.meetBinderId
                + " originalBinderId=" + config.meetKey);

        // Builds START_MEET from the config: topic, original board id and board id are sent only
        // when non-empty, is_flexible is always true, and iscall follows personalMeet.
        SdkRequest request = new SdkRequest("START_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        if (!StringUtils.isEmpty(config.topic)) {
            request.putData("topic", config.topic);
        }
        if (!StringUtils.isEmpty(config.meetKey)) {
            request.putData("original_board_id", config.meetKey);
        }
        if (!StringUtils.isEmpty(config.meetBinderId)) {
            request.putData("board_id", config.meetBinderId);
        }
        request.putData("auto_recording", config.autoRecordEnabled);

        request.putData("is_flexible", true);
        // Scheduled or personal meets carry the API_MXCallFlag tag that isUCMeet later looks for;
        // if the JSON cannot be built, the request goes out without tags.
        if (config.scheduledMeet || config.personalMeet) {
            List<JSONObject> tags = new ArrayList<>();
            JSONObject json = new JSONObject();
            try {
                json.put("key", "API_MXCallFlag");
                json.put("value", Boolean.TRUE.toString());
                tags.add(json);
                request.putData("tags", tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (config.meetBinder != null) {
            request.putData("meet_key", config.meetBinder.getMeetSessionKey());
        }
        request.putData("iscall", config.personalMeet);
        Log.d(getTag(), "startMeet(), request=" + request);
        // The response has three outcomes: success, a finished failure that goes to onError (which
        // needs a non-null callback), and any other state, which is only logged while waiting for
        // a later response.
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                // The callback receives the meet key of this response; it runs before the session
                // is parsed and subscribed, so the caller is ready for the session's first events.
                if (response.isSuccess()) {
                    if (callback != null)
                        callback.onCompleted(response.getData().getString("meet_key"));
                    parseAndSubscribeSession(response.getData());
                } else if (response.isFinished()) {
                    int errorCode = response.getErrorCode();
                    String errorDesc = response.getErrorDescription();
                    Log.e(getTag(), "startMeet, OnResponse = " + errorCode + " desc=" + errorDesc);
                    callback.onError(errorCode, errorDesc);
                } else {
                    Log.e(getTag(), "startMeet, OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    private void onBinderPagesCreated(List<Page2> list) {
        final int count = list.size();
        Log.i(getTag(), "onBinderPagesCreated pages=" + count);
        setPasscode(getTag(), "onBinderPagesCreated pages=" + count);
        // Stores each new page in pages and pageList, then prunes older desktop-share pages from
        // the caches and from the list itself before any listener is notified.
        for (Page2 page : list) {
            Log.d(getTag(), "onBinderPagesCreated page=" + page);
            pages.put(page.getId(), page);
            pageList.add(page);
        }
        // Example: an incoming desktop-share page older than one already held is dropped here, the
        // list can then be empty, and in that case no listener is called.
        removeOverduePages(list);
        if (list.isEmpty()) {
            return;
        }

        for (PageListener eachListener : pagesListeners) {
            eachListener.onPagesCreated(list);
        }
    }

    private void onBinderPagesDeleted(List<Page2> list) {
        int count = list.size();
        Log.i(getTag(), "onBinderPagesDeleted pages=" + count);
        setPasscode(getTag(), "onBinderPagesDeleted pages=" + count);
        // Listeners are copied first, so a listener that adds or removes listeners during
        // onPagesDeleted does not disturb the loop; count only sets the copy's initial capacity.
        final List<PageListener> dispatchList = new ArrayList<>(count);
        dispatchList.addAll(pagesListeners);
        for (Page2 page : list) {
            Log.d(getTag(), "onBinderPagesDeleted page=" + page);
            pages.remove(page.getId());
            pageList.remove(page);
        }

        for (PageListener eachListener : dispatchList) {
            eachListener.onPagesDeleted(list);
        }
    }

    private void onRosterEnter(String id) {
        Log.d(getTag(), "onRosterEnter rosterId= " + id);
        String itemId = AudioComponentEntity.findParticipantId(sdk, binderId, id);
        Participant roster = rosters.get(itemId);
        // A roster already in the map is ignored, so a repeated ADD does not notify twice. A new
        // one is stored under its own participant id, media flags are checked again, and then
        // onParticipantJoined fires.
        if (roster != null) {
            return;
        }
        roster = new AudioComponentEntity(sdk, binderId, id);
        rosters.put(roster.getParticipantId(), roster);
        checkVideoAudioStatus();
        if (rosterListener != null) {
            rosterListener.onParticipantJoined(roster);
        }
        setPasscode(getTag(), "onRosterEnter participant=" + roster + " rosterId=" + id + " participant count=" + rosters.size());
    }

    private void handleRostersUpdated(JsonWrapper data) {
        List<JsonWrapper> rosterDataList = data.getObjectList("rosters");
        // Entries without an id are skipped.
        for (JsonWrapper rosterData : rosterDataList) {
            String rosterId = rosterData.getString("id");
            if (TextUtils.isEmpty(rosterId)) {
                Log.e(getTag(), "handleRostersUpdated, invalid RosterId");
                continue;
            }
            String operation = rosterData.getString("operation");
            Log.d(getTag(), "handleRostersUpdated rosterId=" + rosterId + " operation=" + operation);
            // ADD, UPDATE and DELETE map to enter, update and leave; any other operation is
            // ignored, and the switch on a String needs a non-null operation.
            switch (operation) {
                case "ADD":
                    onRosterEnter(rosterId);
                    break;
                case "UPDATE":
                    onRosterUpdated(rosterId);
                    break;
                case "DELETE":
                    onRosterLeft(rosterId);
                    break;
            }
        }
    }

    private void onFilesDeleted(List<BoardFile> list) {
        // Each file leaves the cache and every listener is told for each file, so two files and
        // three listeners give six onFileDeleted calls.
        for (BoardFile file : list) {
            files.remove(file.getId());
            for (PageListener listener : pagesListeners) {
                listener.onFileDeleted(file);
            }
        }
    }

    private void onFilesCreated(List<BoardFile> list) {
        for (BoardFile file : list) {
            // A file with an id already cached replaces the earlier entry; listeners are told
            // through onFileUpdated.
            files.put(file.getId(), file);
            for (PageListener listener : pagesListeners) {
                listener.onFileUpdated(file);
            }
        }
    }

    @Override
    public void createMeet(final String sessionId, String rosterName, String rosterEmail, String password, final Callback<String> callback) {
        Log.d(getTag(), "joinMeet sessionId=" + sessionId);

        SdkRequest request = new SdkRequest("JOIN_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(sessionId))
            request.putData("meet_key", sessionId);
        if (!TextUtils.isEmpty(rosterName))
            request.putData("my_roster_name", rosterName);
        if (!TextUtils.isEmpty(rosterEmail))
            request.putData("my_roster_email", rosterEmail);
        if (!TextUtils.isEmpty(password))
            request.putData("password", password);

        // The JOIN_MEET request, built with only the non-empty fields, is wrapped with the
        // caller's callback in a HostCheckCallback, which queryMeet completes with the userboard
        // found for the meet key. With an empty sessionId queryMeet returns early, so neither the
        // request nor the callback is used.
        queryMeet(sessionId, new HostCheckCallback(this, request, callback));
    }

    private void queryMeet(String meetId, final Callback<UserBinder> callback) {
        // An empty meet key returns without calling back. Otherwise it looks up the user's board
        // for the key with query_local set.
        if (StringUtils.isEmpty(meetId)) {
            Log.w(getTag(), "queryMeet(), <meetId> cannot be empty!");
            return;
        }
        SdkRequest request = new SdkRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.putData("meet_key", meetId);
        request.putData("query_local", true);
        Log.d(getTag(), "queryMeet(), req={}", request);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String id) {
                // On success the callback gets a UserBinder for the returned id, or null when the
                // response has no data; a null callback is accepted.
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    UserBinder binder = null;
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        String binderId = data.getString("id");
                        binder = new UserBinder();
                        binder.setEntityId(binderId);
                        binder.setObjectId(sdk.getUserId());
                    }
                    if (callback != null)
                        callback.onCompleted(binder);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends a prepared request whose success data holds board_id and meet_key. The caller gets the
     * meet key first, and the session is then parsed and subscribed; a finished failure needs a
     * non-null callback, and other states are only logged.
     */
    public void sendRequest(SdkRequest request, final Callback<String> callback) {
        Log.d(getTag(), "request==" + request);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.isSuccess()) {
                    // As in startMeet, the callback gets this response's meet key before the
                    // session is parsed.
                    if (callback != null)
                        callback.onCompleted(response.getData().getString("meet_key"));
                    parseAndSubscribeSession(response.getData());
                } else if (response.isFinished()) {
                    int errorCode = response.getErrorCode();
                    String errorDesc = response.getErrorDescription();
                    Log.e(getTag(), "joinMeet OnResponse = " + errorCode + " desc="
                            + errorDesc);
                    callback.onError(errorCode, errorDesc);
                } else {
                    Log.e(getTag(),
                            "joinMeet OnResponse, the request is pending, waiting for success");
                }
            }
        });
    }

    @Override
    public void refreshMeetState(final Callback<Boolean> callback) {
        // Sends END_MEET for the current meet key and ignores responses that are not finished.
        // With no meet key nothing is sent and the callback is never called; otherwise the
        // callback must not be null.
        if (!TextUtils.isEmpty(sessionId)) {
            SdkRequest request = new SdkRequest("END_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.putData("meet_key", sessionId);
            sdk.sendRequest(request, new ItemCallback() {
                @Override
                public void onItem(SdkResponse re, String reqId) {
                    if (!re.isFinished()) {
                        return;
                    }
                    if (re.isSuccess()) {
                        callback.onCompleted(true);
                    } else {
                        Log.w(getTag(), "endMeet response=" + re.toString());
                        callback.onError(re.getErrorCode(), re.getErrorDescription());
                    }
                }
            });
        }
    }

    @Override
    public void joinMeet(final String pageId, final Callback<Void> callback) {
        logSessionEvent("switchToPage pageId=" + pageId);
        // Sends SWITCH_PAGE with the given page id for the board; a null callback is accepted, and
        // failures are logged with the page id.
        SdkRequest request = new SdkRequest("SWITCH_PAGE");
        request.setObjectId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.putData("page_id", pageId);
        sdk.sendRequest(request, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.isSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    Log.e(getTag(), "switchToPage to " + pageId + " failed");
                    logSessionEvent("switchToPage failed pageId=" + pageId + " error=" + response.getErrorDescription());
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setVideoEnabled(boolean setToDefault, final Callback<Boolean> callback) {
        logSessionEvent("setPresenterTo participant=" + getPresenter());
        // Makes the local roster presenter through SET_PRESENTER, and setToDefault adds
        // GRAB_ON_IDLE. getPresenter runs again in the error path, so the logged email is read
        // when the response arrives.
        SdkRequest request = new SdkRequest("SET_PRESENTER");
        request.setObjectId(binderId);
        request.setRequestId(UUID.randomUUID().toString());
        if (setToDefault)
            request.putData("GRAB_ON_IDLE", true);
        request.putData("roster_id", ((AudioComponentEntity) getPresenter()).getId());
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse re, String reqId) {
                if (re.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(getTag(), "setPresenterTo failed to set presenter to " + ((AudioComponentEntity) getPresenter()).getEmail());
                    logSessionEvent("setPresenterTo error=" + re.getErrorDescription());
                    callback.onError(re.getErrorCode(), re.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void muteParticipant(Participant participant, final Callback<Boolean> callback) {
        logSessionEvent("setHostTo participant=" + participant);
        // Sends SET_HOST with the given participant's roster id. The participant must be an
        // AudioComponentEntity, and the callback must not be null.
        SdkRequest request = new SdkRequest("SET_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.putData("roster_id", ((AudioComponentEntity) participant).getId());
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse re, String reqId) {
                if (re.isSuccess()) {
                    callback.onCompleted(true);
                } else {
                    Log.e(getTag(), "setHostTo failed to set host to " + ((AudioComponentEntity) participant).getEmail());
                    logSessionEvent("setHostTo failed error=" + re.getErrorDescription());
                    callback.onError(re.getErrorCode(), re.getErrorDescription());
                }
            }
        });
    }

    @Override
    public Participant getParticipantById(long userId) {
        Collection<Participant> rosters = this.rosters.values();
        // Linear scan returning the first participant whose number equals the argument, or null;
        // no index by number is kept.
        for (Participant roster : rosters) {
            if (((AudioComponentEntity) roster).getParticipantNumber() == userId) {
                return roster;
            }
        }
        return null;
    }

    @Override
    public Participant getParticipantByUserId(String userId) {
        // Direct map lookup, so the argument must match the key the roster was stored under.
        return rosters.get(userId);
    }

    public boolean isPageSwitched() {
        boolean isStarted = false;
        // False before initialize or before a board id is known; otherwise reports whether the
        // board has a page_share_is_started value. isLocked and isConnected both depend on it.
        if (null != sdk && !TextUtils.isEmpty(binderId)) {
            isStarted = sdk.containsValue(binderId, null, "page_share_is_started");
            Log.d(getTag(), "isPageSwitched switched=" + isStarted);
        }
        return isStarted;
    }

    @Override
    public void inviteToMeet(List<String> phoneNums, List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> gids, Map<String, List<String>> crossOrgUniqueIds, String msg, final Callback<Void> callback) {
        SdkRequest request = new SdkRequest("MEET_INVITE_IN_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        // Each invitee group is added only when non-empty, so missing groups are left out of the
        // request rather than sent empty.
        if (!CollectionUtils.isEmpty(phoneNums)) {
            request.putData("phone_nums", phoneNums);
        }
        if (emails != null && !emails.isEmpty()) {
            request.putData("emails", emails);
        }
        if (null != userIds && !userIds.isEmpty()) {
            request.putData("user_ids", userIds);
        }
        if (null != uniqueIds && !uniqueIds.isEmpty()) {
            request.putData("unique_ids", uniqueIds);
        }
        if (null != gids && !gids.isEmpty()) {
            request.putData("team_ids", gids);
        }
        if (null != crossOrgUniqueIds && !crossOrgUniqueIds.isEmpty()) {
            // The org map is flattened into one object per org. Example: {o1: [u1, u2]} becomes
            // [{org_id: o1, unique_ids: [u1, u2]}].
            List<Map<String, Object>> crossOrgUniqueIdList = new ArrayList<>();
            for (String orgId : crossOrgUniqueIds.keySet()) {
                Map<String, Object> idMap = new HashMap<>();
                idMap.put("org_id", orgId);
                idMap.put("unique_ids", crossOrgUniqueIds.get(orgId));
                crossOrgUniqueIdList.add(idMap);
            }
            // Below API level 19 the list is sent as a JSON string made by JsonHelper instead of
            // as a list.
            if (Build.VERSION.SDK_INT < 19) {
                request.putData("cross_org_unique_ids", JsonHelper.stringify(crossOrgUniqueIdList));
            } else {
                request.putData("cross_org_unique_ids", crossOrgUniqueIdList);
            }
        }
        logSessionEvent("inviteToMeet(), req = " + request);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.isSuccess()) {
                    logSessionEvent("inviteToMeet(), success");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logSessionEvent("inviteToMeet(), failed with error=" + response.getErrorDescription() + " errorCode=" + response.getErrorCode());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateFiles(List<BoardFile> files, final Callback<Void> callback) {
        // Sends DELETE_FILE with the ids of the given files; a null or empty list returns without
        // calling back.
        if (files == null || files.isEmpty()) {
            Log.w(getTag(), "deleteFiles(), <files> cannot be empty");
            return;
        }
        setPasscode(getTag(), "deleteFiles files=" + files);

        SdkRequest request = new SdkRequest("DELETE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        // The request is marked silent when sdk.isEnabled reports true for the board.
        if (sdk.isEnabled(binderId))
            request.setSilent(true);

        List<String> fileIds = new ArrayList<>();
        for (BoardFile file : files) {
            fileIds.add(file.getId());
        }
        request.putData("files", fileIds);

        Log.d(getTag(), "deleteFiles(), req={}", request);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    setPasscode(getTag(), "deleteFiles with error=" + response);
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void addPageListener(PageListener listener) {
        // Removes the listener from pagesListeners; a listener that is not present leaves the list
        // unchanged.
        pagesListeners.remove(listener);
    }

    @Override
    public synchronized void setPasscode(final String tag, final String message) {
        // Drops the line before initialize, before a board id exists, or once the log policy has
        // turned server logging off. The synchronized modifier makes callers on different threads
        // run this check one at a time.
        if (null == sdk || TextUtils.isEmpty(binderId)) {
            Log.e(getTag(), "postServerLog isdk is invalid!");
            return;
        }
        if (!serverLogPolicy.isServerLogEnabled()) {
            return;
        }
        // On the main thread the request is sent at once; elsewhere it is posted to handler, whose
        // looper belongs to the thread that constructed this object.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            sendServerLog(tag, message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendServerLog(tag, message);
                }
            });
        }
    }

    private void handleRostersResponse(JsonWrapper data) {
        List<JsonWrapper> rosterDataList = data.getObjectList("rosters");
        // Merges a full roster list: unknown rosters are added and media flags are checked again
        // after each addition, while known ones are left alone. Nothing is removed or reported to
        // rosterListener, and the log policy is refreshed from the merged map afterwards.
        for (JsonWrapper rosterData : rosterDataList) {
            String rosterId = rosterData.getString("id");
            if (TextUtils.isEmpty(rosterId)) {
                Log.e(getTag(), "handleRostersResponse, invalid RosterId");
                continue;
            }
            String itemId = AudioComponentEntity.findParticipantId(sdk, binderId, rosterId);
            Participant roster = rosters.get(itemId);
            if (roster == null) {
                roster = new AudioComponentEntity(sdk, binderId, rosterId);
                rosters.put(roster.getParticipantId(), roster);
                checkVideoAudioStatus();
            }
        }
        updateServerLogPolicy();
    }

    private void handlePagesResponse(SdkResponse response, Callback<List<EntityBase>> callback) {
        Log.w(getTag(), "handlePagesResponse response=" + response);
        logSessionEvent("handlePagesResponse response=" + response);
        // Treats the response as a full snapshot; a null response returns before touching the
        // caches.
        if (null == response) {
            Log.w(getTag(), "handlePagesResponse(), no response content!");
            return;
        }

        // The caches are cleared before the status is checked, so a failed response also leaves
        // pages, pageList and files empty.
        pageList.clear();
        pages.clear();
        files.clear();

        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<EntityBase> result = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> fileList = data.getObjectList("files");
                if (fileList != null) {
                    for (JsonWrapper fileData : fileList) {
                        String fileId = fileData.getString("id");
                        BoardFile file = files.get(fileId);
                        if (file == null) {
                            file = new BoardFile();
                            file.setEntityId(fileId);
                            file.setObjectId(binderId);
                            files.put(fileId, file);
                        }

                        List<JsonWrapper> pageArray = fileData.getObjectList("pages");
                        // A file without pages adds itself to the result, and a file with pages
                        // adds each page instead. Example: file f1 with pages p1 and p2 and file
                        // f2 with none give [p1, p2, f2].
                        if (pageArray == null || pageArray.isEmpty()) {
                            result.add(file);
                            continue;
                        }
                        for (JsonWrapper pageData : pageArray) {
                            String pageId = pageData.getString("id");
                            Page2 page = pages.get(pageId);
                            if (page == null) {
                                page = new Page2();
                                page.setEntityId(pageId);
                                page.setObjectId(binderId);
                                pages.put(pageId, page);
                                pageList.add(page);
                            }
                            result.add(page);
                        }
                    }
                    // Older desktop-share pages are removed from the caches and from the result
                    // before the callback sees it.
                    removeOverduePages(result);
                }
            }
            if (callback != null)
                callback.onCompleted(result);
        } else {
            if (callback != null)
                callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    private void handlePagesUpdate(SdkResponse response) {
        Log.d(getTag(), "handlePagesUpdate response=" + response);
        if (null == response) {
            Log.w(getTag(), "handlePagesResponse(), no response content!");
            return;
        }

        // Sorts entries by operation into created, deleted and other lists, then dispatches in a
        // fixed order: created files, deleted files, created pages, deleted pages. Responses other
        // than SUCCESS are dropped.
        if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
            List<BoardFile> updatedFiles = new ArrayList<>();
            List<BoardFile> createdFiles = new ArrayList<>();
            List<BoardFile> deletedFiles = new ArrayList<>();
            List<Page2> updatedPages = new ArrayList<>();
            List<Page2> createdPages = new ArrayList<>();
            List<Page2> deletedPages = new ArrayList<>();
            JsonWrapper data = response.getData();
            if (data != null) {
                List<JsonWrapper> fileList = data.getObjectList("files");
                if (fileList != null) {
                    for (JsonWrapper fileData : fileList) {
                        String fileId = fileData.getString("id");
                        String operation = fileData.getString("operation");
                        JsonWrapper event = fileData.getObject("event");
                        if ("ADD".equals(operation)) {
                            // An added file is not stored here; onFilesCreated puts it into files.
                            BoardFile file = files.get(fileId);
                            if (file == null) {
                                file = new BoardFile();
                                file.setEntityId(fileId);
                                file.setObjectId(binderId);
                            }
                            createdFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // Updates matter only for files already cached.
                            BoardFile file = files.get(fileId);
                            if (null != file) {
                                if (event != null) {
                                    String eventName = event.getString("name");
                                    if ("FILE_UPLOAD".equals(eventName)) { // check file upload status
                                        String uploadStatus = event.getString("upload_status");
                                        if ("UPLOADING".equals(uploadStatus)) {

                                        } else if ("DONE".equals(uploadStatus)) {

                                        } else if ("ERROR".equals(uploadStatus) || "CONVERT_FAILED".equals(uploadStatus)) {

                                        } else if ("CONVERT_INVALID_PASSWORD".equals(uploadStatus)) {

                                        }
                                    } else if ("FILE_CONVERT_STATUS_CHANGED".equals(eventName)) {
                                        int convertStatus = event.getInt("file_convert_status");
                                        if (convertStatus >= 40) { // only failure states are reported
                                            notifyFileConvertFailed(file);
                                        }
                                    }
                                }
                                updatedFiles.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // A deleted file leaves the cache right away; onFilesDeleted removes
                            // it again, which does nothing, and then notifies.
                            BoardFile file = files.remove(fileId);
                            if (null != file)
                                deletedFiles.add(file);
                        } else if ("PAGE_CREATE".equals(operation)) {
                            String pageId = fileData.getString("page_id");
                            // A page create for an id already cached is ignored.
                            Page2 page = pages.get(pageId);
                            if (null == page) {
                                page = new Page2();
                                page.setEntityId(pageId);
                                page.setObjectId(binderId);
                                createdPages.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = fileData.getString("page_id");
                            Page2 page = pages.get(pageId);
                            if (null != page)
                                updatedPages.add(page);
                        } else if ("PAGE_DELETE".equals(operation)) {
                            String pageId = fileData.getString("page_id");
                            Page2 page = pages.get(pageId);
                            if (null != page)
                                deletedPages.add(page);
                        }
                    }
                }
            }

            if (!createdFiles.isEmpty()) {
                onFilesCreated(createdFiles);
            }
            if (!deletedFiles.isEmpty()) {
                onFilesDeleted(deletedFiles);
            }
            if (!createdPages.isEmpty()) {
                onBinderPagesCreated(createdPages);
            }
            if (!deletedPages.isEmpty()) {
                onBinderPagesDeleted(deletedPages);
            }

        }
    }

    private void notifyFileConvertFailed(BoardFile file) {
        Log.d(getTag(), "notifyFileConvertFailed, file={}", file);
        // Sets the file's upload state to 40 and reports it to each listener through
        // onFileCreated; a null file is still passed to the listeners.
        if (file != null) {
            file.setUploadState(40);
        }
        for (PageListener eachListener : pagesListeners) {
            eachListener.onFileCreated(file);
        }
    }

    @Override
    public void addRoleListener(RoleListener listener) {
        // Replaces any earlier role listener; only this one receives the chat, video, audio,
        // screen-share and file-presenting callbacks.
        mediaStateListener = listener;
    }

    @Override
    public void getRecordingUrl(final ResultHandler resultHandler) {
        // Sends the same request as fetchMeetUrl but reports through a ResultHandler, passing the
        // url together with two null arguments.
        SdkRequest request = new SdkRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        sdk.sendRequest(request, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.isSuccess()) {
                    String url = null;
                    JsonWrapper data = response.getData();
                    if (data != null) {
                        url = data.getString("url");
                    }
                    if (resultHandler != null) {
                        resultHandler.onResult(url, null, null);
                    }
                } else {
                    if (resultHandler != null)
                        resultHandler.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateMeetInfo(AudioComponentEntity participant, final Callback<Void> callback) {
        // A null participant returns without calling back; otherwise REMOVE_ROSTER is sent with
        // the participant's roster id.
        if (participant == null) {
            Log.w(getTag(), "expelUser: no target roster!");
            return;
        }
        SdkRequest request = new SdkRequest("REMOVE_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.putData("roster_id", participant.getId());
        Log.d(getTag(), "expelUser: req={}", request);
        sdk.sendRequest(request, new ItemCallback() {

            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void sendEvent(String pageId, int distance, long velocity, final Callback<Void> callback) {
        // The line is logged before validation, so an empty page id is still logged. Then
        // VIDEO_UPDATE_STATUS is sent with distance as the state and velocity as the timestamp.
        setPasscode(getTag(), "setVideoStatus pageId=" + pageId + " status=" + distance);
        if (pageId == null || pageId.isEmpty()) {
            Log.w(getTag(), "setVideoStatus(), <page> cannot be null!");
            return;
        }
        SdkRequest request = new SdkRequest("VIDEO_UPDATE_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.putData("page_id", pageId);
        request.putData("state", distance);
        request.putData("timestamp", velocity);
        Log.d(getTag(), "setVideoStatus(), req=" + request);
        sdk.sendRequest(request, new ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String requestId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    setPasscode(getTag(), "setVideoStatus with error=" + response);
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    // Keeps only the newest desktop-share page; older ones are dropped from the caches and the given list
    private void removeOverduePages(List<? extends EntityBase> collection) {
        Page2 previous = null;
        Page2 timeCur = null;
        // Works on a copy of pages.values(), so entries can be removed from pages while the loop
        // runs.
        List<Page2> dsPageList = new ArrayList<>(pages.values());
        Iterator<Page2> it = dsPageList.iterator();
        while (it.hasNext()) {
            Page2 page = it.next();
            if (!page.isDesktopShare()) {
                continue;
            }
            timeCur = page;
            // previous holds the newest desktop-share page seen so far; each further one is
            // compared with it and the older of the two is removed. Example: A at 5, B at 9, C at
            // 7 in iteration order removes A, then C, leaving B. On equal times the page seen
            // earlier is removed, and HashMap iteration order is not defined.
            if (previous != null) {
                if (previous.getCreatedTime() > timeCur.getCreatedTime()) {
                    Page2 temp = timeCur;
                    timeCur = previous;
                    previous = temp;
                }
                Log.i(getTag(), "Newer DS page(id={}) exist, page(id={}) is overdue", timeCur.getId(), previous.getId());
                pages.remove(previous.getId());
                pageList.remove(previous);
                collection.remove(previous);
            }
            previous = timeCur;
        }
    }

    /**
     * Turns server logging on for hosts and presenters and otherwise decides by roster position;
     * once on, it stays on. Each decision that changes the setting sends
     * RESET_MEET_LOG_SEND_STATUS for the meet.
     */
    private class ServerLogPolicy {
        private boolean isHost = false;
        private boolean isPresenter = false;
        /**
         * Set at most once; later values are ignored.
         */
        private Integer rosterIndex = null;
        /**
         * Null until the first decision; isServerLogEnabled treats null as on.
         */
        private Boolean serverLogEnabled = null;

        void setHost(boolean value) {
            // An unchanged value is ignored, so repeated calls with the same flag send nothing.
            if (this.isHost == value) {
                return;
            }
            this.isHost = value;
            Log.d(getTag(), "ServerLogPolicy, isHost " + value);
            applyPolicy();
        }

        void setPresenter(boolean value) {
            if (this.isPresenter == value) {
                return;
            }
            this.isPresenter = value;
            Log.d(getTag(), "ServerLogPolicy, isPresenter " + value);
            applyPolicy();
        }

        void setRosterIndex(int value) {
            // Only the first index counts, so later roster growth does not move it.
            if (this.rosterIndex != null) {
                return;
            }
            this.rosterIndex = value;
            Log.d(getTag(), "ServerLogPolicy, roster index is " + value + ", max index is 50");
            applyPolicy();
        }

        void applyPolicy() {

            // Once logging is on, nothing turns it off again.
            if (serverLogEnabled != null && serverLogEnabled == true) {
                return;
            }

            // Host or presenter wins; otherwise the index decides. Example: index 49 enables
            // logging and index 50 disables it, and with no index yet nothing is decided.
            if (this.isHost || this.isPresenter) {
                applyServerLogSetting(true);
            } else if (rosterIndex != null) {
                applyServerLogSetting(rosterIndex.intValue() < 50);
            }
        }

        private void applyServerLogSetting(boolean enabled) {
            // A request goes out only when the setting is new or differs from the stored one, so
            // deciding false twice sends a single request; the value is stored either way.
            if (null == this.serverLogEnabled || this.serverLogEnabled != enabled) {
                Log.i(getTag(), "ServerLogPolicy, set server log " + (enabled ? "ON" : "OFF"));
                SdkRequest req = new SdkRequest("RESET_MEET_LOG_SEND_STATUS");
                req.setRequestId(UUID.randomUUID().toString());
                req.putData("meet_key", sessionId);
                // `is_stop`: False, send log
                req.putData("is_stop", !enabled);
                Log.d(getTag(), "ServerLogPolicy, request={}", req);
                sdk.sendRequest(req, new ItemCallback() {
                    @Override
                    public void onItem(SdkResponse re, String id) {
                        Log.d(getTag(), "ServerLogPolicy, response={}", re);
                    }
                });
            }
            this.serverLogEnabled = enabled;
        }

        boolean isServerLogEnabled() {
            // Null means no decision yet and counts as enabled, so lines sent before the policy
            // decides still go out.
            return this.serverLogEnabled == null || this.serverLogEnabled;
        }
    }
}

/*
 * Holds one process-wide set of session stores and managers, rebuilt and released as the SDK's
 * sync and connection states change. start stores the context and user id, installs two SDK
 * listeners and builds all components, then releases them if the SDK is offline. stop removes the
 * listeners, forgets both states and releases everything. The sync listener rebuilds or releases
 * on moves into or out of NONE, and the connection listener rebuilds released components on
 * reconnect and reports network changes to the presence manager. Getters return whatever instance
 * was last built, which may already be released.
 */
package com.belrazo.core;

import android.content.Context;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class SessionManager {
    private static final String LOG_TAG = "h";
    private Context appContext;
    private String userId;
    private BinderSdkApi sdkClient = null;
    /**
     * Null until the first connection callback after start and again after stop.
     */
    private BinderSdkApi.ConnectionState connectionState = null;
    /**
     * Null means no sync state has been seen yet, so the next sync callback only records its state
     * without rebuilding or notifying.
     */
    private BinderSdkApi.SyncState currentUserState = null;
    private final android.support.v4.util.ArraySet<ConnectionListener> connectionListeners = new android.support.v4.util.ArraySet<>();
    private final android.support.v4.util.ArraySet<BinderSdkApi.SyncListener> userStateListeners = new android.support.v4.util.ArraySet<>();
    /**
     * Components are rebuilt (live ones released first) on a move out of NONE and released on a
     * move into NONE, and only after a first state is known; the first callback just records the
     * state. Reconnecting also rebuilds them when they were released while offline.
     */
    private final BinderSdkApi.SyncListener userStateListener = new BinderSdkApi.SyncListener() {
        @Override
        public void onSyncStateChanged(BinderSdkApi.SyncState syncState, int code) {
            Log.d(SessionManager.LOG_TAG, "onUserStateChanged: " + syncState + ", " + code);
            boolean changed = false;
            if (SessionManager.this.currentUserState != null && SessionManager.this.currentUserState != syncState) {
                if (BinderSdkApi.SyncState.NONE == syncState) {
                    SessionManager.this.onSessionEnded();
                } else if (BinderSdkApi.SyncState.NONE == SessionManager.this.currentUserState) {
                    if (SessionManager.this.componentsLive) {
                        SessionManager.this.onSessionEnded();
                    }
                    SessionManager.this.initComponents();
                }
                changed = true;
            }
            SessionManager.this.currentUserState = syncState;
            // Forwarded only when a known previous state differed, including moves between two
            // non-NONE states that trigger no rebuild.
            if (changed) {
                SessionManager sessionManager = SessionManager.this;
                sessionManager.notifyUserStateChanged(sessionManager.currentUserState, code);
            }
        }
    };
    private final BinderSdkApi.ConnectionListener connectionStateListener = new BinderSdkApi.ConnectionListener() {
        @Override
        public void onConnectionChanged(BinderSdkApi.ConnectionState connectionState, BinderSdkApi.ProxyErrorType proxyErrorType, BinderSdkApi.ErrorType errorType) {
            Log.d(SessionManager.LOG_TAG, "onConnectionStateChanged: " + connectionState);
            boolean changed = false;
            // A repeated report of the same state changes nothing. Example: any other state to
            // CONNECTED notifies true, CONNECTED to anything else notifies false, and a move
            // between two states other than CONNECTED is recorded silently.
            if (SessionManager.this.connectionState != connectionState) {
                if (BinderSdkApi.ConnectionState.CONNECTED == connectionState) {
                    // Rebuilds only when components were released and the sync state is not NONE;
                    // a null sync state before the first sync callback also passes. The group
                    // manager is released first because releaseComponents does not release it.
                    if (!SessionManager.this.componentsLive && SessionManager.this.currentUserState != BinderSdkApi.SyncState.NONE) {
                        GroupManager groupManager = SessionManager.this.binderStore;
                        if (groupManager != null) {
                            groupManager.release();
                        }
                        SessionManager.this.initComponents();
                    }
                    if (SessionManager.this.connectionHandler != null) {
                        SessionManager.this.connectionHandler.onNetworkStateChanged(true);
                    }
                    changed = true;
                } else if (BinderSdkApi.ConnectionState.CONNECTED == SessionManager.this.connectionState) {
                    if (SessionManager.this.connectionHandler != null) {
                        SessionManager.this.connectionHandler.onNetworkStateChanged(false);
                    }
                    changed = true;
                }
            }
            SessionManager.this.connectionState = connectionState;
            if (changed) {
                SessionManager sessionManager = SessionManager.this;
                sessionManager.notifyConnectionChanged(sessionManager.connectionState == BinderSdkApi.ConnectionState.CONNECTED);
            }
        }
    };
    /**
     * Released on its own in onSessionEnded and on reconnect, since releaseComponents skips it.
     */
    private GroupManager binderStore = null;
    private ConversationSource profileLoader = null;
    private AccountFeatures sessionCallback = null;
    private PresenceManager connectionHandler = null;
    private ContactManager contactManager = null;
    private TransactionBoardList syncTracker = null;
    private AcdBoardSync timelineStore = null;
    private SharedBoardList taskStore = null;
    private SubscriptionBoardList chatStore = null;
    private GeneralFeedCache fileStore = null;
    private ConversationBadges notifier = null;
    /**
     * True from the end of initComponents until releaseComponents, so a second set is not built
     * over live components.
     */
    private boolean componentsLive = false;

    public interface ConnectionListener {
        void onConnectedChanged(boolean connected);
    }

    /**
     * Holder class defers creating the instance until getInstance first runs; class initialization
     * makes that happen once.
     */
    private static final class SingletonHolder {
        static final SessionManager INSTANCE = new SessionManager();
    }

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds fresh instances without releasing the old ones, so callers release first when
     * components are live. Order matters: the group manager precedes the account features built on
     * it, the conversation source precedes the contact manager and badges, and the shared and ACD
     * lists precede the badges that take them. The org id is read from the profile settings at
     * build time.
     */
    private void initComponents() {
        BinderService myProfile = MyProfileInteractorImpl.getInstance();
        this.binderStore = new GroupManager(this.sdkClient, this.userId, myProfile.getSettings().getOrgId());
        this.profileLoader = new ConversationSource(this.sdkClient);
        this.sessionCallback = new AccountFeatures(this.binderStore, myProfile);
        this.connectionHandler = new PresenceManager(this.sdkClient, myProfile);
        this.contactManager = new ContactManager(this.sdkClient, this.profileLoader);
        this.syncTracker = new TransactionBoardList(this.sdkClient);
        this.timelineStore = new AcdBoardSync(this.sdkClient);
        this.taskStore = new SharedBoardList(this.sdkClient);
        this.chatStore = new SubscriptionBoardList(this.sdkClient);
        this.fileStore = new GeneralFeedCache(this.sdkClient);
        this.notifier = new ConversationBadges(this.profileLoader, this.taskStore, this.timelineStore, this.appContext);
        this.componentsLive = true;
    }

    /**
     * Full teardown: the group manager plus everything releaseComponents covers.
     */
    private void onSessionEnded() {
        GroupManager groupManager = this.binderStore;
        if (groupManager != null) {
            groupManager.release();
        }
        releaseComponents();
    }

    private void releaseComponents() {
        // The fields keep pointing at the released objects; only this flag records that they are
        // no longer live.
        this.componentsLive = false;
        TransactionBoardList transactionBoardList = this.syncTracker;
        if (transactionBoardList != null) {
            transactionBoardList.clearItems();
        }
        ContactManager contactManager = this.contactManager;
        if (contactManager != null) {
            contactManager.reset();
        }
        ConversationBadges conversationBadges = this.notifier;
        if (conversationBadges != null) {
            conversationBadges.dispose();
        }
        PresenceManager presenceManager = this.connectionHandler;
        if (presenceManager != null) {
            presenceManager.release();
        }
        AccountFeatures accountFeatures = this.sessionCallback;
        if (accountFeatures != null) {
            accountFeatures.dispose();
        }
        ConversationSource conversationSource = this.profileLoader;
        if (conversationSource != null) {
            conversationSource.reset();
        }
        ListSubscription acdBoardSync = this.timelineStore;
        if (acdBoardSync != null) {
            acdBoardSync.clearItems();
        }
        ListSubscription sharedBoardList = this.taskStore;
        if (sharedBoardList != null) {
            sharedBoardList.clearItems();
        }
        SubscriptionBoardList subscriptionBoardList = this.chatStore;
        if (subscriptionBoardList != null) {
            subscriptionBoardList.clearItems();
        }
        GeneralFeedCache generalFeedCache = this.fileStore;
        if (generalFeedCache != null) {
            generalFeedCache.clearItems();
        }
    }

    public GroupManager getGroupManager() {
        return this.binderStore;
    }

    public GroupManager getBinderStore() {
        return this.binderStore;
    }

    public PresenceManager getPresenceManager() {
        return this.connectionHandler;
    }

    public PresenceManager getConnectionHandler() {
        return this.connectionHandler;
    }

    public BoardRelationCache getBoardRelationCache() {
        // Reached through the contact manager, so it is the relation filter built together with
        // that manager.
        return this.contactManager.getEntityFilter();
    }

    public SharedBoardList getTaskStore() {
        return this.taskStore;
    }

    public SubscriptionBoardList getSubscriptionBoardList() {
        return this.chatStore;
    }

    public TransactionBoardList getTransactionBoardList() {
        return this.syncTracker;
    }

    public TransactionBoardList getSyncTracker() {
        return this.syncTracker;
    }

    public AcdBoardSync getTimelineStore() {
        return this.timelineStore;
    }

    public AccountFeatures getSessionCallback() {
        return this.sessionCallback;
    }

    public ContactManager getContactManager() {
        return this.contactManager;
    }

    public ConversationBadges getNotifier() {
        return this.notifier;
    }

    public GeneralFeedCache getGeneralFeedCache() {
        return this.fileStore;
    }

    /**
     * False before the first connection callback and after stop, because the state is null then.
     */
    public boolean isConnected() {
        return this.connectionState == BinderSdkApi.ConnectionState.CONNECTED;
    }

    /**
     * Detaches the SDK listeners before resetting both states to null, so the next start treats
     * its first callbacks as initial ones.
     */
    public void stop() {
        BinderSdkApi binderSdkApi = this.sdkClient;
        if (binderSdkApi != null) {
            binderSdkApi.removeConnectionListener(this.connectionStateListener);
            this.sdkClient.removeSyncListener(this.userStateListener);
        }
        this.connectionListeners.clear();
        this.userStateListeners.clear();
        this.connectionState = null;
        this.currentUserState = null;
        onSessionEnded();
    }

    /**
     * Components are built and then released again right away when offline; getters still return
     * the released objects until reconnecting or a later sync state change out of NONE rebuilds them.
     */
    public void start(Context context, String userId) {
        this.appContext = context;
        this.userId = userId;
        this.sdkClient = SdkHolder.getSdk();
        this.sdkClient.setSyncListener(this.userStateListener);
        this.sdkClient.setConnectionListener(this.connectionStateListener);
        initComponents();
        if (!this.sdkClient.isConnected()) {
            releaseComponents();
        }
    }

    /**
     * Null is ignored and the set drops duplicates.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        if (connectionListener == null) {
            return;
        }
        this.connectionListeners.add(connectionListener);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        if (connectionListener == null) {
            return;
        }
        this.connectionListeners.remove(connectionListener);
    }

    private void notifyUserStateChanged(BinderSdkApi.SyncState syncState, int code) {
        // Copies the set before iterating so a listener can unregister during its callback without
        // disturbing the loop.
        ArrayList arrayList = new ArrayList(this.userStateListeners);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((BinderSdkApi.SyncListener) it.next()).onSyncStateChanged(syncState, code);
        }
    }

    private void notifyConnectionChanged(boolean connected) {
        // Same copy-before-iterate rule as for sync listeners, so removal inside
        // onConnectedChanged is allowed.
        ArrayList arrayList = new ArrayList(this.connectionListeners);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((ConnectionListener) it.next()).onConnectedChanged(connected);
        }
    }
}

/*
 * Manages one screen-share conference on top of the shared DSProvider instance, either presenting
 * (startScreenShare) or joining one already in progress (joinScreenShare). Connection settings are
 * read from the BinderSdkApi settings under the session's passcode, and the conference reports
 * back through dsEventListener. Board events arrive through the BoardEventSubscriber that
 * startMonitoring creates. Both paths feed the `state` field, which gates the quit, force-end,
 * fragment and container methods. Every stop path (stopAndRelease, handleError, cleanup) nulls
 * dsProvider and calls DSProvider.releaseInstance, so the next start or join obtains a fresh
 * provider.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.service.BoardEventSubscriber;
import com.belrazo.binder.service.MeetSession2;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.ChatPanel;
import com.belrazo.meetsdk.proxy.ConfigHolder;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.session.ForegroundTracker;
import com.belrazo.meetsdk.session.SessionStateListener;
import com.belrazo.meetsdk.share.AttendeeSize;
import com.belrazo.meetsdk.share.ShareFragment;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxds.MXDSConfConfig;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ScreenShareProviderImpl implements ScreenShareProvider, SessionStateListener {
    /**
     * Tag for every Log call in this class; logEvent's fallback uses the class name instead.
     */
    private static final String logTag = "d";

    private MeetSession2 session;

    Context context;
    private BinderSdkApi settings;
    private DSProvider dsProvider;
    private ScreenShareAnnotator shareComponentListener = null;
    private StopListener stopListener;

    /**
     * Starts as Stopped. It becomes Started on a successful start or join, or on a
     * PresenterStarted or AttendeeJoined status. It returns to Stopped in stopAndRelease,
     * handleError and cleanup, and isComponentValid reads it.
     */
    private ShareState state = ShareState.Stopped;
    private ShareStateListener stateListener;
    private BoardEventSubscriber screenSharePresenter;
    private ChatPanel.ChatPanelListener listener;
    private Activity topActivity;
    /**
     * Kept so the list can be applied once view capture starts after the conference has started,
     * not only when setIgnoredViews is called.
     */
    private List<String> ignoredViews;
    /**
     * Receives the attendee page size from OnDSAttendeeSize; set by setContainer, cleared by
     * cleanup.
     */
    private DsPageView viewContainer;

    /**
     * Registered on the BoardEventSubscriber in startMonitoring; translates board events into
     * pause, resume and stop for this provider.
     */
    private final BoardEventSubscriber.DocShareListener screenShareListener = new BoardEventSubscriber.DocShareListener() {
        @Override
        public void onPageChanged() {
            // A page change is reported to the state listener as a pause of the share.
            logEvent("onScreenSharePaused");
            if (stateListener != null) {
                stateListener.onSharePaused(ScreenShareProviderImpl.this);
            }
        }

        @Override
        public void onPageSelected(String id) {

        }

        @Override
        public void onDocUpdated() {
            //Ignore
            logEvent("onScreenShareConfUpdated");
        }

        @Override
        public void onDocShareStarted() {
            //Ignore
            logEvent("ScreenShareProvider");
        }

        @Override
        public void onPageHidden() {
            // Hiding the page is reported as the share resuming.
            logEvent("onScreenShareResumed");
            if (stateListener != null) {
                stateListener.onShareResumed(ScreenShareProviderImpl.this);
            }
        }

        @Override
        public void onDocShareEnded() {
            logEvent("onScreenShareConfEnded");
            // The conference ending on the board side tears the share down the same way as a local
            // stop.
            stopAndRelease();
        }

        @Override
        public void onPageShown(String pageId) {
            // A session that is not invited stops at once. An invited session, or a null session,
            // only logs and leaves the stop to a later PresenterOrAttendeeStopped status or an
            // error from DSProvider.
            if (session != null && !session.isInvited()) {
                Log.d(logTag, "onScreenShareStopped");
                stopAndRelease();
            } else {
                Log.d(logTag, "onScreenShareStopped, ignore and wait DS notification");
            }
            logEvent("onScreenShareStopped pageItemId=" + pageId);
        }
    };

    /**
     * Passed to DSProvider.getInstance in initDSProvider, so it receives events from whichever
     * provider instance is current.
     */
    private final DSProvider.OnDSEventListener dsEventListener = new DSProvider.OnDSEventListener() {
        @Override
        public void OnDSAttendeeSize(DSProvider dsProvider, int width, int height) {
            Log.e(logTag, "OnDSAttendeeSize: width:" + width
                    + " height:" + height);
            if (viewContainer != null) {
                // Ignored when no container is set yet; the size is not stored for later.
                viewContainer.setPageSize(new AttendeeSize(width, height));
            }
        }

        @Override
        public void onDSErrorNotification(DSProvider dsProvider, DSProvider.DSErrorCode errorCode) {
            Log.i(logTag, "onDSErrorNotification, errorCode={}", errorCode);
            // Any DS error stops the share through handleError, which also notifies the chat
            // listener.
            handleError(errorCode);
        }

        @Override
        public void onDSStatusNotification(DSProvider dsProvider, DSProvider.DSStatus dsStatus) {
            Log.d(logTag, "onDSStatusNotification, state={}", dsStatus);
            // Connecting and Connected are only forwarded to the state listener and do not change
            // state. Only PresenterStarted and AttendeeJoined set Started, and any other status is
            // ignored.
            switch (dsStatus) {
                case NetworkConnecting:
                    if (stateListener != null)
                        stateListener.onShareConnecting(ScreenShareProviderImpl.this);
                    break;
                case NetworkConnected:
                    if (stateListener != null)
                        stateListener.onShareStarted(ScreenShareProviderImpl.this);
                    break;
                case PresenterStarted:
                case AttendeeJoined:
                    state = ShareState.Started;
                    break;
                case PresenterOrAttendeeStopped:
                    stopAndRelease();
                    break;
            }

        }
    };


    /**
     * Only stores its dependencies. No provider or subscriber exists until startMonitoring,
     * startScreenShare or joinScreenShare is called.
     */
    public ScreenShareProviderImpl(Context context, BinderSdkApi settings, MeetSession2 session) {
        this.context = context;
        this.settings = settings;
        this.session = session;
    }


    private MXDSConfConfig buildConfConfig() {

        String mAddress = settings.getStringValue(session.getPasscode(), "", "desktop_share_conf_address");
        String mURL = settings.getStringValue(session.getPasscode(), "", "desktop_share_conf_url");
        int mPort = (int) settings.getLongValue(session.getPasscode(), "", "desktop_share_conf_port");
        String mToken = settings.getStringValue(session.getPasscode(), "", "desktop_share_conf_token");

        MXDSConfConfig confConfig = new MXDSConfConfig();
        confConfig.dsId = settings.getStringValue(session.getPasscode(), "", "desktop_share_id");

        confConfig.tpConfig.meetId = settings.getStringValue(session.getPasscode(), "", "desktop_share_conf_id");
        confConfig.tpConfig.rosterId = session.getPresenter().getParticipantId();
        confConfig.tpConfig.serverAddr = String.format("wss://%s/ds", mAddress);
        confConfig.tpConfig.serverUrl = mURL;
        confConfig.tpConfig.token = "MDS " + confConfig.tpConfig.meetId + ":" + mToken;
        confConfig.tpConfig.tcpPort = mPort;

        return confConfig;
    }

    /**
     * Returns null when ConfigHolder has no proxy or its proxy host is empty. Otherwise it builds
     * a new NetworkProxy field by field, so DSProvider receives its own object rather than the one
     * ConfigHolder returned.
     */
    private static NetworkProxy buildNetworkProxy() {
        NetworkProxy networkProxy = ConfigHolder.getInstance().getProxy();
        NetworkProxy proxy = null;
        if (networkProxy != null && !TextUtils.isEmpty(networkProxy.proxy)) {
            proxy = new NetworkProxy();
            proxy.proxy = networkProxy.proxy;
            proxy.port = networkProxy.port;
            proxy.authorization = networkProxy.authorization;
            proxy.name = networkProxy.name;
            proxy.pass = networkProxy.pass;
            proxy.httpEnabled = networkProxy.httpEnabled;
            proxy.httpsEnabled = networkProxy.httpsEnabled;
            proxy.socket5Enabled = networkProxy.socket5Enabled;
        }
        return proxy;
    }

    private boolean isSessionReady() {
        return session != null;
    }

    /**
     * Does nothing if a provider already exists. If getInstance throws, dsProvider stays null and
     * false is returned, and both callers then fail with code 261.
     */
    private boolean initDSProvider() {
        if (dsProvider != null) {
            return true;
        }

        try {
            dsProvider = DSProvider.getInstance(context, dsEventListener);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean isShareInProgress() {
        if (settings != null && session != null) {
            // Only checks that the in-progress key is present; its value is not read.
            return settings.containsValue(session.getPasscode(), "", "desktop_share_is_in_progress");
        } else {
            return false;
        }
    }

    private void stopAndRelease() {
        // Listeners are told only on the transition out of a non-Stopped state, so repeated calls
        // notify once. The provider teardown below runs on every call.
        if (state != ShareState.Stopped) {
            state = ShareState.Stopped;
            if (listener != null) {
                listener.onChatStopped(this);
            }
            if (stopListener != null)
                stopListener.onDone();
        }

        if (dsProvider != null) {
            // only stop the conference when not invited
            if (!session.isInvited()) {
                dsProvider.stopDSConference(new DSProvider.ApiCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(logTag, "onStopped, stopDSConference successfully.");
                    }

                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(logTag, "onStopped, stopDSConference fail, errorCode={}", errorCode);
                    }
                });
            }
            // The field is cleared before the shared instance is released, so a later
            // initDSProvider calls getInstance again instead of reusing the released object.
            dsProvider = null;
            DSProvider.releaseInstance();
        }
    }

    @Override
    public Fragment createScreenShareFragment() {
        logEvent("createScreenShareFragment mComponentValid = " + isComponentValid());
        // Returns null while stopped. If the session has no owner, the fragment is still returned,
        // only without object and page ids.
        if (isComponentValid()) {
            ShareFragment fragment = new ShareFragment();
            fragment.setFileShare(false);

            EntityBase owner = session.getOwner();
            if (owner != null) {
                fragment.setObjectId(owner.getObjectId());
                fragment.setPageId(owner.getId());
            } else {
                Log.e(logTag, "createScreenShareFragment sharing Page is null!");
                logEvent("createScreenShareFragment sharing Page is null!");
            }
            return fragment;
        }
        Log.e(logTag, "Component invalid return null fragment!");
        return null;
    }

    @Override
    public void redo() {
        // Redo, undo and clear all go through addAnnotation with color 0, width 0 and an empty
        // point list, so the same provider and annotator guard applies to them.
        List<Point> list = new ArrayList<>();
        addAnnotation(ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_REDO, 0, 0, list);
    }

    @Override
    public void undo() {
        List<Point> list = new ArrayList<>();
        addAnnotation(ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_UNDO, 0, 0, list);
    }

    @Override
    public void clearAnnotations() {
        List<Point> list = new ArrayList<>();
        addAnnotation(ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_CLEAR, 0, 0, list);
    }

    /**
     * This component cleanup. Stops the sharing and releases all references.
     */
    public void cleanup() {
        Log.i(logTag, "cleanup");

        logEvent("cleanup");
        // Unlike stopAndRelease, cleanup sets the state directly and calls none of the chat, state
        // or stop listeners.
        state = ShareState.Stopped;

        // Clearing the subscriber lets a later startMonitoring create and subscribe a new one.
        if (screenSharePresenter != null) {
            screenSharePresenter.cleanup();
            screenSharePresenter = null;
        }

        if (dsProvider != null) {
            if (isComponentValid()) {
                dsProvider.stopDSConference(null);
            }
            dsProvider = null;
            DSProvider.releaseInstance();
        }

        // Once session is null, logEvent falls back to Log.w.
        topActivity = null;
        ignoredViews = null;
        viewContainer = null;
        listener = null;
        stateListener = null;
        stopListener = null;
        session = null;
        settings = null;
    }

    public Bitmap getAttendeeBitmap() {
        if (dsProvider != null) {
            // Null whenever no provider is active, for example before a start or join or after any
            // stop path.
            return dsProvider.getAttendeeBitmap();
        }
        return null;
    }

    public boolean isComponentValid() {
        // True whenever state is anything other than Stopped; quitShare, forceEndShareByHost,
        // createContainer and createScreenShareFragment depend on it.
        return state != ShareState.Stopped;
    }

    public void startMonitoring() {
        if (ForegroundTracker.getInstance() != null) {
            // The tracked top activity is what startScreenShare captures when it is given no
            // MediaProjection, so startMonitoring must run before such a start.
            ForegroundTracker.getInstance().setListener(new ForegroundTracker.ForegroundListener() {
                @Override
                public void onForegroundChanged(boolean foreground, Activity topActivity) {
                }

                @Override
                public void onTopActivityChanged(boolean foreground, final Activity topActivity) {
                    Log.w(logTag, "onActivityChanged foreground=" + foreground + " topActivity=" + topActivity);
                    logEvent("onActivityChanged foreground=" + foreground + " topActivity=" + topActivity);
                    ScreenShareProviderImpl.this.topActivity = topActivity;
                }
            });
            // Seeded with the current activity because the listener only fires on later changes.
            topActivity = ForegroundTracker.getInstance().getTopActivity();
        }

        // Created once and reused on later calls; it needs settings and session to be non-null.
        if (screenSharePresenter == null) {
            screenSharePresenter = new BoardEventSubscriber(settings, session.getPasscode());
            screenSharePresenter.setDocShareListener(screenShareListener);
            screenSharePresenter.subscribe();
        }
    }

    /**
     * Relies on dsProvider already being set; joinScreenShare calls initDSProvider first.
     */
    private void joinShare(final Callback<Void> callback) {
        Log.w(logTag, "joinShare");

        // A null session fails with code 513 before any provider call is made.
        if (!isSessionReady()) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(513, "There isn't sharing page!"));
            }
            Log.e(logTag, "joinShare fail to init attendee View");
            return;
        }

        DSProvider.ApiCallback apiCallback = new DSProvider.ApiCallback() {

            @Override
            public void onSuccess() {
                Log.d(logTag, "joinShare, JoinDSConference successfully!");
                // The join only counts as started once the conference confirms it; on failure
                // state stays unchanged.
                state = ShareState.Started;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.d(logTag, "joinShare, JoinDSConference failed, errorCode={}", errorCode);
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.fromDSErrorCode(errorCode));
                }
            }
        };

        // The config and proxy are built at call time, so they reflect the current settings and
        // ConfigHolder.
        dsProvider.joinDSConference(buildConfConfig(), buildNetworkProxy(), apiCallback);
    }

    /**
     * Force quit the screen share. Only Host can invoke this API.
     *
     * @param callback receive callback the when quit the screen share.
     */
    @Override
    public void forceEndShareByHost(final Callback<Void> callback) {
        logEvent("forceEndShareByHost");
        // Fails with code 260 when the share is already stopped.
        if (!isComponentValid()) {
            Log.i(logTag, "forceEndShareByHost failed: invalid component!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            return;
        }
        Log.w(logTag, "forceEndShareByHost, callback=" + callback);

        DSProvider.ApiCallback apiCallback = new DSProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(logTag, "forceEndShareByHost, requestStopPresenter successfully");
                // Local teardown happens only after the stop request succeeds. On failure the
                // share stays in its current state and the caller only receives the error.
                stopAndRelease();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.i(logTag, "forceEndShareByHost, requestStopPresenter failed, errorCode={}", errorCode);
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.fromDSErrorCode(errorCode));
                }
            }
        };
        dsProvider.requestStopPresenter(apiCallback);
    }

    /**
     * These session lifecycle callbacks only log the event; they do not change the share state or
     * the provider.
     */
    @Override
    public void onEnded() {
        logEvent("onSessionReconnectingTimeout");
    }

    @Override
    public void onStopped() {
        logEvent("onSessionReconnecting");
    }

    @Override
    public void onStarted() {
        logEvent("onSessionReconnected");
    }

    @Override
    public void erasePoint(Point point) {
        // Sends a single point with color 0 and width 0; the erase event carries the position.
        List<Point> mapPoints = new ArrayList<>();
        mapPoints.add(point);
        addAnnotation(ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_ERASER, 0, 0, mapPoints);
    }

    @Override
    public boolean isAnnotationSupported() {
        // False when no provider exists, whatever the provider itself supports.
        return dsProvider != null && dsProvider.isSupportAnnotation();
    }

    @Override
    public void sendIndicator(Point point, int color) {
        List<Point> mapPoints = new ArrayList<>();
        mapPoints.add(point);
        addAnnotation(
                ScreenShareProvider.AnnotationEvent.DS_ANNOTATIONEVENT_INDICATOR,
                color, 0, mapPoints);
    }

    @Override
    public void addAnnotation(AnnotationEvent event, int color, int lineWidth, List<Point> mapPoints) {
        Log.d(logTag, "annoElement: " + event
                + ", argb=" + Integer.toHexString(color)
                + ", weight=" + lineWidth
                + ", " + mapPoints);
        // The annotation is dropped without any callback unless both a provider and an annotator
        // are set.
        if (dsProvider != null && shareComponentListener != null) {

            // swap the lowest and the third byte, keep alpha and the second byte
            int mDrawColor = (color & ~0xFF00FF)
                    + ((color & 0xFF) << 16)
                    + ((color & 0xFF0000) >> 16);
            // For example, 0xFF112233 keeps FF and 22, moves 33 up and 11 down, and becomes
            // 0xFF332211.
            dsProvider.sendAnnotationCommand(event.getValue(), mDrawColor, lineWidth, mapPoints);
        }
    }

    public void logEvent(String message) {
        // With a session, the message is handed to session.setPasscode with this class name as the
        // first argument; without one, it goes to Log.w.
        if (session != null) {
            // Log through the session
            session.setPasscode("ScreenShareProviderImpl", message);
        } else {
            Log.w("ScreenShareProviderImpl", message);
        }
    }

    /**
     * Starts the screen share. Captures the top activity when projection is null,
     * otherwise shares the full screen through the given MediaProjection.
     */
    public void startScreenShare(final Object projection, final ChatPanel.ChatPanelListener listener, final Callback<Void> callback) {
        logEvent("startScreenShare listener=" + listener);
        // The listener is stored before provider setup, so even a failed start replaces the
        // previous listener.
        this.listener = listener;

        if (!initDSProvider()) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(261));
            }
            return;
        }

        DSProvider.ApiCallback apiCallback = new DSProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(logTag, "startScreenShare, StartDSConference successfully.");
                // Without a projection, the top activity's decor view is captured. This needs
                // topActivity from startMonitoring, and the stored ignoredViews are applied only
                // after capture begins.
                if (projection == null) {
                    dsProvider.startCaptureView(topActivity.getWindow().getDecorView());
                    dsProvider.setIgnoredViews(ignoredViews);
                    state = ShareState.Started;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (Build.VERSION.SDK_INT >= 21) {
                    if (dsProvider.startMediaProjection((MediaProjection) projection)) {
                        Log.d(logTag, "startScreenShare, fullscreen sharing successfully.");
                        state = ShareState.Started;
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        Log.d(logTag, "startScreenShare, fullscreen sharing failed.");
                        if (callback != null) {
                            // A refused media projection fails with code 1, and state stays as it
                            // was.
                            callback.onFailed(MeetErrorImpl.fromCode(1));
                        }
                    }
                }
            }

            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.d(logTag, "startScreenShare, StartDSConference failed, code={}", errorCode);
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.fromDSErrorCode(errorCode));
                }
            }
        };

        dsProvider.startDSConference(buildConfConfig(), buildNetworkProxy(), apiCallback);
    }

    /**
     * Joins the screen share that is in progress.
     */
    public void joinScreenShare(final ChatPanel.ChatPanelListener listener, final Callback<Void> callback) {
        logEvent("joinScreenShare listener=" + listener);
        this.listener = listener;

        // The in-progress flag is checked before any provider is created, so nothing is allocated
        // when there is no share to join (code 515).
        if (!isShareInProgress()) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(515));
            }
            Log.e(logTag, "Join screen share failed because of no screen share in progress!");
            logEvent("Join screen share failed because of no screen share in progress!");
            return;
        }

        if (!initDSProvider()) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(261));
            }
            return;
        }

        joinShare(callback);
    }

    /**
     * Call this method to quit screen broadcast
     */
    @Override
    public void quitShare(final Callback<Void> callback) {
        logEvent("quitShare");
        // Fails with code 260 if the share is already stopped.
        if (!isComponentValid()) {
            Log.i(logTag, "quitShare failed: invalid component!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            return;
        }
        Log.w(logTag, "quitShare, callback=" + callback);

        DSProvider.ApiCallback apiCallback = new DSProvider.ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(logTag, "quitShare, StopDSConference successfully");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(DSProvider.DSErrorCode errorCode) {
                Log.i(logTag, "quitShare, StopDSConference failed, errorCode={}", errorCode);
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.fromDSErrorCode(errorCode));
                }
            }
        };

        // Local teardown runs at once without waiting for this callback, so the caller's callback
        // reports the conference result only after state is already Stopped.
        dsProvider.stopDSConference(apiCallback);
        stopAndRelease();

    }

    @Override
    public ViewGroup createContainer(Context context) {
        // Returns null while stopped. Otherwise the new view becomes viewContainer through
        // setContainer and is attached to the provider if one exists.
        if (!isComponentValid()) {
            return null;
        }
        DsPageView pageView = new DsPageView(context);
        setContainer(pageView);
        return pageView;
    }

    public void setIgnoredViews(List<String> invisibleViews) {
        logEvent("setIgnoreViews views = " + invisibleViews);
        this.ignoredViews = invisibleViews;
        // Without a provider the list is only stored; startScreenShare applies it after view
        // capture starts.
        if (dsProvider != null) {
            dsProvider.setIgnoredViews(invisibleViews);
        }
    }

    public void setStateListener(ShareStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setContainer(ViewGroup container) {
        // The container must be a DsPageView or the cast throws. A null container clears
        // viewContainer and skips the provider call.
        DsPageView dsPageView = (DsPageView) container;
        this.viewContainer = dsPageView;
        if (dsProvider != null && dsPageView != null) {
            dsProvider.setViewContainer(dsPageView);
            // After the container is attached, the provider is asked to refresh so the new view
            // gets the current share.
            dsProvider.refreshSharing();
        }
    }

    @Override
    public void refreshSharingInfo() {
        logEvent("refreshSharingInfo mDSModel= " + dsProvider);
        if (dsProvider != null) {
            dsProvider.refreshSharing();
        }
    }

    public void setStopListener(StopListener listener) {
        this.stopListener = listener;
    }

    @Override
    public ScreenShareAnnotator getAnnotator() {
        return shareComponentListener;
    }

    @Override
    public void setAnnotator(ScreenShareAnnotator annotator) {
        // addAnnotation sends nothing while this is null, so an annotator must be set for drawing,
        // erasing and undo to reach the provider.
        this.shareComponentListener = annotator;
    }

    private void handleError(DSProvider.DSErrorCode errorCode) {
        // Unlike stopAndRelease, the chat listener's onChatError and the stop listener run on
        // every error, even when the share was already stopped.
        if (state != ShareState.Stopped) {
            state = ShareState.Stopped;
        }

        if (listener != null) {
            listener.onChatError(this, MeetErrorImpl.fromDSErrorCode(errorCode));
        }

        if (stopListener != null)
            stopListener.onDone();

        if (dsProvider != null) {
            // Same teardown as stopAndRelease: a session that is not invited stops the conference,
            // then the shared provider instance is released.
            if (!session.isInvited()) {
                dsProvider.stopDSConference(new DSProvider.ApiCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(logTag, "onError, stopDSConference successfully.");
                    }

                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(logTag, "onError, stopDSConference fail, errorCode={}", errorCode);
                    }
                });
            }
            dsProvider = null;
            DSProvider.releaseInstance();
        }
    }


}

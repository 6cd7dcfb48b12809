/*
 * Static entry point of the MEP SDK for the host app. initialize() stores the Application and sets
 * up logging, the internal clients and a meet notification channel, and setupDomain() configures
 * the server and brings up the core SDK; the link, chat, meet and notification calls all build on
 * that state. Static fields hold the Application, a lazily built logger and delegate, and one
 * ConnectionHelper that the access-token link and the anonymous meet join share, each cancelling
 * the one before it. Most operations report through an ApiCallback and translate lower-level
 * errors into MEPError codes, while a few cases of misuse throw instead. Core setup is lazy:
 * ensureCoreSdkInitialized() runs initCoreSdk() with the stored domains, and it throws until a
 * domain has been set.
 */
package com.belrazo.mepsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.pagemenu.PageAction;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BinderLookup;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.core.ConversationBadges;
import com.belrazo.core.SessionManager;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.mepsdk.domain.JoinMeet;
import com.belrazo.mepsdk.domain.LinkWithAccessToken;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.ConnectionHelper;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.attach.ServiceRequestDetailFragment;
import com.belrazo.mepsdk.util.TransactionUtils;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.Logger;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import ext.feature.api.core.Api;
import ext.log.config.LogConfig;
import org.apache.commons.lang3.StringUtils;

/**
 * Entry point for initializing and using the MEP SDK.
 */
public class MEPClient {
    private final static String TAG = "MEPClient";
    /**
     * Set by initialize(). The notification channel label, openChat() and joinMeet() read it, so
     * they depend on initialize() having run.
     */
    static Application application;

    /**
     * Built once by createLogger() and handed to Log in initialize(). It is volatile so that the
     * double-checked creation publishes a fully built instance.
     */
    private volatile static Logger logger;
    /**
     * Created lazily by getClientDelegate(). initCoreSdk() also registers this same instance as
     * the core SDK's sync listener.
     */
    private static volatile ClientDelegate clientDelegate;
    /**
     * The pending connect-and-run task. linkWithAccessToken() and joinMeetAnonymously() share it,
     * so starting either one cancels and replaces whatever task an earlier call of either method
     * left here.
     */
    private static ConnectionHelper linkTask;

    /**
     * Initialize the MEP SDK.
     *
     * @param application The main app context.
     */
    public static void initialize(Application application) {
        Log.i(TAG, "initialize");
        // The Application must be stored first, because the notification channel label below reads
        // it from this field.
        MEPClient.application = application;
        SdkHolder.setContext(application);
        // Installed before the internal clients initialize, so any messages they log during
        // startup reach android.util.Log.
        Log.setLogger(createLogger());
        ChatClientInternal.initialize(application);
        MEPClientInternal.initialize();
        BinderSdkController.readUserIdFromLocal(application);

        String pkgName = MEPClient.application.getPackageName();
        // The meet channel ID is the package name plus "$meet" (for example
        // "com.example.app$meet"), and its label is the localized Meet string. An empty or null
        // package name skips channel creation.
        if (!TextUtils.isEmpty(pkgName)) {
            MEPClientInternal.createNotificationChannel(application, pkgName + "$meet", MEPClient.application.getString(R.string.Meet));
        }

        Api.init(application);
    }

    /**
     * Get the implement of <code>ClientDelegate</code> interface to control the MEP SDK.
     *
     * @return The client delegate.
     */
    public static ClientDelegate getClientDelegate() {
        // Double-checked locking. The unsynchronized check keeps the common path free of locks.
        // The second check, made under the ClientDelegate.class lock, stops two threads that both
        // saw null from creating two delegates. The volatile field makes the finished object
        // visible to other threads.
        if (null == clientDelegate) {
            synchronized (ClientDelegate.class) {
                if (null == clientDelegate) {
                    clientDelegate = new MEPClientDelegate();
                }
            }
        }

        Log.d(TAG, "getClientDelegate: {}", clientDelegate);
        return clientDelegate;
    }

    /**
     * Unlink the current user from the MEP SDK.
     */
    public static void unlink(ApiCallback<Void> callback) {
        Log.i(TAG, "unlink");
        // Starts the remote unlink, whose result arrives through callback. The SDK page context is
        // cancelled right after the request is issued, without waiting for that result.
        ChatClientInternal.unlink(callback);

        PageAction pageAction = MEPClientInternal.getSdkContext();
        if (pageAction != null) {
            pageAction.cancel();
        }
    }

    private static Logger createLogger() {
        // Uses the same double-checked pattern as getClientDelegate(), but locks on
        // MEPClient.class. The anonymous Logger forwards each level, with or without a Throwable,
        // straight to the matching android.util.Log method under the caller's tag.
        if (null == logger) {
            synchronized (MEPClient.class) {
                if (null == logger) {
                    logger = new Logger() {
                        @Override
                        public void d(String tag, String msg) {
                            android.util.Log.d(tag, msg);
                        }

                        @Override
                        public void e(String tag, String msg) {
                            android.util.Log.e(tag, msg);
                        }

                        @Override
                        public void i(String tag, String msg) {
                            android.util.Log.i(tag, msg);
                        }

                        @Override
                        public void v(String tag, String msg) {
                            android.util.Log.v(tag, msg);
                        }

                        @Override
                        public void w(String tag, String msg) {
                            android.util.Log.w(tag, msg);
                        }

                        @Override
                        public void d(String tag, String msg, Throwable tr) {
                            android.util.Log.d(tag, msg, tr);
                        }

                        @Override
                        public void e(String tag, String msg, Throwable tr) {
                            android.util.Log.e(tag, msg, tr);
                        }

                        @Override
                        public void i(String tag, String msg, Throwable tr) {
                            android.util.Log.i(tag, msg, tr);
                        }

                        @Override
                        public void v(String tag, String msg, Throwable tr) {
                            android.util.Log.v(tag, msg, tr);
                        }

                        @Override
                        public void w(String tag, String msg, Throwable tr) {
                            android.util.Log.w(tag, msg, tr);
                        }
                    };
                }
            }
        }

        return logger;
    }


    /**
     * Sets the log level.
     *
     * @param param Contains the log level for MEP SDK.
     */
    public static void setLogLevel(LogConfig param) {
        // A null config sets level 100 rather than leaving the current level unchanged.
        if (null != param) {
            Log.setLogLevel(param.getLogLevel());
        } else {
            Log.setLogLevel(100);
        }
    }

    /**
     * Get the unread message count of MEP SDK.  If the user is not logged in, it will return 0.
     *
     * @return The count of unread messages.
     */
    public static int getUnreadMessageCount() {
        // Returns 0 both when no user is linked and when the session has no notifier, so 0 alone
        // does not mean every message has been read.
        if (!isLinked()) {
            Log.w(TAG, "getUnreadMessageCount: user not linked!");
            return 0;
        }

        int count = 0;
        ConversationBadges badge = SessionManager.getInstance().getNotifier();
        if (null != badge) {
            count = badge.getUnreadCount(false);
        }

        Log.d(TAG, "getUnreadMessageCount: {}", count);
        return count;
    }

    /**
     * To check for logged in.
     *
     * @return <code>true</code> if there is a logged in client, <code>false</code> other wise.
     */
    public static boolean isLinked() {
        boolean ret = ChatClientInternal.isLinked();
        Log.d(TAG, "isLinked: {}", ret);
        return ret;
    }

    /**
     * Get the timestamp of the last active user interaction.
     *
     * @return The timestamp of the last active user interaction.
     */
    public static long getLastActiveTimestamp() {
        // Returns 0 when no user is linked.
        if (!isLinked()) {
            return 0;
        }

        long latest = 0;
        // While the UI is locked, the current time counts as the last activity and is saved.
        // Otherwise the saved timestamp is returned as it is, so calls made after the lock lifts
        // see the value from the last locked call.
        if (BinderSdkController.getInstance().isUiLocked()) {
            latest = System.currentTimeMillis();
            MEPClientInternal.saveLastActiveTimestamp(latest);
        } else {
            latest = MEPClientInternal.getLastActiveTimestamp();
        }

        Log.d(TAG, "getLastActiveTimestamp: {}", latest);
        return latest;
    }

    /**
     * A client made a local logout request by its self.
     */
    public static void localUnlink(ApiCallback<Void> callback) {
        Log.i(TAG, "localUnlink");
        // Unlike unlink(), this does not cancel the SDK page context.
        ChatClientInternal.localUnlink(callback);
    }

    public static void linkWithAccessToken(final String accessToken, final ApiCallback<Void> callback) {
        Log.i(TAG, "linkWithAccessToken");

        // Throws IllegalStateException if no domain was ever set up, even before the token is
        // checked. Otherwise it initializes the core SDK on first use.
        ensureCoreSdkInitialized();

        // A blank token is reported as MEPInvalidAccountError, and nothing is linked.
        if (InputValidator.isBlank(accessToken)) {
            if (null != callback) {
                callback.onError(MEPError.MEPInvalidAccountError.getErrorCode(), MEPError.MEPInvalidAccountError.getErrorMessage());
            }

            return;
        }

        // Any existing session is unlinked first. On success, the method calls itself again with
        // the same token and callback so every check runs afresh. If the unlink fails, the error
        // goes to the callback with its code mapped by MEPClientInternal.mapErrorCode.
        if (isLinked()) {
            Log.i(TAG, "linkWithAccessToken(), but should logout current user.");
            unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "linkWithAccessToken(), logout current user done!");
                    linkWithAccessToken(accessToken, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "linkWithAccessToken(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorMsg);
                    if (null != callback) {
                        callback.onError(MEPClientInternal.mapErrorCode(errorCode), errorMsg);
                    }
                }
            });

            return;
        }

        // Cancels any pending connect task left by an earlier link or anonymous join, so only one
        // task waits at a time.
        if (null != linkTask) {
            linkTask.cancel();
            linkTask = null;
        }

        // These callbacks cover only cancellation, the start of a retry and the connect outcome.
        // The LinkWithAccessToken action carries the caller's callback for the link result itself.
        linkTask = new ConnectionHelper(new ConnectionHelper.Callback() {
            @Override
            public void onRetryCancelled() {
                if (null != callback) {
                    callback.onError(MEPError.MEPInvalidAccountError.getErrorCode(), MEPError.MEPInvalidAccountError.getErrorMessage());
                }
            }

            @Override
            public void onRetryStarted() {
                // Each retry repeats the lazy core-SDK setup, so a retry also throws if no domain
                // is configured.
                ensureCoreSdkInitialized();
            }

            @Override
            public void onConnectResult(boolean success) {
                // Only a failed connect while still unlinked counts as a timeout. In that case
                // unlink(null) is issued without a callback and the caller gets MEPNetworkError. A
                // successful connect, or any outcome once linked, is left to the action.
                if (!isLinked()) {
                    if (!success) {
                        //timeout
                        Log.i(TAG, "linkWithAccessToken: timeout");
                        unlink(null);
                        if (null != callback) {
                            callback.onError(MEPError.MEPNetworkError.getErrorCode(), MEPError.MEPNetworkError.getErrorMessage());
                        }
                    }
                }
            }
        }, 100);

        // The action, built with the caller's callback, is handed to runWhenConnected together
        // with the token as its input.
        LinkWithAccessToken action = new LinkWithAccessToken(callback);
        linkTask.runWhenConnected(action, accessToken);
    }

    /**
     * Setup the domain of MEP SDK.
     *
     * @param domain     The domain.
     * @param linkConfig Contains the cert info for MEP SDK.
     */
    public static void setupDomain(String domain, LinkConfig linkConfig) {
        Log.i(TAG, "setupDomain: domain={}", domain);

        // The link config is stored first so that ensureCoreSdkInitialized() can pass it again
        // during later lazy initialization.
        ChatClientDelegateImpl.getInstance().setLinkConfig(linkConfig);

        // With a non-empty domain and null HTTPS and WSS domains, initCoreSdk() configures the
        // servers from the base domain alone whenever the domain differs from the current one.
        initCoreSdk(domain, null, null, linkConfig);
    }

    /**
     * Connects with the user whose business card QR "token" was scanned, then opens the chat with
     * them at "feedSequence".
     */
    public static void joinByQrToken(String token, final long feedSequence, final ApiCallback<Void> callback) {
        Log.i(TAG, "joinByQrToken: feedSequence={}", feedSequence);
        RelationManager relationManager = new RelationManager();
        relationManager.setSdkListener(SdkHolder.getSdk(), null);
        relationManager.createRelationViaQrToken(token, new Callback<Map.Entry<UserRelation, String>>() {
            @Override
            public void onCompleted(Map.Entry<UserRelation, String> entry) {
                // The entry's value is used as the chat ID. A non-empty value opens that chat at
                // feedSequence, and openChat() then reports the outcome. An empty value completes
                // successfully without opening anything.
                if (!TextUtils.isEmpty(entry.getValue())) {
                    openChat(entry.getValue(), feedSequence, callback);
                } else if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Opens the chat specified by its "chatID".
     *
     * @param chatID   The ID of the chat.
     * @param callback Contains the result of the operation.
     */
    public static void openChat(final String chatID, final long feedSequence, final ApiCallback<Void> callback) {
        Log.i(TAG, "openChat: chatID={}, feedSequence={}", chatID, feedSequence);

        // Looks up the binder with this ID as an invitee. Every check and UI launch below runs
        // inside the completion callback.
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeById(chatID, new Callback<UserBinder>() {

            @Override
            public void onCompleted(UserBinder binder) {
                // Three rejections come first. No binder gives MEPObjectNotFoundError. An ACD
                // binder gives MEPPermissionError either when the profile settings restrict ACD or
                // when BinderLookup cannot find its routing channel.
                if (binder == null) {
                    if (null != callback) {
                        callback.onError(MEPError.MEPObjectNotFoundError.getErrorCode(), MEPError.MEPObjectNotFoundError.getErrorMessage());
                    }
                    return;
                } else if (binder != null && binder.isAcd() && MyProfileInteractorImpl.getInstance().getSettings().isAcdRestricted()) {
                    if (null != callback) {
                        callback.onError(MEPError.MEPPermissionError.getErrorCode(), MEPError.MEPPermissionError.getErrorMessage());
                    }
                    return;
                } else if (binder != null && binder.isAcd() && BinderLookup.findBinderById(binder.getRoutingChannel()) == null) {
                    if (null != callback) {
                        callback.onError(MEPError.MEPPermissionError.getErrorCode(), MEPError.MEPPermissionError.getErrorMessage());
                    }
                    return;
                }

                // Success is reported before any screen starts. The callback therefore fires even
                // when a transaction binder has no transactions and nothing is opened.
                if (null != callback) {
                    callback.onCompleted(null);
                }

                Intent intent;
                // A service-request binder opens ServiceRequestDetailFragment in a stack activity,
                // with the binder wrapped in a BinderVO under "UserBinderVO". The activity class
                // comes from NavigationHelper.getActivityClass(8) and the context from
                // BinderSdkController.
                if (binder != null && binder.isSr()) {
                    Bundle bundle = new Bundle();
                    BinderVO binderVO = new BinderVO();

                    binderVO.setBinder(binder);
                    bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                    ViewUtils.startStackActivityWithTag(BinderSdkController.getAppContext(), NavigationHelper.getActivityClass(8), ServiceRequestDetailFragment.class.getName(), bundle, ServiceRequestDetailFragment.TAG);
                    return;
                } else if (binder.isTransaction()) {
                    List<BoardTransaction> transactions = binder.getTransactions();
                    if (!transactions.isEmpty()) {
                        TransactionUtils.openTransactionDetail(application, transactions.get(0));
                    }
                } else {
                    // An ordinary chat opens in the chat activity with feedSequence passed as
                    // text, so 42 becomes "42".
                    intent = OpenChat.ChatActivity.createIntentForBinder(application, binder, String.valueOf(feedSequence));
                    application.startActivity(intent);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (null != callback) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Joins a meet by providing its "meetID".
     *
     * @param meetID   The ID of the meet.
     * @param callback Contains the result of the operation, Error code:  MEPMeetEndedError,MEPPermissionError,MEPIncorrectMeetPasswordError.
     */
    public static void joinMeetById(String meetID, final ApiCallback<Void> callback) {
        // Same as joinMeet() with a null password.
        joinMeet(meetID, null, callback);
    }

    /**
     * Joins a meet by providing its "meetID" and password,if there's no password,it can be "null".
     *
     * @param meetID   The ID of the meet.
     * @param callback Contains the result of the operation, Error code:  MEPMeetEndedError,MEPPermissionError,MEPIncorrectMeetPasswordError.
     */
    public static void joinMeet(String meetID, String password, final ApiCallback<Void> callback) {
        Log.i(TAG, "joinMeet: meetID={}", meetID);

        MeetRepoImpl repo = new MeetRepoImpl();
        repo.joinMeet(meetID, password, new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession result) {
                // The cast requires getMeet() to return a MeetImpl or null. For a UC meet the host
                // is passed under "call_peer_user" with the meet object. Any other meet, or a null
                // one, opens the live meet screen with no arguments. Success is reported after the
                // screen is launched.
                MeetImpl meet = (MeetImpl) result.getMeet();
                if (meet != null && meet.isUCMeet()) {
                    Bundle args = new Bundle();
                    args.putParcelable("call_peer_user", meet.getHost());
                    NavigationHelper.startLiveMeetWithMeet(MEPClient.application, meet, args);
                } else {
                    NavigationHelper.startLiveMeet(MEPClient.application, null);
                }
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Server codes are translated: 11 becomes MEPMeetEndedError and 12 becomes
                // MEPIncorrectMeetPasswordError. Code 6 becomes the MEPPermissionError code but
                // keeps the server's message. Any other code and message pass through unchanged.
                if (errorCode == 11) {
                    if (null != callback) {
                        callback.onError(MEPError.MEPMeetEndedError.getErrorCode(), MEPError.MEPMeetEndedError.getErrorMessage());
                    }
                } else if (errorCode == 6) {
                    if (null != callback) {
                        callback.onError(MEPError.MEPPermissionError.getErrorCode(), errorMsg);
                    }
                } else if (errorCode == 12) {
                    if (null != callback) {
                        callback.onError(MEPError.MEPIncorrectMeetPasswordError.getErrorCode(), MEPError.MEPIncorrectMeetPasswordError.getErrorMessage());
                    }
                } else {
                    if (null != callback) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Joins a meet by providing its "meetID",display name and access token.
     *
     * @param meetID      The ID of the meet.
     * @param displayName The display name.
     * @param email       The email.
     * @param accessToken The access token.
     * @param callback    Contains the result of the operation.
     */
    public static void joinMeetAnonymously(String meetID, String displayName, String email,
                                           String accessToken, final ApiCallback<Void> callback) {
        Log.i(TAG, "joinMeetAnonymously: meetID={}, username={}, email={}", meetID, displayName, email);

        // Misuse is reported by exceptions thrown to the caller, not through the callback: an SDK
        // that is not initialized gives IllegalStateException, and an empty meet ID gives
        // IllegalArgumentException. Unlike linkWithAccessToken(), no domain check or lazy core
        // setup runs here.
        if (!BinderSdkController.getInstance().isSdkInitialized()) {
            throw new IllegalStateException("Please call initialize() first!");
        }

        if (TextUtils.isEmpty(meetID)) {
            throw new IllegalArgumentException("Meet ID is required!");
        }

        // Shares linkTask with linkWithAccessToken(), so this cancels a pending link as well as an
        // earlier anonymous join.
        if (null != linkTask) {
            linkTask.cancel();
            linkTask = null;
        }

        linkTask = new ConnectionHelper(new ConnectionHelper.Callback() {
            @Override
            public void onRetryCancelled() {
                // Cancellation is reported as MEPUnknownError, but only when a callback was given.
                // The log line is skipped without one.
                if (null != callback) {
                    Log.i(TAG, "joinMeetAnonymously: cancelled");
                    callback.onError(MEPError.MEPUnknownError.getErrorCode(), MEPError.MEPUnknownError.getErrorMessage());
                }
            }

            @Override
            public void onRetryStarted() {
                //do nothing
            }

            @Override
            public void onConnectResult(boolean success) {
                //timeout
                if (!success && null != callback) {
                    Log.i(TAG, "joinMeetAnonymously: timeout");
                    callback.onError(MEPError.MEPNetworkError.getErrorCode(), MEPError.MEPNetworkError.getErrorMessage());
                }
            }
        }, 100);

        // All four values travel to the action in one JoinMeetParams. Only meetID was checked, so
        // displayName, email and accessToken may be null or empty.
        JoinMeet.JoinMeetParams params = new JoinMeet.JoinMeetParams();
        params.meetId = meetID;
        params.displayName = displayName;
        params.email = email;
        params.accessToken = accessToken;

        JoinMeet action = new JoinMeet(callback);
        linkTask.runWhenConnected(action, params);
    }

    /**
     * Show the UI of MEP SDK.
     */
    public static void showMEPWindow(Context context) {
        Log.i(TAG, "showMEPWindow: ");

        Intent intent;

        // The session callback's dashboard flag chooses DashboardActivity over MainActivity. The
        // intent is started from the given context without added flags.
        if (SessionManager.getInstance().getSessionCallback().isDashboardEnabled()) {
            intent = DashboardActivity.createIntent(context);
        } else {
            intent = MainActivity.createIntent(context);
        }

        context.startActivity(intent);
    }

    /**
     * Parses the notification Intent, if it's a MEP notification, the SDK will return a map that contains the chat ID or the live meet ID.
     *
     * @param notificationIntent The intent triggered from the notification.
     * @param callback           Contains the result of the operation, notification map. Keys: chat_id, meet_id, meet_started, feed_sequence(unnecessary).
     */
    public static void parseRemoteNotification(Intent notificationIntent, ApiCallback<Map<String, String>> callback) {
        // A null intent is reported as MEPObjectNotFoundError.
        if (null == notificationIntent) {
            Log.w(TAG, "parseRemoteNotification: no notification content!");
            if (null != callback) {
                callback.onError(MEPError.MEPObjectNotFoundError.getErrorCode(), MEPError.MEPObjectNotFoundError.getErrorMessage());
            }

            return;
        }

        Log.d(TAG, "parseRemoteNotification: notificationIntent={}", notificationIntent);

        Map<String, String> mapResult = new HashMap<>();
        // Parsing runs only when the notification manager exists. Otherwise the caller gets
        // MEPNotLinkedError and no map.
        if (null != ChatClientDelegateImpl.getInstance().getNotificationManager()) {
            String boardId = null;
            String meetId = null;
            String feedSequence = null;
            boolean isSl = false;
            // An "action_loc_key" extra equal to "MIA" marks a meet notification. Every other
            // value, including a missing one, is treated as a chat notification.
            boolean isMi = "MIA".equals(notificationIntent.getStringExtra("action_loc_key"));
            String req = notificationIntent.getStringExtra("request");
            // The "request" extra holds JSON. If it is missing or malformed, every parsed field
            // stays null, and only the plain intent extras below can fill the result.
            if (TextUtils.isEmpty(req)) {
                Log.i(TAG, "parseRemoteNotification, no request field.");
            } else {
                JSONObject object;
                try {
                    object = new JSONObject(req);
                } catch (JSONException e) {
                    Log.i(TAG, "parseRemoteNotification, malformed request field.");
                    e.printStackTrace();
                    object = null;
                }

                if (null != object) {
                    JSONObject objectJson = object.optJSONObject("object");
                    if (null != objectJson) {
                        JSONObject sessionJson = objectJson.optJSONObject("session");
                        if (null != sessionJson) {
                            // A session object with a "session_key" takes priority over the board.
                            // Its key is the meet ID for meet notifications, and otherwise its
                            // "original_board_id" is the chat ID. The "board" object is then
                            // ignored.
                            isSl = sessionJson.has("session_key");
                            if (isSl) {
                                if (isMi) {
                                    meetId = sessionJson.optString("session_key");
                                } else {
                                    boardId = sessionJson.optString("original_board_id");
                                }
                            }
                        }

                        JSONObject boardJson = objectJson.optJSONObject("board");
                        // Without a session key, the board's "id" becomes the chat ID and the
                        // "sequence" of its first feed becomes the feed sequence. For example,
                        // {"object":{"board":{"id":"b1","feeds":[{"sequence":"42"}]}}} gives "b1"
                        // and "42". optString returns an empty string for a missing key, and the
                        // empty checks below treat that like null.
                        if (!isSl && null != boardJson) {
                            boardId = boardJson.optString("id");

                            JSONArray feedsJson = boardJson.optJSONArray("feeds");
                            if (null != feedsJson && feedsJson.length() > 0) {
                                JSONObject feedJson = feedsJson.optJSONObject(0);
                                if (null != feedJson) {
                                    feedSequence = feedJson.optString("sequence");
                                }
                            }
                        }
                    } else {
                        Log.i(TAG, "parseRemoteNotification, no object field.");
                    }
                }
            }

            // Meet result: the JSON key, or failing that the "session_key" extra, becomes
            // "meet_id". "meet_started" is always set to "true", even when no meet ID was found.
            if (isMi) {
                if (TextUtils.isEmpty(meetId)) {
                    meetId = notificationIntent.getStringExtra("session_key");
                }

                if (!TextUtils.isEmpty(meetId)) {
                    mapResult.put("meet_id", meetId);
                }

                mapResult.put("meet_started", "true");
            } else {
                // Chat result: the "board_id" extra is used as a fallback only when no session key
                // was present, so a session notification without "original_board_id" yields no
                // "chat_id". "feed_sequence" falls back to its extra in both cases and is left out
                // when still empty.
                if (TextUtils.isEmpty(boardId) && !isSl) {
                    boardId = notificationIntent.getStringExtra("board_id");
                }

                if (!TextUtils.isEmpty(boardId)) {
                    mapResult.put("chat_id", boardId);
                }

                if (TextUtils.isEmpty(feedSequence)) {
                    feedSequence = notificationIntent.getStringExtra("feed_sequence");
                }

                if (!TextUtils.isEmpty(feedSequence)) {
                    mapResult.put("feed_sequence", feedSequence);
                }
            }

            // The map is delivered even when empty, so callers must check for the keys they need.
            if (null != callback) {
                callback.onCompleted(mapResult);
            }
        } else {
            Log.i(TAG, "parseRemoteNotification: user not linked!");
            if (null != callback) {
                callback.onError(MEPError.MEPNotLinkedError.getErrorCode(), MEPError.MEPNotLinkedError.getErrorMessage());
            }
        }
    }

    private static void initCoreSdk(String domain, String httpsDomain, String wssDomain, LinkConfig linkConfig) {
        Log.i(TAG, "initCoreSdk() called. baseDomain={}, httpsDomain={}, wssDomain={}, linkConfig={}", domain, httpsDomain, wssDomain, linkConfig);
        boolean isDifferentDomain = MEPClientInternal.isDomainMismatch(domain, httpsDomain, wssDomain);

        Context context = BinderSdkController.getAppContext();
        // The app folder is prepared on every call, before the domain check decides anything.
        BinderSdkController.getInstance().initAppFolder(context);

        Log.i(TAG, "initCoreSdk: domain changed={}", isDifferentDomain);
        // A changed domain first clears existing state with cleanup(true). It then records either
        // the base domain or the HTTPS/WSS pair and installs a matching server factory. A
        // non-empty base domain always wins over the pair.
        if (isDifferentDomain) {
            BinderSdkController.getInstance().cleanup(true);

            if (!StringUtils.isEmpty(domain)) {
                ChatClientDelegateImpl.getInstance().setBaseDomain(domain);
            } else {
                ChatClientDelegateImpl.getInstance().setDomain(httpsDomain, wssDomain);
            }

            SDKBizServerFactory factory = null;
            if (!StringUtils.isEmpty(domain)) {
                factory = new SDKBizServerFactory(domain);
            } else {
                factory = new SDKBizServerFactory(httpsDomain, wssDomain);
            }

            BinderSdkController.getInstance().setBizServerFactory(factory);
        }

        // The version factory event is sent in every process, including a keep-alive process that
        // stops right after.
        BinderSdkController.getInstance().onEventReceived(new SDKVersionFactoryImpl());

        // A keep-alive process returns here, so it never initializes the internal SDK, builds the
        // cert config or registers the sync listener.
        if (AppUiUtils.isKeepAliveProcess(context)) {
            return;
        }

        BinderSdkController.getInstance().initializeWithApplication();
        // Cert settings are copied only when a LinkConfig exists. Otherwise initInternalSdk
        // receives null.
        BinderSdkCertConfig cfg = null;
        if (null != linkConfig) {
            cfg = new BinderSdkCertConfig();
            cfg.sslPemstring = linkConfig.getCertPublicKey();
            cfg.certOrgnization = linkConfig.getCertOrganization();
            cfg.ignorBadCert = linkConfig.isIgnoreBadCert();
        }

        // The cast on the next statement requires the object from getClientDelegate() to implement
        // BinderSdkApi.SyncListener, or it throws ClassCastException.
        BinderSdkController.getInstance().initInternalSdk(cfg);
        // The delegate stays registered as a sync listener, so it hears each sign-in state change.
        SdkHolder.getSdk().setSyncListener((BinderSdkApi.SyncListener) getClientDelegate());

        Log.i(TAG, "initCoreSdk() ended");
    }

    static void ensureCoreSdkInitialized() {
        // Reads the domains and link config last recorded on ChatClientDelegateImpl.
        String domain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        String httpsDomain = ChatClientDelegateImpl.getInstance().getHttpsDomain();
        String wssDomain = ChatClientDelegateImpl.getInstance().getWssDomain();

        // With all three domains empty no server is known, so this throws IllegalStateException.
        // Otherwise the core SDK is initialized once, reusing the stored link config, and later
        // calls change nothing.
        if (TextUtils.isEmpty(domain) && TextUtils.isEmpty(httpsDomain) && TextUtils.isEmpty(wssDomain)) {
            throw new IllegalStateException("Please call setupDomain() first!");
        } else {
            if (!BinderSdkController.getInstance().isSdkInitialized()) {
                initCoreSdk(domain, httpsDomain, wssDomain, ChatClientDelegateImpl.getInstance().getLinkConfig());
            }
        }
    }

    /**
     * Returns true when live chat is denied and the callback has already received the error, and
     * false when the caller may go ahead. The checks run in order: no linked user gives
     * MEPNotLinkedError, then a current group without ACD enabled, or a user who is not a client,
     * gives MEPPermissionError.
     */
    static boolean checkLiveChatPermission(ApiCallback<Void> callback) {
        if (!isLinked()) {
            Log.w(TAG, "openLiveChat: not logged in!");
            if (null != callback) {
                callback.onError(MEPError.MEPNotLinkedError.getErrorCode(), MEPError.MEPNotLinkedError.getErrorMessage());
            }

            return true;
        } else if (!SessionManager.getInstance().getBinderStore().getCurrentGroup().isAcdEnabled()) {
            Log.w(TAG, "openLiveChat: admin disabled live chat capability!");
            if (null != callback) {
                callback.onError(MEPError.MEPPermissionError.getErrorCode(), MEPError.MEPPermissionError.getErrorMessage());
            }

            return true;
        } else if (!MyProfileInteractorImpl.getInstance().getSettings().isClient()) {
            Log.w(TAG, "openLiveChat: only client can start live chat!");
            if (null != callback) {
                callback.onError(MEPError.MEPPermissionError.getErrorCode(), MEPError.MEPPermissionError.getErrorMessage());
            }

            return true;
        } else {
            return false;
        }
    }
}

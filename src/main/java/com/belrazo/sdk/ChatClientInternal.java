/*
 * Sets up the SDK, links a user by access token or by org and user id, and unlinks them again.
 * Every public link overload passes its arguments to doLinkWithAccessToken or doLinkWithUniqueId.
 * Each of these first calls configure to build the server factory and internal SDK. If a session
 * is already connected, it unlinks and then calls itself again once that logout completes. On a
 * successful login, the audit listener is registered and the shared ChatClientDelegateImpl is
 * given its domain before being handed to the callback. Both unlink paths stop audit logging and
 * end any live meeting before the profile interactor runs, and they clean up only when it reports
 * success.
 */
package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.AuditLogEvent;
import com.belrazo.binder.service.AuditLogListener;
import com.belrazo.binder.service.AuditLogManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.lifecycle.AppLifecycleTracker;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.module.provider.host.impl.SdkUiCallback;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatConfigHelper;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.CameraUtils;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.MyProfileImpl;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class ChatClientInternal {
    private static final String logTag = ChatClientInternal.class.getSimpleName();

    /**
     * Runs only from the success callbacks of unlinkRemote and unlinkLocal, so a failed logout
     * leaves the controller's local state in place.
     */
    private static void cleanup() {
        Log.d(logTag, "cleanup() called");
        BinderSdkController.getInstance().cleanup(true);
    }

    private static void registerAuditListener() {
        // The user and org ids are read once, when the listener is registered, and are captured by
        // the listener. Every later event carries these values until another login registers a new
        // listener.
        final String userId = MyProfileInteractorImpl.getInstance().getSettings().getUniqueId();
        final String orgId = MyProfileInteractorImpl.getInstance().getSettings().getOrgId();
        // getClientDelegate returns null when isLinked() is false. If that is the case here, the
        // listener below drops every event.
        final ChatClientDelegateImpl delegate = (ChatClientDelegateImpl) ChatClientInternal.getClientDelegate();
        AuditLogManager.getInstance().setListener(new AuditLogListener() {
            @Override
            public void onLogEvent(AuditLogEvent logEvent) {
                // The delegate's listener is looked up on every event, so a listener set after
                // login still receives events, and events arriving while none is set are dropped
                // without notice.
                if (null == logEvent || null == delegate || null == delegate.getAuditEventListener()) {
                    return;
                }
                AuditEvent event = new AuditEvent(orgId,
                        userId,
                        logEvent.boardId,
                        logEvent.feedId,
                        logEvent.actionId,
                        logEvent.extraInfo);
                delegate.getAuditEventListener().onEvent(event);
            }
        });
        // Both unlink and localUnlink call unsubscribe as the counterpart of this call, before any
        // meeting is ended.
        AuditLogManager.getInstance().subscribe();
    }

    /**
     * isLinked reads its connection state from the SDK returned here.
     */
    private static BinderSdkApi getSession() {
        return SdkHolder.getSdk();
    }

    /**
     * Returns the shared ChatClientDelegateImpl only while the session is connected. Before any
     * link, or after an unlink has disconnected, callers get null.
     */
    public static ChatClientDelegate getClientDelegate() {
        if (isLinked()) {
            ChatClientDelegateImpl delegate = ChatClientDelegateImpl.getInstance();
            Log.d(logTag, "getChatClient() returned: " + delegate);
            return delegate;
        }
        Log.w(logTag, "getChatClient() returned: null");
        return null;
    }

    /**
     * Builds a new MyProfileImpl around the current OrgMember settings on every call, so two calls
     * return distinct wrappers. Returns null while not linked.
     */
    public static MyProfile getMyProfile() {
        if (isLinked()) {
            OrgMember obj = InteractorFactory.getInstance().makeMyProfileInteractor().getSettings();
            Log.d(logTag, "getMyProfile() returned: " + obj);
            return new MyProfileImpl(obj);
        }
        Log.w(logTag, "getMyProfile() returned: null");
        return null;
    }

    public static String getVersion() {
        final String version = "6.1.1";
        Log.i(logTag, "getVersion() returned: " + version);
        return version;
    }

    /**
     * The steps up to ForegroundTracker.create run in every process. A keep-alive process returns
     * before the lifecycle tracker is initialised and registered, so lifecycle tracking is set up
     * only in the other processes.
     */
    public static void initialize(Application application) {
        Log.i(logTag, "initialize() called with: application = {}", application);
        BinderSdkController.getInstance().setApplication(application);
        // The package name is stored as the camera's pending path, for example "com.example.app"
        // for an app with that package.
        CameraUtils.pendingPath = application.getPackageName();
        BinderSdkController.getInstance().setUiCallback(new SdkUiCallback());
        // the default map: its location service and page views
        new ChatConfigHelper().setMapType(ChatConfig.MapType.GOOGLE_MAP);
        FlagManager.getInstance().setContext(application);

        ForegroundTracker.create(application);
        if(AppUiUtils.isKeepAliveProcess(application)){
            Log.i(logTag, "MXClient, is remoteService");
            return;
        }

        AppLifecycleTracker.getInstance().init(application);
        AppLifecycleTracker.getInstance().register();
    }

    /**
     * Both link paths use this check to decide whether the current user must be unlinked before
     * the new login.
     */
    public static boolean isLinked() {
        return getSession().isConnected();
    }

    /**
     * Only a URL suffix is given here, so configure builds the server factory from the suffix and,
     * after login, the delegate gets setBaseDomain(urlSuffix). No certificate config is passed.
     */
    public static void linkWithAccessToken(String accessToken, String urlSuffix, ApiCallback<ChatClientDelegate> apiCallback) {
        doLinkWithAccessToken(accessToken, urlSuffix, null, null, null, apiCallback);
    }

    /**
     * uniqueURLSuffix goes to the login interactor, while urlSuffix picks the server factory and
     * the delegate's base domain.
     */
    public static void linkWithUniqueId(String orgId, String userId, String token,
                                        String uniqueURLSuffix,    String urlSuffix,
                                        ApiCallback<ChatClientDelegate> apiCallback) {
        doLinkWithUniqueId(orgId, userId, token, uniqueURLSuffix, urlSuffix, null, null, null, apiCallback);
    }

    /**
     * Unlike unlink, this ends in unlinkLocal, which does not call logoutWithNotification and does
     * not clear the last user id.
     */
    public static void localUnlink(final ApiCallback<Void> apiCallback) {
        Log.d(logTag, "localUnlink() called with: apiCallback = {}", apiCallback);
        AuditLogManager.getInstance().unsubscribe();
        if (LiveMeetManager.hasMeetSession()) {
            Log.i(logTag, "cleanup: meet session is not null and end it now.");
            // Both outcomes of ending the meeting continue to unlinkLocal, and the MeetError is
            // ignored, so a meeting that fails to end never blocks the unlink.
            LiveMeetManager.getInstance().endMeet(new com.belrazo.meetsdk.Callback<Void>() {
                @Override
                public void onFailed(MeetError error) {
                    unlinkLocal(apiCallback);
                }

                @Override
                public void onCompleted(Void object) {
                    unlinkLocal(apiCallback);
                }
            });
        } else {
            unlinkLocal(apiCallback);
        }
    }

    /**
     * Same as the three-argument overload with a null country.
     */
    public static void setLanguage(Context context, String lang) {
        // The locale is applied for every value of lang. Branding is initialised only when
        // StringUtils.isEmpty(lang) is false.
        Context localeContext = LocaleManager.setLocale(context, lang, null);
        if (!StringUtils.isEmpty(lang)) {
            BrandingManager.getInstance().initLocale(lang, localeContext);
        }
    }

    /**
     * Both link methods also call this to log out an existing session before retrying their login.
     * A meeting in progress is ended first, and unlinkRemote follows whether or not ending it
     * succeeds.
     */
    public static void unlink(final ApiCallback<Void> apiCallback) {
        Log.d(logTag, "unlink() called with: apiCallback = {}", apiCallback);
        AuditLogManager.getInstance().unsubscribe();
        if (LiveMeetManager.hasMeetSession()) {
            Log.i(logTag, "cleanup: meet session is not null and end it now.");
            LiveMeetManager.getInstance().endMeet(new com.belrazo.meetsdk.Callback<Void>() {
                @Override
                public void onFailed(MeetError error) {
                    unlinkRemote(apiCallback);
                }

                @Override
                public void onCompleted(Void object) {
                    unlinkRemote(apiCallback);
                }
            });
        } else {
            unlinkRemote(apiCallback);
        }
    }

    private static void unlinkRemote(final ApiCallback<Void> callback) {
        // On error, the raw code is logged, then replaced by its SDK error code, and the message
        // is rebuilt from that converted code. The interactor's own message reaches the caller
        // only through the log.
        InteractorFactory.getInstance().makeMyProfileInteractor().logoutWithNotification(new Callback<Void>() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(logTag, "unlink: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                // The code must be converted before the message, because the message is looked up
                // from the converted code.
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (null != callback) {
                    callback.onError(errCode, errMsg);
                }
            }

            //clear chat local cache data
            @Override
            public void onCompleted(Void v) {
                Log.i(logTag, "unlink: success");
                ChatClientInternal.cleanup();
                // Clearing the last user id happens only on this remote logout path. localUnlink
                // keeps it.
                BinderSdkController.clearLastUserId();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
         });
    }


    /**
     * Passing a null suffix makes configure build the factory from httpsURL and wssURL. After
     * login, the delegate gets setDomain(httpsURL, wssURL).
     */
    public static void linkWithAccessToken(String accessToken,
                                           String httpsURL, String wssURL,
                                           ApiCallback<ChatClientDelegate> apiCallback) {
        doLinkWithAccessToken(accessToken, null, httpsURL, wssURL, null, apiCallback);
    }

    /**
     * Same explicit-URL routing as the access-token overload. uniqueURLSuffix is still passed to
     * loginWithUniqueId.
     */
    public static void linkWithUniqueId(String orgId, String userId, String token,
                                        String uniqueURLSuffix,
                                        String httpsURL, String wssURL,
                                        ApiCallback<ChatClientDelegate> apiCallback) {
        doLinkWithUniqueId(orgId, userId, token, uniqueURLSuffix, null, httpsURL, wssURL, null, apiCallback);
    }

    private static void unlinkLocal(final ApiCallback<Void> callback) {
        // Asks the profile interactor for countPending and cleans up only when that succeeds.
        // Errors are converted to SDK codes in the same way as in unlinkRemote.
        InteractorFactory.getInstance().makeMyProfileInteractor().countPending(new Callback<Void>() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(logTag, "unlink: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (null != callback) {
                    callback.onError(errCode, errMsg);
                }
            }

            //clear chat local cache data
            @Override
            public void onCompleted(Void v) {
                Log.i(logTag, "unlink: success");
                ChatClientInternal.cleanup();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }


    /**
     * configure runs on every call, including the retry after unlinking, so a relink configures
     * the controller twice with the same arguments.
     */
    private static void doLinkWithAccessToken(final String accessToken,
                                              final String urlSuffix,
                                              final String httpsURL, final String wssURL,
                                              final LinkConfig config,
                                              final ApiCallback<ChatClientDelegate> apiCallback) {
        Log.d(logTag, "linkWithAccessToken() called");
        // configure runs before the isLinked check, so the new server factory and certificate
        // settings are already in place when the old session is unlinked.
        configure(urlSuffix, httpsURL, wssURL, config);
        if (isLinked()) {
            Log.i(logTag, "linkWithAccessToken(), but should logout current user.");
            unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    Log.i(logTag, "linkWithAccessToken(), logout current user done!");
                    // The retry goes back through this method with identical arguments. It
                    // therefore repeats configure and the isLinked check before setting the
                    // account key.
                    doLinkWithAccessToken(accessToken, urlSuffix, httpsURL, wssURL, config, apiCallback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(logTag, "linkWithAccessToken(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorMsg);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    if (null != apiCallback) {
                        apiCallback.onError(errorCode, errorMsg);
                    }
                }
            });
            return;
        }
        // The access token is handed to the login interactor as the account key. Success and
        // failure are reported only through apiCallback, which may be null.
        InteractorFactory.getInstance().makeLoginInteractor().setAccountKey(accessToken, new Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
                Log.i(logTag, "linkWithAccessToken: success");
                registerAuditListener();
                ChatClientDelegateImpl delegate = ChatClientDelegateImpl.getInstance();
                // This repeats configure's test. For example, urlSuffix "example.com" gives
                // setBaseDomain("example.com"), while a null or "" suffix gives
                // setDomain(httpsURL, wssURL).
                if (!StringUtils.isEmpty(urlSuffix)) {
                    delegate.setBaseDomain(urlSuffix);
                }else {
                    delegate.setDomain(httpsURL, wssURL);
                }
                if (apiCallback != null) {
                    apiCallback.onCompleted(delegate);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(logTag, "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (null != apiCallback) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * The only access-token overload that forwards a LinkConfig, so its certificate settings reach
     * initInternalSdk.
     */
    public static void linkWithAccessToken(String accessToken,
                                           String httpsURL, String wssURL,
                                           LinkConfig config,
                                           ApiCallback<ChatClientDelegate> apiCallback) {
        doLinkWithAccessToken(accessToken, null, httpsURL,  wssURL, config, apiCallback);
    }

    public static void linkWithUniqueId(String orgId, String userId, String token,
                                        String uniqueURLSuffix,
                                        String httpsURL, String wssURL,
                                        LinkConfig config,
                                        ApiCallback<ChatClientDelegate> apiCallback) {
        doLinkWithUniqueId(orgId, userId, token, uniqueURLSuffix, null, httpsURL,  wssURL, config, apiCallback);
    }

    /**
     * Combines suffix-based server selection with a LinkConfig for certificate settings.
     */
    public static void linkWithUniqueId(String orgId, String userId, String token,
                                        String uniqueURLSuffix, String urlSuffix,
                                        LinkConfig config,
                                        ApiCallback<ChatClientDelegate> apiCallback) {
        doLinkWithUniqueId(orgId, userId, token, uniqueURLSuffix, urlSuffix, null, null, config, apiCallback);
    }

    public static void setLanguage(Context context, String lang, String country) {
        // LocaleManager returns the Context used for branding. When lang is null or empty, only
        // the locale is set and branding is left unchanged.
        Context localeContext = LocaleManager.setLocale(context, lang, country);
        if (!StringUtils.isEmpty(lang)) {
            BrandingManager.getInstance().initLocale(lang, localeContext);
        }
    }

    private static void configure(String urlSuffix, String httpsURL, String wssURL, LinkConfig config) {
        // The factory is built in one of two ways: from the suffix alone, or from the two explicit
        // URLs when the suffix is null or empty.
        SDKBizServerFactory serviceFactory = null;
        // The choice of server factory depends on StringUtils.isEmpty(urlSuffix). The same test later picks
        // setBaseDomain or setDomain on the delegate, so configure and the login callbacks must
        // keep using the same test.
        if(!StringUtils.isEmpty(urlSuffix)){
            // set base URL suffix
            serviceFactory = new SDKBizServerFactory(urlSuffix);
        }else{
            serviceFactory = new SDKBizServerFactory(httpsURL,wssURL);
        }

        // The app folder, server factory and version event are set up in every process before the
        // keep-alive check.
        Context appContext = BinderSdkController.getAppContext();
        BinderSdkController.getInstance().initAppFolder(appContext);
        BinderSdkController.getInstance().setBizServerFactory(serviceFactory);
        BinderSdkController.getInstance().onEventReceived(new SDKVersionFactoryImpl());
        // In a keep-alive process, initializeWithApplication and initInternalSdk are skipped, so
        // any LinkConfig passed in is ignored there.
        if(AppUiUtils.isKeepAliveProcess(appContext)){
            return;
        }
        BinderSdkController.getInstance().initializeWithApplication();
        // Without a LinkConfig, initInternalSdk receives null. Otherwise, the public key,
        // organization and ignore-bad-cert flag are copied into a new BinderSdkCertConfig.
        BinderSdkCertConfig certConfig = null;
        if (config != null) {
            certConfig = new BinderSdkCertConfig();
            certConfig.sslPemstring = config.getCertPublicKey();
            certConfig.certOrgnization = config.getCertOrganization();
            certConfig.ignorBadCert = config.isIgnoreBadCert();
        }
        BinderSdkController.getInstance().initInternalSdk(certConfig);
    }

    /**
     * Follows the same sequence as doLinkWithAccessToken: configure, unlink and retry if already
     * connected, then log in, register the audit listener, set the delegate's domain and return
     * the delegate.
     */
    private static void doLinkWithUniqueId(final String orgId, final String userId,
                                           final String token,
                                           final String uniqueURLSuffix,
                                           final String urlSuffix,
                                           final String httpsURL,  final String wssURL,
                                           final LinkConfig config,
                                           final ApiCallback<ChatClientDelegate> apiCallback) {
        Log.d(logTag, "linkWithUniqueId() called");
        configure(urlSuffix, httpsURL, wssURL, config);
        if (isLinked()) {
            Log.i(logTag, "linkWithUniqueId(), but should logout current user.");
            unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void object) {
                    Log.i(logTag, "linkWithUniqueId(), logout current user done!");
                    doLinkWithUniqueId(orgId, userId, token, uniqueURLSuffix, urlSuffix, httpsURL, wssURL, config, apiCallback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(logTag, "linkWithUniqueId(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorMsg);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    if (null != apiCallback) {
                        apiCallback.onError(errorCode, errorMsg);
                    }
                }
            });
            return;
        }
        // The interactor takes userId, token, uniqueURLSuffix and orgId in that order, which
        // differs from this method's parameter order.
        InteractorFactory.getInstance().makeLoginInteractor().loginWithUniqueId(userId, token, uniqueURLSuffix, orgId,
                new Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
                Log.i(logTag, "linkWithUniqueId: success");
                registerAuditListener();
                ChatClientDelegateImpl delegate = ChatClientDelegateImpl.getInstance();
                // The delegate's domain is chosen by the same empty-suffix test used in configure,
                // keeping the delegate's domain consistent with the server factory built there.
                if (!StringUtils.isEmpty(urlSuffix)) {
                    delegate.setBaseDomain(urlSuffix);
                }else {
                    delegate.setDomain(httpsURL, wssURL);
                }
                if (apiCallback != null) {
                    apiCallback.onCompleted(delegate);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // The raw error is logged before being converted to an SDK code and message, so
                // the original interactor values are visible only in the log.
                Log.w(logTag, "linkWithUniqueId: onError() called with: errorCode = {}, errorMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (null != apiCallback) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        });
    }

}

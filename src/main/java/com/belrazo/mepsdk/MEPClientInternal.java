/*
 * Static entry points that wire the SDK into the host app and carry out account linking.
 * initialize() registers three local-broadcast receivers (invites, last-active time, and opening a
 * chat for a folder), installs the meet-details launcher and recurrence callback, and sets the
 * plan-limit dialog listener. None of these act before it runs. linkWithPhoneNumber and
 * linkWithEmail share one flow: if a different stored user is already linked, they unlink locally
 * and retry; otherwise they log in, store the domains and identifier in LastUserStore, and
 * subscribe to the user's org before completing. The remaining static fields hold app-supplied
 * listeners and the page action that MEPClientDelegate runs on reconnect.
 */
package com.belrazo.mepsdk;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.ObservableField;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.pagemenu.PageAction;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.util.LocalBoardUtils;
import com.belrazo.binder.meetconfig.AbstractTimeListener;
import com.belrazo.binder.meetconfig.MeetConfigManager;
import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.invitereceiver.InviteReceiver;
import com.belrazo.mepsdk.meet.edit.MeetDetailsFragment;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;
import org.parceler.Parcels;

public class MEPClientInternal {

    private static final String TAG = "MEPClientInternal";

    private static AppLinkListener appLinkListener;
    /**
     * Stamps the current wall-clock time as the last-active time whenever the update action
     * arrives. It receives nothing until registerReceivers has run.
     */
    private static BroadcastReceiver activeTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (IntentActions.updateLastActiveTimeAction.equals(action)) {
                saveLastActiveTimestamp(System.currentTimeMillis());
            }
        }
    };
    private static BroadcastReceiver openChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (IntentActions.openFolderAction.equals(action)) {
                // Each view object is converted to its model only when present, so the chat intent
                // may be built with a null binder or folder.
                BinderVO binderVO = (BinderVO) Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
                FileVO folderVO = (FileVO) Parcels.unwrap(intent.getParcelableExtra("BinderFolderVO"));
                Intent intent1 = OpenChat.ChatActivity.createIntentForBinder(context,
                        binderVO != null ? binderVO.toBinder() : null,
                        folderVO != null ? folderVO.toFolder() : null);
                // Set to true for every chat opened through this receiver.
                intent1.putExtra("remove_conversation_fragment", true);
                context.startActivity(intent1);
            }
        }
    };
    /**
     * Receives the raw sync error code when MEPClientDelegate detects a logout.
     */
    private static ErrorCodeListener errorCodeListener;
    /**
     * Page action that MEPClientDelegate runs when sync turns ONLINE. It is set through
     * setSdkContext and may be null.
     */
    private static PageAction sdkContext;
    private static QuickLinkOpenListener quickLinkOpenListener;
    private static SimpleListener simpleListener;
    private static UriListener uriListener;

    /**
     * Initialize client.
     */
    public static void initialize() {
        registerReceivers();
        // Opens the details fragment when the launcher gets an activity context.
        BinderSdkController.getInstance().setUiCallback(new NavigationHelper.Launcher() {
            @Override
            public void launch(Context context, Bundle args) {
                // Opening for a result needs an Activity, so application or service contexts are
                // ignored and nothing opens.
                if (!(context instanceof Activity)) {
                    return;
                }
                // The args bundle is forwarded unchanged, together with the fragment's class name
                // and its tag, under request code 133.
                ViewUtils.startActivityForResultWithTag((Activity) context, 133,
                        NavigationHelper.getActivityClass(8),
                        MeetDetailsFragment.class.getName(), args, MeetDetailsFragment.TAG);
            }
        });
        BinderSdkController.getInstance().setClientCallback(new app.recurrence.RecurrenceProviderHolder());
        registerUpgradeDialogs();
    }

    private static void registerReceivers() {
        InviteReceiver inviteReceiver = new InviteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentActions.invitePeopleAction);
        // All three receivers use the LocalBroadcastManager for MEPClient.application, so only
        // broadcasts sent through that same manager inside this process reach them.
        LocalBroadcastManager.getInstance(MEPClient.application).registerReceiver(inviteReceiver, filter);
        IntentFilter activeTimeFilter = new IntentFilter();
        activeTimeFilter.addAction(IntentActions.updateLastActiveTimeAction);
        LocalBroadcastManager.getInstance(MEPClient.application).registerReceiver(activeTimeReceiver, activeTimeFilter);
        IntentFilter openChatFilter = new IntentFilter();
        openChatFilter.addAction(IntentActions.openFolderAction);
        LocalBroadcastManager.getInstance(MEPClient.application).registerReceiver(openChatReceiver, openChatFilter);
    }

    private static void registerUpgradeDialogs() {
        MeetConfigManager.setTimeTickListener(new AbstractTimeListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // The tick value is passed as the format argument of the participant-limit
                // message.
                MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(),
                    BinderSdkController.getFormattedString(
                        R.string.to_invite_more_than_x_participants_upgrade_your_plan,
                        millisUntilFinished), null);
            }

            @Override
            public void onTimeUpdated(long newUntilTime) {
                // A PrettyTime anchored at the epoch phrases newUntilTime as a distance from time
                // zero. A duration in milliseconds therefore comes out as a readable length
                // instead of a calendar date.
                PrettyTime prettyTime = new PrettyTime(new Date(0L));
                String message = prettyTime.format(new Date(newUntilTime));
                MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(),
                    BinderSdkController.getFormattedString(
                        R.string.to_schedule_longer_than_upgrade_your_plan, message), null);
            }

            // The remaining callbacks are no-ops; only tick and time-updated events show a dialog.
            @Override
            public void onStart() {

            }

            @Override
            public void onNamedTimeUpdated(String name, long newUntilTime) {

            }

            @Override
            public void onTickEnd(long remainUntilTime) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onNamedTick(String name, long millisUntilFinished) {
            }

            @Override
            public void onNamedTickEnd(String name, long remainUntilTime) {
            }

            @Override
            public void onRangeTick(String name, long remainUntilTime, long remainUntilTime1) {

            }
        });
    }

    public static void clearSession() {
        // Delegates to ensureCoreSdkInitialized and does nothing else.
        MEPClient.ensureCoreSdkInitialized();
    }

    public static void loginWithToken(String token, ApiCallback<Void> callback) {
        // The callback is passed straight through, so its results come from
        // MEPClient.linkWithAccessToken.
        MEPClient.linkWithAccessToken(token, callback);
    }

    private static void openBinderById(String boardId, ApiCallback<Void> callback) {
        // Completion is reported as soon as openChat returns, with 0L and null as its remaining
        // arguments. The callback does not wait for the chat screen itself.
        MEPClient.openChat(boardId, 0L, null);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public static Fragment createChatFragment(UserBinder contact, ActionListener actionListener) {
        return MeetDetailsFragment.newInstance(contact, actionListener, true);
    }

    public static void registerUmNotification(String deviceToken, String platform,
                                              String pushToken) {
        // A null or empty device token stops before any SDK call, and the caller gets no signal
        // beyond the error log.
        if (TextUtils.isEmpty(deviceToken)) {
            Log.e(TAG, "registerUmNotification: no device token!");
            return;
        }
        Log.i(TAG, "registerUmNotification: clickAction={}", pushToken);
        // login receives the device token, the fixed platform label UMENG, the push token and the
        // app package name.
        SdkHolder.getSdk().login(deviceToken, "UMENG", pushToken, BinderSdkController.getAppPackageName());
    }

    public static boolean isDomainMismatch(String baseDomain, String httpsDomain,
                                           String wssDomain) {
        // The base domain is compared only when it is non-empty, and the https and wss pair only
        // when both are non-empty. A mismatch in any compared value gives true. For example, an
        // empty base, equal https and a different wss give true, while three empty arguments give
        // false.
        boolean result = false;
        if (!TextUtils.isEmpty(baseDomain)) {
            String domain = ChatClientDelegateImpl.getInstance().getBaseDomain();
            result = !TextUtils.equals(baseDomain, domain);
        }
        if (!TextUtils.isEmpty(httpsDomain) && !TextUtils.isEmpty(wssDomain)) {
            String httpsDomain2 = ChatClientDelegateImpl.getInstance().getHttpsDomain();
            String wssDomain2 = ChatClientDelegateImpl.getInstance().getWssDomain();
            if (!TextUtils.equals(httpsDomain, httpsDomain2)
                    || !TextUtils.equals(wssDomain, wssDomain2)) {
                result = true;
            }
        }
        return result;
    }

    /** Create android notification channel. */
    public static void createNotificationChannel(Context context, String channelId,
                                                  String name) {
        // NotificationChannel exists only from API 26, so on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i(TAG, "createNotificationChannel: channelId={}, name={}", channelId, name);
            NotificationChannel channel = new NotificationChannel(channelId, name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(null);
            NotificationManager manager =
                    context.getSystemService(NotificationManager.class);
            // Under Android's NotificationManager rules, creating a channel with an id that
            // already exists does not reset that channel's importance.
            manager.createNotificationChannel(channel);
        }
    }

    public static void linkWithPhoneNumber(String phoneNumber, String password, String countryCode,
                                            boolean isProfile, ApiCallback<Void> callback) {
        Log.i(TAG, "linkWithPhoneNumber() called");
        MEPClient.ensureCoreSdkInitialized();
        // Phone number of the last user linked this way. It is compared below to decide whether
        // the current session belongs to someone else.
        String lastPhoneNumber =
                LastUserStore.getPhoneNumber(BinderSdkController.getAppContext());
        boolean ini = MEPClient.isLinked();
        if (ini) {
            // Only a non-empty stored number that differs counts as a new user. With nothing
            // stored, the current link is kept and success is reported.
            boolean isNew = !TextUtils.isEmpty(lastPhoneNumber) && !TextUtils.equals(lastPhoneNumber, phoneNumber);
            if (isNew) {
                // After the local unlink and clearing of LastUserStore, the recursive call takes
                // the login branch only if isLinked() is then false.
                MEPClient.localUnlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        LastUserStore.clearLastUser(BinderSdkController.getAppContext());
                        linkWithPhoneNumber(phoneNumber, password, countryCode, isProfile,
                                callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                });
            } else if (callback != null) {
                // Already linked as the same user, so this completes without contacting the
                // server.
                callback.onCompleted(null);
            }
        } else {
            // Passing null for the email makes this a phone login; countryCode and isProfile go to
            // the interactor unchanged.
            InteractorFactory.getInstance().makeLoginInteractor().updateAccountSettings(null, phoneNumber,
                password, countryCode, isProfile, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        BrandingManager.getInstance().resetWording();
                        Log.i(TAG, "linkWithPhoneNumber: success");
                        // Domains are read from the chat client only after login succeeds, then
                        // stored along with the number. The next link call can then tell whether
                        // the same user is returning.
                        LastUserStore.saveDomains(BinderSdkController.getAppContext(),
                                ChatClientDelegateImpl.getInstance().getBaseDomain(),
                                ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                                ChatClientDelegateImpl.getInstance().getWssDomain());
                        LastUserStore.savePhoneNumber(BinderSdkController.getAppContext(),
                                phoneNumber);
                        // The caller hears of success only through subscribe, after the org
                        // subscription settles.
                        subscribe(callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.w(TAG,
                                "linkWithPhoneNumber: onError() called with: errorCode = {}, errorMsg = {}",
                                errorCode, errorMsg);
                        if (callback != null) {
                            // Login errors reach the caller with the interactor's code, not mapped
                            // through mapErrorCode.
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
        }
    }

    public static UriListener getUriListener() {
        return uriListener;
    }

    public static void setUriListener(UriListener listener) {
        uriListener = listener;
    }

    public static void setQuickLinkOpenListener(QuickLinkOpenListener listener) {
        quickLinkOpenListener = listener;
    }

    public static void setAppLinkListener(AppLinkListener listener) {
        appLinkListener = listener;
    }

    public static SimpleListener getSimpleListener() {
        return simpleListener;
    }

    public static void setSimpleListener(SimpleListener listener) {
        simpleListener = listener;
    }

    private static void subscribe(final ApiCallback<Void> callback) {
        final BinderService impl = MyProfileInteractorImpl.getInstance();
        String orgId = impl.getOrgId();
        // "orgId" is invalid, when don't need subscribe and return success directly.
        if (!TextUtils.isEmpty(orgId)) {
            // Created for the current org; its listener decides when the caller hears back.
            final GroupEntity group =
                    new GroupEntity(SdkHolder.getSdk(), MyProfileInteractorImpl.getInstance().getOrgId());
            group.addListener(new GroupEntity.GroupListener() {
                @Override
                public void onGroupUpdated() {
                }

                @Override
                public void onGroupSubscribed() {
                    // cleanup runs before the caller is notified, in both the subscribed and the
                    // error path.
                    group.cleanup();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A subscription failure is logged and still reported as success, so linking
                    // does not fail at this step.
                    Log.i(TAG, "subscribe: errorCode={}, message={}", errorCode, errorMsg);
                    group.cleanup();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public static ErrorCodeListener getErrorCodeListener() {
        return errorCodeListener;
    }

    public static void setErrorCodeListener(ErrorCodeListener errorCodeListener) {
        MEPClientInternal.errorCodeListener = errorCodeListener;
    }

    static void saveLastActiveTimestamp(long timestamp) {
        // Stored as a long under last_active_timestamp. Logout writes 0, which is also the default
        // read back.
        PreferenceUtils.putValue(MEPClient.application, "last_active_timestamp",
            timestamp);
    }

    public static ObservableField<Boolean> getDownloadEnabled() {
        // Returns the shared ObservableField, so callers observe or set the same flag the rest of
        // the SDK reads. The other ObservableField getters below work the same way.
        return FeatureConfig.downloadEnabled;
    }

    public static ObservableField<Boolean> getPresenceEnabled() {
        return FeatureConfig.presenceEnabled;
    }

    static long getLastActiveTimestamp() {
        // The cast holds because saveLastActiveTimestamp stores a long under this key, and 0L is
        // returned when nothing is stored.
        return (Long) PreferenceUtils.getValue(MEPClient.application,
            "last_active_timestamp", 0L);
    }

    public static PageAction getSdkContext() {
        return sdkContext;
    }

    public static void setSdkContext(PageAction sdkAction) {
        sdkContext = sdkAction;
    }

    public static QuickLinkOpenListener getQuickLinkOpenListener() {
        return quickLinkOpenListener;
    }

    public static ObservableField<Boolean> getShowOOOOnly() {
        return MeetFeatures.showOOOOnly;
    }

    public static AppLinkListener getAppLinkListener() {
        return appLinkListener;
    }

    public static ObservableField<Boolean> getUserPresenceEnabled() {
        return MeetFeatures.userPresenceEnabled;
    }

    /**
     * Same flow as linkWithPhoneNumber, keyed on the stored email; countryCode is passed to login
     * unchanged.
     */
    public static void linkWithEmail(String email, String password, String countryCode,
                                      boolean isProfile, ApiCallback<Void> callback) {
        Log.i(TAG, "linkWithEmail() called");
        MEPClient.ensureCoreSdkInitialized();
        String lastEmail = LastUserStore.getEmail(BinderSdkController.getAppContext());
        boolean ini = MEPClient.isLinked();
        if (ini) {
            // Same rule as the phone path: a different, non-empty stored email forces a local
            // unlink and a retry.
            boolean isNew = !TextUtils.isEmpty(lastEmail) && !TextUtils.equals(lastEmail, email);
            if (isNew) {
                MEPClient.localUnlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        LastUserStore.clearLastUser(BinderSdkController.getAppContext());
                        linkWithEmail(email, password, countryCode, isProfile, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                });
            } else if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            // Passing null for the phone number makes this an email login.
            InteractorFactory.getInstance().makeLoginInteractor().updateAccountSettings(email, null,
                password, countryCode, isProfile, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        BrandingManager.getInstance().resetWording();
                        Log.i(TAG, "linkWithEmail: success");
                        LastUserStore.saveDomains(BinderSdkController.getAppContext(),
                                ChatClientDelegateImpl.getInstance().getBaseDomain(),
                                ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                                ChatClientDelegateImpl.getInstance().getWssDomain());
                        LastUserStore.saveEmail(BinderSdkController.getAppContext(), email);
                        // As on the phone path, success reaches the caller only after the org
                        // subscription settles.
                        subscribe(callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.w(TAG,
                                "linkWithEmail: onError() called with: errorCode = {}, errorMsg = {}",
                                errorCode, errorMsg);
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
        }
    }

    public static void openLiveChat(BinderItem item, ApiCallback<Void> callback) {
        // A null item fails right away with MEPObjectNotFoundError (105) and the message invalid
        // channel.
        if (null == item) {
            String error = "invalid channel";
            Log.w(TAG, "openLiveChat: {}", error);
            if (callback != null) {
                callback.onError(MEPError.MEPObjectNotFoundError.getErrorCode(), error);
            }
            return;
        }
        // When checkLiveChatPermission returns true, the method stops here without opening
        // anything.
        if (MEPClient.checkLiveChatPermission(callback)) {
            return;
        }
        // An item without a binder id first gets a new board created from its name and sequence,
        // and that board is then opened. Otherwise the existing binder id is opened directly.
        if (item == null || TextUtils.isEmpty(item.getBinder())) {
            LocalBoardUtils.createAcdBoard(new Callback<String>() {
                @Override
                public void onCompleted(String boardId) {
                    openBinderById(boardId, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "errorCode=" + errorCode + ", message=" + errorMsg);
                    if (callback != null) {
                        // The server code is converted to an SDK code, then mapped to a MEPError
                        // code. For example, an SDK code of 5 becomes 104, which is
                        // MEPNetworkError.
                        callback.onError(
                                mapErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)),
                                errorMsg);
                    }
                }
            }, item.getName(), item.getSequence());
        } else {
            String ChannelId = item.getBinder();
            openBinderById(ChannelId, callback);
        }
    }

    /**
     * Turns SDK error codes into MEPError codes, with several inputs sharing one output. Anything
     * not listed, including 0 and negative values, becomes 108 (MEPUnknownError). For example, 7
     * and 9 both give 105 (MEPObjectNotFoundError), and 11 gives 106 (MEPMeetEndedError).
     */
    public static int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 1:
                return 103;
            case 2:
            case 5:
                return 104;
            case 3:
            case 4:
            case 8:
            case 10:
                return 107;
            case 6:
                return 102;
            case 7:
            case 9:
                return 105;
            case 11:
                return 106;
            default:
                return 108;
        }
    }

    public interface ErrorCodeListener {
        void onError3(int errorCode);
    }

    public interface SimpleListener {
        void onTriggered();
    }

    public interface UriListener {
        void onUri(Uri uri);
    }

    public interface AppLinkListener {
        void onAppLink(Uri uri);
    }

    public interface QuickLinkOpenListener {
        void onOpen(String targetType, Folder3 binderFolder,
                    QuickLinkData quickLinkData, Fragment fragment);
    }
}

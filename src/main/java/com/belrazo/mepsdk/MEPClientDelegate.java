/*
 * Keeps the callbacks the chat screens ask for and reacts to sync-state changes and event-bus
 * events. onSyncStateChanged compares each new state with the previous one held in
 * connectionState. A drop to NONE after a live session is treated as a logout: the stored register
 * URI is cleared, the logout and error-code listeners are notified, and the last-active timestamp
 * is reset. A move into ONLINE instead runs the page action held by MEPClientInternal and sends
 * the device time zone. The getters return stored listeners and log each lookup, and the two
 * @Subscribe methods run only while the instance is registered on an Otto bus.
 */
package com.belrazo.mepsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.pagemenu.PageAction;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.util.MiscUtils;
import com.belrazo.mepsdk.util.TimeZoneUtils;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.TimeZone;

public class MEPClientDelegate implements ClientDelegate, BinderSdkApi.SyncListener {

    private static final String TAG = "MEPClientDelegate";

    private ActionListener<String> addChatMemberListener;
    private ActionListener<MEPChat> callButtonListener;
    private DoneCallback upgradeRequestListener;
    private ChatUserCallback chatCreator;
    private ChatContextCallback chatOpenListener;
    private ActionListener<Void> closeButtonListener;
    private EventListener<Void> subscribeListener;
    private ActionListener<Meet> viewMeetListener;
    private ActionListener<Meet> editMeetListener;
    private ActionListener<Meet> joinMeetListener;
    private EventListener<Context> meetLinkDetectedListener;
    private ActionListener<Void> newChatButtonListener;
    private ActionListener<Void> logoutButtonListener;
    private ActionListener<ChatMember> removeChatMemberListener;
    private ChatTimeCallback resendInvitationListener;
    private FinishCallback userLoggedOutListener;
    /**
     * Holds the previous sync state and is null until the first onSyncStateChanged call. Because
     * the logout check needs a non-null, non-NONE prior state, an initial NONE report is not
     * treated as a logout.
     */
    private BinderSdkApi.SyncState connectionState;

    /**
     * Receives the unread count through its onErrorCode method when the receiver built in the
     * constructor handles an update intent.
     */
    private ErrorCodeCallback unreadCountListener;

    MEPClientDelegate() {
        // The receiver is created here but never registered.
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.belrazo.ACTION_UNREAD_COUNT_UPDATED".equals(action)) {
                    if (unreadCountListener != null) {
                        // A missing extra yields 0, so the listener is told zero unread rather
                        // than being skipped.
                        int unreadCount =
                            intent.getIntExtra("com.belrazo.EXTRA_UNREAD_COUNT", 0);
                        unreadCountListener.onErrorCode(unreadCount);
                    }
                }
            }
        };
    }

    /** bellow are functions implementation for SyncListener */
    @Override
    public void onSyncStateChanged(BinderSdkApi.SyncState state, int errorCode) {
        // Read once up front, so the online branch uses whatever page action MEPClientInternal
        // holds at this moment, which may be null.
        final PageAction pageAction = MEPClientInternal.getSdkContext();
        // Listen User Logout Event.
        if (state == BinderSdkApi.SyncState.NONE && connectionState != null
                && connectionState != BinderSdkApi.SyncState.NONE) {
            /* Unregister URI after log out. */
            PreferenceUtils.removeValue(BinderSdkController.getAppContext(),
                    "register_uri");
            // Called after the register URI preference is removed, so the listener already sees it
            // cleared.
            if (userLoggedOutListener != null) {
                userLoggedOutListener.onFinished();
            }
            // The raw errorCode from the sync layer is passed on unmapped.
            if (MEPClientInternal.getErrorCodeListener() != null) {
                MEPClientInternal.getErrorCodeListener().onError3(errorCode);
            }

            // Writing 0 matches the default returned by getLastActiveTimestamp, so after logout
            // the timestamp reads the same as never set.
            MEPClientInternal.saveLastActiveTimestamp(0L);
        } else if (connectionState != BinderSdkApi.SyncState.ONLINE
                && state == BinderSdkApi.SyncState.ONLINE) {
            // Reached only on a transition into ONLINE from any other state, including null. For
            // example, NONE to ONLINE runs this branch, while a repeated ONLINE report does not.
            if (pageAction != null) {
                pageAction.execute();
            }
            String timeZone = TimeZone.getDefault().getID();
            // The platform zone ID is normalized first, and an empty result means no update is
            // sent.
            timeZone = TimeZoneUtils.findCanonicalZoneId(timeZone);
            if (!TextUtils.isEmpty(timeZone)) {
                // The null callback means the outcome of this update is not observed here.
                MyProfileInteractorImpl.getInstance().leaveBinder(timeZone, null);
            }
        }
        // Updated last on every call, so both checks above compare against the previous state. For
        // example, ONLINE to NONE runs the logout branch, and a following NONE to NONE does
        // nothing.
        connectionState = state;
    }

    @Override
    public void onClientReady(FinishCallback listener) {
        Log.i(TAG, "setOnUserLoggedOutListener: listener={}", listener);
        // The given callback becomes the logout listener fired from onSyncStateChanged. A later
        // call replaces it, and null turns the notification off.
        this.userLoggedOutListener = listener;
    }

    public void setOnMeetLinkDetectedListener(EventListener<Context> listener) {
        Log.i(TAG, "setOnMeetLinkDetectedListener: listener={}", listener);
        this.meetLinkDetectedListener = listener;
    }

    /**
     * Returns the stored listener, which may be null, so callers check it before invoking. The
     * same holds for every getter below.
     */
    public ActionListener<String> getAddChatMemberListener() {
        Log.d(TAG, "getAddChatMemberListener: listener={}", addChatMemberListener);
        return addChatMemberListener;
    }

    public ActionListener<MEPChat> getCallButtonListener() {
        Log.d(TAG, "getCallButtonListener: listener={}", callButtonListener);
        return callButtonListener;
    }

    /**
     * Unlike the other getters, this one does not log.
     */
    public ChatUserCallback getChatCreator() {
        return chatCreator;
    }

    public ChatContextCallback getChatOpenListener() {
        Log.d(TAG, "getChatOpenListener: listener={}", chatOpenListener);
        return chatOpenListener;
    }

    public ActionListener<Void> getCloseButtonListener() {
        Log.d(TAG, "getCloseButtonListener: listener={}", closeButtonListener);
        return closeButtonListener;
    }

    public ActionListener<Meet> getEditMeetListener() {
        Log.d(TAG, "getEditMeetListener: listener={}", editMeetListener);
        return editMeetListener;
    }

    public ActionListener<Meet> getJoinMeetListener() {
        Log.d(TAG, "getJoinMeetListener: listener={}", joinMeetListener);
        return joinMeetListener;
    }

    /**
     * Returns the listener stored by setOnMeetLinkDetectedListener.
     */
    public EventListener<Context> getMeetLinkDetectedListener() {
        Log.d(TAG, "getMeetLinkDetectedListener: listener={}", meetLinkDetectedListener);
        return meetLinkDetectedListener;
    }

    public ActionListener<Void> getNewChatButtonListener() {
        Log.d(TAG, "getNewChatButtonListener: listener={}", newChatButtonListener);
        return newChatButtonListener;
    }

    public ActionListener<Void> getOnLogoutButtonListener() {
        Log.d(TAG, "getOnLogoutButtonListener: listener={}", logoutButtonListener);
        return logoutButtonListener;
    }

    public ActionListener<ChatMember> getRemoveChatMemberListener() {
        Log.d(TAG, "getRemoveChatMemberListener: listener={}", removeChatMemberListener);
        return removeChatMemberListener;
    }

    public ChatTimeCallback getResendInvitationListener() {
        Log.i(TAG, "getResendInvitationListener: listener={}", resendInvitationListener);
        return resendInvitationListener;
    }

    public DoneCallback getUpgradeRequestListener() {
        Log.d(TAG, "getUpgradeRequestListener: listener={}", upgradeRequestListener);
        return upgradeRequestListener;
    }

    public ActionListener<Meet> getViewMeetListener() {
        Log.d(TAG, "getViewMeetListener: listener={}", viewMeetListener);
        return viewMeetListener;
    }

    @Subscribe
    public void onLogoutEvent(PayloadHolder holder) {
        final int eventId = holder.getId();
        // Other event ids reaching this handler are ignored. For 170,
        // MiscUtils.finishOtherActivities is called with null as its argument.
        if (eventId == 170) {
            MiscUtils.finishOtherActivities(null);
        }
    }

    @Subscribe
    public void onSubscribeEvent(final MeetEventBus.MeetObjectEvent event) {
        // Only code 257 is acted on, and the listener receives null because it is typed Void.
        if (event.getCode() == 257) {
            if (subscribeListener != null) {
                subscribeListener.onEvent(null);
            }
        }
    }
}

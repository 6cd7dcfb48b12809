/*
 * Receives call events from the chat client and from the current CallSession and re-posts them on
 * EventBus. An incoming call either opens the incoming-call screen directly or becomes a CallEvent
 * of type INCOMING. An update becomes an UPDATE CallEvent plus a missed-call check, and a session
 * change becomes a CallSessionEvent. The manager also holds the live CallSession, stored after a
 * call is accepted and cleared when a session ends, along with the call currently ringing. A
 * session's events reach this listener only after setCallSession has run for it.
 */
package com.belrazo.binder.ui.call.uc;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

public class CallManager implements CallSession.EventListener, ChatClientUCCallEx.CallEventListener {
    private final static String TAG = "e";
    /**
     * Created when the class loads, so it binds to the looper of whichever thread first touches
     * CallManager; missed-call checks run on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static CallManager instance;
    private CallSession callSession;
    /**
     * Written by the ringing screen in its onCreate and set back to null in its onDestroy.
     */
    private volatile Call lastRingCall;

    private CallManager() {

    }

    /**
     * Checks once without the lock and again inside it, so only early callers pay for
     * synchronization and a single instance is made.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }

        return instance;
    }

    public void setLastRingCall(Call call) {
        Log.i(TAG, "setLastRingCall: call={}", call);
        this.lastRingCall = call;
    }

    public Call getLastRingCall() {
        return this.lastRingCall;
    }

    public void onCallsReceived(List<Call> items) {
        if (items != null && !items.isEmpty()) {
            Iterator<Call> iterator = items.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    Call call = iterator.next();
                    // The notification level is read again for each call. Level 0 opens the
                    // incoming-call screen at once; any other level hands the call to EventBus
                    // subscribers.
                    int codeLocation = MyProfileInteractorImpl.getInstance().getSettings().getSessionNotificationLevel();
                    Log.i(TAG, "onCallsReceived: meetNotificationLevel={}", codeLocation);
                    if (codeLocation == 0) {
                        NavigationHelper.navigateToIncomingCall(BinderSdkController.getAppContext(), call, null);
                    } else {
                        // With no CallEvent subscriber registered, the event is posted sticky, so
                        // a subscriber that registers later still gets it. Sticky events are kept
                        // per class, so two calls arriving in that case leave only the second one.
                        boolean isAppOpened = EventBus.getDefault().hasSubscriberForEvent(CallManager.CallEvent.class);
                        Log.i(TAG, "onCallsReceived: isAppOpened={}", isAppOpened);
                        CallEvent event = new CallEvent(call, CallEventType.INCOMING);
                        if (isAppOpened) {
                            EventBus.getDefault().post(event);
                        } else {
                            EventBus.getDefault().postSticky(event);
                        }
                    }
                }

                // Reached once every call has been handled; a null or empty list does nothing.
                return;
            }
        }
    }

    public void onCallsUpdated(List<Call> items) {
        if (items != null && !items.isEmpty()) {
            Iterator<Call> iterator = items.iterator();

            while (iterator.hasNext()) {
                Call call = iterator.next();
                // Each updated call is posted as an UPDATE event before its missed-call check, and
                // that check itself runs later on the handler's thread.
                CallEvent event = new CallEvent(call, CallEventType.UPDATE);
                EventBus.getDefault().post(event);
                this.notifyMissedCall(call);
            }
        }

    }

    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    /**
     * Subscribers are told first. Then the stored session, not necessarily the argument, drops
     * this listener and is cleared, so getCallSession returns null afterwards.
     */
    public void onCallSessionEnded(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.ENDED);
        EventBus.getDefault().post(event);
        if (this.callSession != null) {
            this.callSession.setEventListener(null);
            this.callSession = null;
        }

    }

    public void onCallSessionReconnecting(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECTING);
        EventBus.getDefault().post(event);
    }

    public void onCallSessionReconnected(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECTED);
        EventBus.getDefault().post(event);
    }

    public void onCallSessionReconnectFailed(CallSession callSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.RECONNECT_FAILED);
        EventBus.getDefault().post(event);
    }

    /**
     * Only incoming calls that ended as DECLINED, NO_ANSWER or CANCELED produce a local broadcast,
     * carrying the missed-call text under "content_text".
     */
    private void notifyMissedCall(final Call call) {
        handler.post(new Runnable() {
            public void run() {
                if (null != call && call.isIncoming()) {
                    CallState status = call.getState();
                    switch (status) {
                        case DECLINED:
                        case NO_ANSWER:
                        case CANCELED:
                            String callerName = call.getPeerName();
                            String text;
                            // An empty peer name falls back to the localized Unknown in the same
                            // message format.
                            if (!TextUtils.isEmpty(callerName)) {
                                text = BinderSdkController.getFormattedString(R.string.Missed_call_from, new Object[]{callerName});
                            } else {
                                text = BinderSdkController.getFormattedString(R.string.Missed_call_from, new Object[]{BinderSdkController.getLocalizedString(R.string.Unknown)});
                            }

                            if (!TextUtils.isEmpty(text)) {
                                Intent intent = new Intent(IntentActions.missCallAction);
                                intent.putExtra("content_text", text);
                                LocalBroadcastManager.getInstance(BinderSdkController.getAppContext()).sendBroadcast(intent);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        });
    }

    public void onCallStateChanged(CallState state) {
    }

    public CallSession getCallSession() {
        return this.callSession;
    }

    /**
     * Registers this manager as the session's listener; passing null only clears the stored
     * session.
     */
    public void setCallSession(CallSession session) {
        this.callSession = session;
        if (session != null) {
            session.setEventListener(this);
        }

    }

    /**
     * Carries the type of a session change to EventBus subscribers.
     */
    public static class CallSessionEvent {
        CallSessionEventType type;

        public CallSessionEvent(CallSession callSession, CallSessionEventType type) {
            this.type = type;
        }

        public CallSessionEventType getType() {
            return this.type;
        }
    }

    public static enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED;

        private CallSessionEventType() {
        }
    }

    /**
     * An inner, non-static class, so each event holds a reference to the CallManager that built
     * it; it carries the call and whether it is new or updated.
     */
    public class CallEvent {
        private CallEventType type;
        private Call call;

        public CallEvent(Call call, CallEventType type) {
            this.call = call;
            this.type = type;
        }

        public Call getCall() {
            return this.call;
        }

        public CallEventType getType() {
            return this.type;
        }
    }

    public static enum CallEventType {
        INCOMING,
        UPDATE;

        private CallEventType() {
        }
    }
}

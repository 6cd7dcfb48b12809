/*
 * Holds the one current CallSession in a lazily created singleton and registers itself as that
 * session's listener. Call state changes and meet starts become CallEvent objects posted on the
 * default EventBus. A session end detaches the listener and clears the held session, and the
 * reconnect and error callbacks do nothing. Events flow only after setSession has registered a
 * session.
 */
package com.belrazo.binder.ui.call.session;

import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.EventBus;

public class CallSessionHolder implements CallSession.EventListener {

    /**
     * Event posted on EventBus. type names the callback that produced it; data carries the new
     * CallState for CALL_STATE_CHANGED and stays null for MEET_STARTED.
     */
    public static class CallEvent {
        private EventType type;
        private Object data;

        public CallEvent(CallSession session, EventType type) {
            this.type = type;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public EventType getType() {
            return type;
        }

        public Object getData() {
            return data;
        }
    }

    public enum EventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED
    }

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CallSessionHolder instance = null;
    private CallSession callSession;

    private CallSessionHolder() {

    }

    /**
     * Detaches the listener before dropping the reference so the ended session no longer calls
     * back into this holder.
     */
    private void clearSession() {
        if (callSession != null) {
            callSession.setEventListener(null);
            callSession = null;
        }
    }

    public static CallSessionHolder getInstance() {
        if (instance == null) {
            synchronized (CallSessionHolder.class) {
                if (instance == null) {
                    instance = new CallSessionHolder();
                }
            }
        }
        return instance;
    }

    public CallSession getSession() {
        return this.callSession;
    }

    @Override
    public void onCallSessionEnded(CallSession callSession) {
        // Afterwards getSession returns null, which CallFragment.onCreate treats as having no meet
        // or peer.
        clearSession();
    }

    @Override
    public void onCallSessionReconnecting(CallSession callSession) {
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession callSession) {
    }

    @Override
    public void onCallSessionReconnected(CallSession callSession) {
    }

    public void onErrorCode(int i) {
    }

    @Override
    public void onCallStateChanged(CallState callState) {
        CallEvent event = new CallEvent(callSession, EventType.CALL_STATE_CHANGED);
        // The new state travels as the event's data for subscribers to read back.
        event.setData(callState);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        CallEvent event = new CallEvent(callSession, EventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    /**
     * A previous session's listener is cleared here, so replacing a session leaves this holder
     * attached only to the new one.
     */
    public void setSession(CallSession session) {
        if (this.callSession != null && this.callSession != session) {
            this.callSession.setEventListener(null);
        }
        this.callSession = session;
        if (session != null) {
            session.setEventListener(this);
        }
    }
}

/*
 * Drives the screen for a one-to-one call on top of the shared meet fragment. onCreate takes the
 * call from the arguments, or from the session held by CallManager, and builds a MeetPresenterImpl
 * on that session. onViewCreated chooses the call layout or the meet layout. updateCallState turns
 * each CallState into status text, ringback and a timed finish. While the call is connected,
 * onResume and onCallConnected keep queuing message 1004 on the inherited handler to refresh the
 * elapsed time. The handler, controller, connectedTime and text views are inherited, and the
 * update paths check them for null before use.
 */
package com.belrazo.binder.ui.call.uc;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallClientType;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

public class CallFragment extends AbsMeetFragment implements KeypadView.KeypadListener {
    private static final String TAG8 = CallFragment.class.getSimpleName();
    private Call call;

    public CallFragment() {
    }

    /**
     * Reads the Call stored under "call_item" in the fragment arguments, the same key string that
     * IncomingCallActivity.createIntent uses for its extra; returns null when there are no
     * arguments.
     */
    private Call shouldShowRecordingBanner() {
        return super.getArguments() == null ? null : (Call) super.getArguments().getParcelable("call_item");
    }

    /**
     * Returns the "call_peer_number" argument, or null when the fragment has no arguments.
     */
    private String updateAudioNotJoinedIcon() {
        return super.getArguments() == null ? null : super.getArguments().getString("call_peer_number");
    }

    /**
     * True when the call is unknown or outgoing and false for an incoming call, so the ringing,
     * no-answer, canceled and busy texts and the ringback appear only on the calling side.
     */
    private boolean toggleChat() {
        return this.call == null || this.call.isOutgoing();
    }

    /**
     * Closes the host activity when the meet ends, unless LiveMeetManager still reports a call in
     * progress.
     */
    public void onMeetEnded() {
        if (!LiveMeetManager.getInstance().isInCall()) {
            super.finishActivity();
        }

    }

    /**
     * Refreshes the duration label. With connectedTime set and the call CONNECTED, it shows whole
     * seconds since connect and hides the status text; for example, 75000 ms elapsed gives 75 s,
     * shown as 01:15. In any other state it shows the status text instead.
     */
    protected void onCallConnected() {
        if (this.call == null) {
            Log.w(TAG8, "updateCallDuration: no call object");
        } else {
            if (this.connectedTime > 0L && this.call.getState() == CallState.CONNECTED) {
                if (this.durationText != null) {
                    this.durationText.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - this.connectedTime) / 1000L));
                    this.durationText.setVisibility(View.VISIBLE);
                }

                if (this.statusText != null) {
                    this.statusText.setVisibility(View.GONE);
                }
            } else {
                if (this.durationText != null) {
                    this.durationText.setVisibility(View.GONE);
                }

                if (this.statusText != null) {
                    this.statusText.setVisibility(View.VISIBLE);
                }
            }

            // Queues message 1004 one second ahead on every run, connected or not, as long as the
            // handler exists; the inherited handler decides what that message triggers.
            if (this.handler != null) {
                Message message = this.handler.obtainMessage(1004, 1004, 0);
                this.handler.sendMessageDelayed(message, 1000L);
            }

        }
    }

    /**
     * Keypad digits go to the meet controller's showMessage; nothing happens when onCreate did not
     * build a controller.
     */
    public void onDigitInput(String digit) {
        if (this.controller != null) {
            this.controller.showMessage(digit);
        }

    }

    public void onKeyPressed(int keyCode, int nRepeat) {
    }

    public void onAllKeysReleased() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is built only when the SDK is initialized or the activity is already finishing; in
        // any other case the activity is closed before a controller exists.
        if (BinderSdkController.isInitialized() || this.getActivity().isFinishing()) {
            this.call = this.shouldShowRecordingBanner();
            this.updateAudioNotJoinedIcon();
            Log.i(TAG8, "onCreate: mCall={}", this.call);
            // A Call from the arguments wins; otherwise the call is taken from CallManager's
            // session, which works only when that session is a CallSessionImpl.
            CallSession session = CallManager.getInstance().getCallSession();
            if (this.call == null && session instanceof CallSessionImpl) {
                this.call = ((CallSessionImpl) session).getCall();
            }

            // The controller wraps whatever session CallManager holds, which is null when no
            // session was set, and it is bound with no model.
            this.controller = new MeetPresenterImpl(session);
            this.controller.bindModel(null);
        } else {
            this.getActivity().finish();
        }
    }

    public void onResume() {
        // Restarts the duration ticks from the call's own start time, so a resumed screen shows
        // the real time since connect rather than the time since resume.
        if (this.handler != null && this.call != null && this.call.getState() == CallState.CONNECTED) {
            this.connectedTime = this.call.getStartTime();
            Message message = this.handler.obtainMessage(1004, 1004, 0);
            this.handler.sendMessageDelayed(message, 1000L);
        }

        super.onResume();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
        // Two or fewer participants, or none reported, while in a call means a plain call: the
        // call controls are set up unless a fragment already sits in meet_control_container. A
        // third participant, or not being in a call, switches to the full meet view; for example,
        // 3 participants gives the meet view.
        if ((participants == null || participants.size() <= 2) && LiveMeetManager.getInstance().isInCall()) {
            if (FragmentUtils.findFragmentById(super.getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
                this.setupCallView();
                this.bgCallButton.setVisibility(View.VISIBLE);
                this.bgCallButton.setEnabled(true);
                // the call's keypad sends the keys typed into it as tones (onDigitInput)
                KeypadView keypad = (KeypadView) view.findViewById(R.id.meet_keypad);
                keypad.setOnKeypadListener(this);
                keypad.setVisibility(View.VISIBLE);
            }
        } else {
            super.switchToMeetView();
        }

        // The controller is attached on both paths, whether the call view or the meet view was
        // chosen.
        if (null != this.controller) {
            this.controller.attachView(this);
        }

    }

    /**
     * Maps call states to status text and a finish. States with no case here, such as CONNECTED,
     * go to the inherited handling, and a null state skips the mapping but still drives the
     * ringback and button below.
     */
    protected void updateCallState(CallState callState) {
        Log.i(TAG8, "updateCallState: state={}", callState);
        if (callState != null) {
            if (this.statusText != null) {
                this.statusText.setVisibility(View.VISIBLE);
            }

            switch (callState) {
                case INITIALIZED:
                    break;
                case ENDED:
                    if (this.statusText != null) {
                        this.statusText.setText(R.string.UC_Call_ended);
                    }

                    // On end, sharing is stopped only for a phone peer and only while callMuted is
                    // false.
                    if (this.call != null && this.call.getPeerClientType() == CallClientType.PHONE && !this.callMuted && this.controller != null) {
                        this.controller.stopShare();
                    }

                    this.finishWithResult(0, 2000L);
                    break;
                case NO_ANSWER:
                    if (this.statusText != null && this.toggleChat()) {
                        this.statusText.setText(R.string.No_Response);
                    }

                    this.finishWithResult(0, 2000L);
                    break;
                case RINGING:
                    if (this.statusText != null && this.toggleChat()) {
                        this.statusText.setText(R.string.Ringing);
                    }
                    break;
                case FAILED:
                    if (this.statusText != null) {
                        this.statusText.setText(R.string.Call_failed);
                    }

                    // A failed outgoing or unknown call shows a dialog and finishes only when OK
                    // is pressed, passing 0 instead of 2000 as the second argument; a failed
                    // incoming call finishes the way the other end states do.
                    if (this.toggleChat()) {
                        MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(), BinderSdkController.getLocalizedString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.ActionCallback() {
                            public void onAction() {
                                CallFragment.this.finishWithResult(0, 0L);
                            }
                        });
                    } else {
                        this.finishWithResult(0, 2000L);
                    }
                    break;
                case CANCELED:
                    if (this.statusText != null && this.toggleChat()) {
                        this.statusText.setText(R.string.UC_Call_canceled);
                    }

                    this.finishWithResult(0, 2000L);
                    break;
                case DECLINED:
                    if (this.statusText != null && this.toggleChat()) {
                        this.statusText.setText(R.string.Call_busy);
                    }

                    // On busy, sharing is stopped only for an outgoing call.
                    if (this.call != null && this.call.isOutgoing() && this.controller != null) {
                        this.controller.stopShare();
                    }

                    this.finishWithResult(0, 2000L);
                    break;
                default:
                    super.updateCallState(callState);
                    break;
            }
        }

        // Only for unknown or outgoing calls: ringback plays in RINGING and is released on every
        // other state, null included.
        if (this.toggleChat()) {
            if (callState == CallState.RINGING) {
                this.playRingback();
            } else {
                this.releaseRingback();
            }
        }

        boolean callAdded = callState == CallState.CONNECTED;
        if (this.call != null) {
            this.call.getPeerClientType();
        }

        // The button is shown and enabled only in CONNECTED; every other state, null included,
        // hides and disables it.
        if (null != this.bgCallButton) {
            this.bgCallButton.setVisibility(callState != CallState.CONNECTED ? View.GONE : View.VISIBLE);
            this.bgCallButton.setEnabled(callAdded);
        }

    }
}

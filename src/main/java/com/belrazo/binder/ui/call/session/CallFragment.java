/*
 * Drives the one-on-one call screen over the shared CallSession. onCreate takes the meet and peer
 * from CallSessionHolder's session, falling back to the fragment arguments for the peer, and
 * builds the presenter. onViewCreated chooses between the call view and the full meet view.
 * updateCallState maps each CallState to status text, ringback and finishing. While a meet exists,
 * onResume and onCallConnected post message 1004 one second ahead, and each pass refreshes the
 * elapsed-time label from connectedTime.
 */
package com.belrazo.binder.ui.call.session;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.meetconfig.MeetFeatures;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

public class CallFragment extends AbsMeetFragment {

    private static final String TAG = CallFragment.class.getSimpleName();

    /**
     * Meet taken from the current call session in onCreate. It stays null when the SDK is not
     * initialized or no session exists, and then onResume does not start the timed messages.
     */
    private Meet meet;

    /**
     * Returns the User parcelable stored under "call_peer_user" in the fragment arguments, or null
     * when the fragment has no arguments. onCreate uses it as the peer when the session has none.
     */
    private User shouldShowRecordingBanner() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        return arguments.getParcelable("call_peer_user");
    }

    /**
     * True only while a session exists and its state is CONNECTED. onCallConnected requires this
     * as well as a set connectedTime before it shows a duration.
     */
    private boolean updateAudioNotJoinedIcon() {
        CallSession session = CallSessionHolder.getInstance().getSession();
        if (session == null) return false;
        return session.getCallState() == CallState.CONNECTED;
    }

    /**
     * Finishes the activity only when LiveMeetManager reports no call in progress; while a call is
     * still live, the meet end is ignored here.
     */
    @Override
    public void onMeetEnded() {
        if (!LiveMeetManager.getInstance().isInCall()) {
            super.finishActivity();
        }
    }

    /**
     * Once the meet view takes over, the call screen's ringback is released so it does not keep
     * playing behind the meet.
     */
    @Override
    public void switchToMeetView() {
        super.switchToMeetView();
        releaseRingback();
    }

    // Refreshes the elapsed call time and schedules the next refresh in one second
    @Override
    protected void onCallConnected() {
        if (hasCallView()) {
            // Example: a connectedTime 65 000 ms in the past gives 65 seconds, which
            // formatElapsedTime renders as 01:05. With connectedTime 0, or a session that is not
            // CONNECTED, the status text shows instead of a duration.
            if (connectedTime > 0 && updateAudioNotJoinedIcon()) {
                durationText.setText(DateUtils.formatElapsedTime((System.currentTimeMillis()-connectedTime)/1000));
                durationText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
            } else {
                durationText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
            }
        } else {
            // Without the call view the time goes to meetInfoTime, which may be absent, so it is
            // null-checked and otherwise left untouched.
            if(meetInfoTime != null) {
                if (connectedTime > 0 && updateAudioNotJoinedIcon()) {
                    meetInfoTime.setText(DateUtils.formatElapsedTime((System.currentTimeMillis()-connectedTime)/1000));
                    meetInfoTime.setVisibility(View.VISIBLE);
                } else {
                    meetInfoTime.setVisibility(View.GONE);
                }
            }
        }

        // Posts message 1004 (arg1 also 1004) after 1000 ms. With no handler nothing is scheduled
        // and the label is not refreshed again.
        if (handler != null) {
            Message message = handler.obtainMessage(1004, 1004, 0);
            handler.sendMessageDelayed(message, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized SDK nothing below runs and controller stays null; onViewCreated
        // checks for that before attaching.
        if (!BinderSdkController.isInitialized()) return;
        CallSession session = CallSessionHolder.getInstance().getSession();
        if (session != null) {
            meet = session.getMeet();
            user = session.getPeer();
            // The session may not carry the peer, so the user passed in the fragment arguments is
            // used as a fallback.
            if (user == null) {
                user = shouldShowRecordingBanner();
            }
        }

        // The presenter is created even when session is null, and bindModel receives null.
        controller = new MeetPresenterImpl(session);
        controller.bindModel(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Reloads connectedTime from the meet session start so elapsed time counts from the
        // session start after a pause. It then posts the first 1004 message, all before
        // super.onResume.
        if (handler != null && meet != null) {
            connectedTime = LiveMeetManager.getInstance().getSessionStartTime();
            Message message = handler.obtainMessage(1004, 1004, 0);
            handler.sendMessageDelayed(message, 1000);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Participant> participants = LiveMeetManager.getInstance().getParticipants();
        // Because && binds tighter than ||, the full meet view is chosen when there are more than
        // two participants or no call is in progress. For example, three participants give the
        // meet view, while two in a live call give the call view.
        if (participants != null && participants.size() > 2 || !LiveMeetManager.getInstance().isInCall()) {
            // The base switchToMeetView is called directly, so this class's override and its
            // releaseRingback are skipped here.
            super.switchToMeetView();
        } else if (FragmentUtils.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
            // Add call view
            setupCallView();
        }
        // Attaches only after the meet or call view is set up, and only if onCreate got far enough
        // to build the controller.
        if (controller != null) {
            controller.attachView(this);
        }
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);
        // Nothing is updated while detached from an activity or once the meet view has replaced
        // the call view.
        if (getActivity() == null || !hasCallView()) return;
        Meet meet = this.meet;
        // The local user counts as host only when the meet's host exists and is this user. A null
        // meet or host leaves isHost false, so the ringback handling at the end is skipped.
        boolean isHost = false;
        if (meet != null) {
            User host = meet.getHost();
            if (host != null && host.isMyself()) {
                isHost = true;
            }
        }

        if (state != null) {
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
            }

            switch (state) {
                case INITIALIZED:
                    break;

                case CANCELED:
                    if (statusText != null) {
                        statusText.setText(R.string.UC_Call_canceled);
                    }
                    finishWithResult(0, 2000L);
                    break;

                case FAILED:
                    if (statusText != null) {
                        statusText.setText(R.string.Call_failed);
                    }
                    // The host must acknowledge an OK dialog, and finishing waits for that with
                    // 0L. Others finish with 2000L, like the other terminal states.
                    if (isHost) {
                        MXAlertDialog.showOkDialog(BinderSdkController.getAppContext(),
                                BinderSdkController.getLocalizedString(R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        finishWithResult(0, 0L);
                                    }
                                });
                    } else {
                        finishWithResult(0, 2000L);
                    }

                    break;

                case NO_ANSWER:
                    if (statusText != null) {
                        statusText.setText(R.string.No_Response);
                    }
                    // With files still to save and the feature active, the screen stays open and
                    // only the ringback stops; otherwise it finishes as on cancel.
                    if (LiveMeetManager.getInstance().hasFilesToSave() && MeetFeatures.isActive()) {
                        releaseRingback();
                    } else {
                        finishWithResult(0, 2000L);
                    }
                    break;

                // A decline clears connectedTime and shows its text, but unlike ENDED it does not
                // call finishWithResult here.
                case DECLINED:
                    connectedTime = 0;
                    if (statusText != null) {
                        statusText.setText(R.string.Call_declined);
                    }
                    break;

                case ENDED:
                    connectedTime = 0;
                    if (statusText != null) {
                        statusText.setText(R.string.UC_Call_ended);
                    }
                    finishWithResult(0, 2000L);

                    break;
                // CONNECTED and any state not listed above are handled by the base class.
                default:
                    super.updateCallState(state);
            }
        }

        // The host branch also runs for a null state, which sets the Calling text and starts
        // ringback. CONNECTED stops the ringback and calls onPeerConnected.
        boolean connected = (state == CallState.CONNECTED);
        if (isHost) {
            // if is host, need to update ringback when peer is ringing or peer is answering.
            if (state == null) {
                statusText.setText(R.string.Calling_);
                playRingback();
            }
            if (connected) {
                releaseRingback();
                onPeerConnected();
            }
        }
    }
}

/*
 * Shows the ringing screen for one incoming Call read from the launching intent. It names the
 * caller, loads an avatar, loops a ringtone while in front and keeps the screen on. A
 * CallPresenterImpl bound to the call closes the screen when an update moves the call out of
 * ringing, and the decline button goes through the same presenter. Accepting joins the call
 * through LiveMeetManager, stores the resulting session in CallManager and opens the live meet
 * screen.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.GlideImageHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import mehdi.sakout.fancybuttons.FancyButton;

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener,
        CallView {
    private final static String TAG = IncomingCallActivity.class.getSimpleName();
    private FancyButton acceptButton;
    private FancyButton declineButton;
    private RoundedImageView avatarView;
    private TextView callerNameView;
    private TextView statusView;
    private TextView declineView;
    private Call call;
    private MediaPlayer ringtonePlayer;
    private CallPresenter presenter;

    public IncomingCallActivity() {
    }

    /**
     * Puts the call under "call_item", the key onCreate reads back; a null call leaves the extra
     * out, and the activity then runs without a call.
     */
    public static Intent createIntent(Context context, Call call) {
        Intent intent = new Intent(context, NavigationHelper.getActivityClass(17));
        if (call != null) {
            intent.putExtra("call_item", call);
        }

        intent.addFlags(268435456);
        return intent;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show when locked, dismiss keyguard and turn the screen on
        this.getWindow().addFlags(6815744);
        this.setFinishOnTouchOutside(false);
        this.setContentView(R.layout.activity_call_ringing);
        this.call = this.getIntent().getParcelableExtra("call_item");
        CallManager.getInstance().setLastRingCall(this.call);
        this.cancelNotification();

        // Looping is set once here; playback starts in onResume, pauses in onPause, and the player
        // is released in onDestroy.
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        ringtonePlayer.setLooping(true);

        this.callerNameView = (TextView) this.findViewById(R.id.tv_caller_name);
        this.statusView = (TextView) this.findViewById(R.id.tv_status);
        this.declineButton = (FancyButton) this.findViewById(R.id.dialpad_floating_action_button);
        this.declineButton.setOnClickListener(this);
        this.acceptButton = (FancyButton) this.findViewById(R.id.dialpad_floating_action_button2);
        this.acceptButton.setOnClickListener(this);
        this.avatarView = (RoundedImageView) this.findViewById(R.id.iv_avatar);
        this.declineView = (TextView) this.findViewById(R.id.tv_decline);
        if (null != this.call) {
            String name = this.call.getPeerName();
            if (!TextUtils.isEmpty(name)) {
                this.callerNameView.setText(name);
            } else {
                this.callerNameView.setText(R.string.Unknown);
            }

            // The default avatar stays until fetchPeerAvatar returns a URL, and it stays on error
            // too.
            this.avatarView.setImageResource(R.drawable.user_default_avatar);
            this.call.fetchPeerAvatar(new ApiCallback<String>() {
                public void onCompleted(String url) {
                    Log.i(TAG, "fetchPeerAvatar: completed");
                    GlideImageHelper.loadAvatarImage(avatarView, url);
                }

                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "fetchPeerAvatar: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }

        // bindModel registers the presenter for call updates and attachView lets them reach this
        // activity; onDestroy undoes both.
        this.presenter = new CallPresenterImpl();
        this.presenter.bindModel(this.call);
        this.presenter.attachView(this);
    }

    private void keepScreenOn() {
        this.getWindow().addFlags(128);
    }

    /**
     * Removes the notification whose id is the call's id cast to int; without a call it does
     * nothing.
     */
    private void cancelNotification() {
        if (null != this.call) {
            ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) this.call.getId());
        }
    }

    public void onCallStateChanged(CallState callState) {
        Log.i(TAG, "onCallStateChanged: status={}", callState);
        // Any of these seven states closes the ringing screen, for example CANCELED by the caller
        // or CONNECTING after an accept; states not listed, such as RINGING, keep it open.
        if (callState == CallState.ENDED ||
                callState == CallState.FAILED ||
                callState == CallState.CONNECTED ||
                callState == CallState.CONNECTING ||
                callState == CallState.DECLINED ||
                callState == CallState.NO_ANSWER ||
                callState == CallState.CANCELED) {
            this.finish();
        }
    }

    public void dismiss() {
        this.finish();
    }

    public void showProgress() {
    }

    public void hideProgress() {
    }

    public void showError(String message) {
    }

    public void onClick(View v) {
        int id = v.getId();
        // The accept button is dialpad_floating_action_button2 and the decline button is
        // dialpad_floating_action_button, as wired in onCreate.
        if (id == R.id.dialpad_floating_action_button2) {
            this.acceptCall();
        } else if (id == R.id.dialpad_floating_action_button) {
            this.rejectCall();
        }
    }

    private void acceptCall() {
        // Joins only when checkToJoinFileShare(null) returns null; otherwise the tap does nothing.
        // On success, the session is stored in CallManager, where CallFragment.onCreate looks for
        // it, before the meet screen starts. Either outcome closes this screen.
        if (LiveMeetManager.getInstance().checkToJoinFileShare(null) == null) {
            LiveMeetManager.getInstance().joinPBXCall(this.call, new ApiCallback<CallSession>() {
                public void onCompleted(CallSession callSession) {
                    CallManager.getInstance().setCallSession(callSession);
                    NavigationHelper.startLiveMeetWithCall(IncomingCallActivity.this, IncomingCallActivity.this.call, null);
                    IncomingCallActivity.super.finish();
                }

                public void onError(int errorCode, String errorMsg) {
                    IncomingCallActivity.super.finish();
                }
            });
        }

    }

    private void rejectCall() {
        if (null != this.presenter) {
            this.presenter.rejectCall();
        }

    }

    protected void onResume() {
        super.onResume();
        // Keeping the screen on and the ringtone start on each resume and are undone in onPause,
        // so the ringtone plays only while this screen is in front.
        this.keepScreenOn();
        if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }

    private void releaseScreenOn() {
        this.getWindow().clearFlags(128);
    }

    protected void onPause() {
        super.onPause();
        this.releaseScreenOn();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }

    }

    protected void onStart() {
        super.onStart();
        if (this.call != null) {
            CallState status = this.call.getState();
            Log.i(TAG, "onStart: state={}", status);
            // A call whose state is already finished closes the screen as soon as it starts.
            if (status != null && status.isFinished()) {
                this.finish();
            }
        }

    }

    protected void onDestroy() {
        // Clears the last ring call, unregisters the presenter and frees the player before the
        // base class tears down.
        CallManager.getInstance().setLastRingCall(null);
        if (this.presenter != null) {
            this.presenter.detachView();
            this.presenter.cleanup();
        }

        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }

        super.onDestroy();
    }


}

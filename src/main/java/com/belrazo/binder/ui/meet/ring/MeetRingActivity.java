package com.belrazo.binder.ui.meet.ring;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Full-screen ring for a meet the user is invited to: rings until accepted, declined, or the
 * presenter's timeout, and opens the live meet on accept.
 */
public class MeetRingActivity extends BaseActivity implements RingCallView, View.OnClickListener {
    private static final String TAG = "MeetRingActivity";

    private MeetRingPresenter presenter;
    private UserBinder meetBinder;
    private RingCallManager.RingType ringType;
    private Ringtone ringtone;

    public static Intent createIntent(Context context) {
        return new Intent(context, MeetRingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_ring);
        Intent intent = getIntent();
        BinderVO binderVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
        meetBinder = binderVO != null ? binderVO.toBinder() : null;
        ringType = (RingCallManager.RingType) intent.getSerializableExtra("ring_type");
        if (meetBinder == null) {
            Log.w(TAG, "onCreate: no meet to ring");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_meet_title)).setText(meetBinder.getName());
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_decline).setOnClickListener(this);

        RingCallManager.getInstance().setLastRingCall(meetBinder);
        presenter = new MeetRingPresenter2();
        presenter.attachView(this);
        presenter.start(meetBinder);

        if (intent.getBooleanExtra("auto_accept", false)) {
            accept();
        } else {
            startRinging();
        }
    }

    private void startRinging() {
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    private void accept() {
        stopRinging();
        presenter.joinMeet(meetBinder.getBoardId());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_accept) {
            accept();
        } else if (v.getId() == R.id.btn_decline) {
            stopRinging();
            presenter.dismiss();
        }
    }

    private void openMeet() {
        stopRinging();
        if (ringType == RingCallManager.RingType.UC) {
            NavigationHelper.startLiveMeetWithMeet(this, new MeetImpl(meetBinder), null);
        } else {
            NavigationHelper.startLiveMeet(this, null);
        }
        finish();
    }

    @Override
    public void onMeetJoined() {
        openMeet();
    }

    @Override
    public void onUserEntered() {
        ((TextView) findViewById(R.id.tv_ring_status)).setText(R.string.Join);
    }

    @Override
    public void onRoomReady(Binder2 binder, String binderId) {
        presenter.joinMeet();
    }

    @Override
    public void onAlreadyJoined(Binder2 binder) {
        openMeet();
    }

    @Override
    public void dismiss() {
        stopRinging();
        finish();
    }

    @Override
    public void onMeetEnded() {
        dismiss();
    }

    @Override
    protected void onDestroy() {
        stopRinging();
        if (presenter != null) {
            presenter.detach();
            presenter.cleanup();
        }
        RingCallManager.getInstance().setLastRingCall(null);
        super.onDestroy();
    }
}

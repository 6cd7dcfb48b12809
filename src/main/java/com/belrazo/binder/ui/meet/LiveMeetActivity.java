/*
 * Hosts a live call or meeting full screen, even over the lock screen. The intents built by the
 * two factory methods carry a call_type extra. That extra picks which fragment onCreate adds to
 * the root container when none exists yet. Screen sharing is unhidden while the activity is
 * visible and hidden on pause. When the activity is finishing, the meet switches to a floating
 * window, after the parent screen is rebuilt first if the activity was opened from a foreground
 * notification.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.call.session.CallFragment;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatManager;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.common.framework.R;

public class LiveMeetActivity extends BaseActivity {
    private boolean foregroundNotification;

    /**
     * Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK; role is
     * stored in call_type, where 0 and 1 pick the two call fragments and any other value picks the
     * meet fragment.
     */
    public static Intent createIntent(Context context, Bundle bundle,
            int role) {
        Intent intent = new Intent(context, NavigationHelper.getActivityClass(4));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("call_type", role);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // These flags let the screen appear over the keyguard and turn the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Runs only on a fresh start; after recreation the service is not started again.
        if (savedInstanceState == null) {
            if (FlagManager.getInstance().isEnabled(R.bool.enable_meet_service)) {
                LiveMeetManager.getInstance().startMeetService(this);
            }
        }

        // Called before the layout and fragments exist, because this setting takes effect only if
        // it is set before any WebView is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        super.setContentView(R.layout.activity_live_meet);
        Bundle args = null;
        Intent intent = getIntent();
        if (intent != null) {
            foregroundNotification = intent.getBooleanExtra("meet_foreground_notification", false);
            args = intent.getExtras();
        }

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none is found, which avoids duplicates.
        AbsMeetFragment meetFragment = (AbsMeetFragment) FragmentUtils.findFragmentById(getSupportFragmentManager(), R.id.MX_RootView);
        if (meetFragment == null) {
            int type = getCallType(intent);
            switch (type) {
                case 0:
                    FragmentUtils.addFragmentToContainer(getSupportFragmentManager(), new CallFragment(),
                            args, CallFragment.class.getSimpleName(), R.id.MX_RootView);
                    break;
                case 1:
                    FragmentUtils.addFragmentToContainer(getSupportFragmentManager(), new com.belrazo.binder.ui.call.uc.CallFragment(),
                            args, com.belrazo.binder.ui.call.uc.CallFragment.class.getSimpleName(), R.id.MX_RootView);
                    break;
                default:
                    FragmentUtils.addFragmentToContainer(getSupportFragmentManager(), new MeetFragment(),
                            args, MeetFragment.class.getSimpleName(), R.id.MX_RootView);
                    break;
            }
        }

        // The hardware volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Integer.MIN_VALUE is AudioManager's value for the default stream type, which returns the
        // volume keys to their default behavior.
        setVolumeControlStream(Integer.MIN_VALUE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the activity is closing for good after a launch from the foreground
        // notification: the parent screen is started so that it exists once this one closes.
        if (isFinishing() && foregroundNotification) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // With no parent declared, the method returns here, which also skips the screen-share
            // hiding and the floating switch below.
            if (upIntent == null) {
                return;
            }

            // When the parent belongs in a different task, or this activity is the task root, a
            // fresh parent stack is started; otherwise the existing parent is brought back in
            // place.
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                TaskStackBuilder taskStack = TaskStackBuilder.create(this);
                taskStack.addNextIntentWithParentStack(upIntent);
                taskStack.startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
        }
        // Undone in onResume.
        LiveMeetManager.getInstance().setScreenShareHidden(true);
        // Left (with Back) while the meet goes on: the meet floats over the app.
        if (isFinishing()) {
            MeetFloatManager.getInstance().switchToFloating(getIntent().getExtras(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LiveMeetManager.getInstance().setScreenShareHidden(false);
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Same as createIntent, plus floating_orientation for the floating mode.
     */
    public static Intent createFloatingIntent(Context context, Bundle bundle,
            int floatingOrientation, int role) {
        Intent intent = new Intent(context, NavigationHelper.getActivityClass(4));
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("floating_orientation", floatingOrientation);
        intent.putExtra("call_type", role);
        return intent;
    }

    /**
     * A missing intent or extra gives 2, which falls to the switch's default branch and adds
     * MeetFragment.
     */
    private int getCallType(Intent intent) {
        if (intent == null) {
            return 2;
        }
        return intent.getIntExtra("call_type", 2);
    }

}

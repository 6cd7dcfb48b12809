/*
 * Shows the active speaker's video: a frame fitted to the video's aspect ratio, a name/role label,
 * and lock controls pinned top-left. setActiveRoster() moves the mute to the new roster, hands it
 * to the surface container and records the video size, which onLayout() uses to center and scale
 * the frame. Lock display combines two flags, lockable (enableLock/disableLock) and activeLocked
 * (lockActiveVideo/unlockActiveVideo), with the local roster's locked state from LiveMeetManager
 * and one-on-one mode. Taps on the lock text go to onLockClicked(), which reports through
 * SwitchBackListener.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.participant2.ParticipantState;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class MXVideoActiveView extends ConstraintLayout implements MXVideoSurfaceContainerView.SurfaceContainerViewListener {

    private static final String TAG = MXVideoActiveView.class.getSimpleName();

    private MXVideoFrameView videoFrame;
    private TextView lockVideoText;
    private ImageButton lockButton;

    private ParticipantState activeRoster;
    private MXRosterNameView rosterNameView;

    /**
     * Set by lockActiveVideo(). While it is true, the text offers switching back to the active
     * speaker unless one-on-one mode hides it.
     */
    private boolean activeLocked = false;
    private boolean lockable = false; // whether the lock control is enabled

    /**
     * In one-on-one mode the lock text stays hidden even while activeLocked is true.
     */
    private boolean oneOnOneMode;

    /**
     * Zero until onVideoSizeChanged() runs. onLayout() treats zero as unknown and fills the view.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * interface for switch back to active speaker
     */
    public interface SwitchBackListener {
        void onUnsetSpotlightRequested();

        void onUnlockRequested();
    }

    private SwitchBackListener switchBackListener = null;

    public MXVideoActiveView(Context context) {
        super(context);
        initView(context);
    }

    public MXVideoActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MXVideoActiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A locked view unlocks locally, then notifies the listener. Otherwise the tap only has an
     * effect when the control is lockable and the local roster is locked, in which case it asks
     * for the spotlight to be unset.
     */
    private void onLockClicked() {
        if (activeLocked) {
            unlockActiveVideo();
            if (switchBackListener != null) {
                switchBackListener.onUnlockRequested();
            }
        } else if (lockable) {
            if (LiveMeetManager.getInstance().getMyRoster().isLocked()) {
                switchBackListener.onUnsetSpotlightRequested();
            }
        }
    }

    /**
     * Does nothing unless lockable. Otherwise it repeats enableLock()'s choice of showing Unlock
     * text or the button, for use after the roster's lock state changes.
     */
    public void updateLockUi() {
        if (lockable) {
            if (LiveMeetManager.getInstance().getMyRoster().isLocked()) {
                lockVideoText.setText(R.string.Unlock);
                lockVideoText.setVisibility(VISIBLE);
                lockButton.setVisibility(GONE);
            } else {
                lockButton.setVisibility(VISIBLE);
                lockVideoText.setVisibility(GONE);
            }
        }
    }

    public boolean isLockable() {
        return lockable;
    }

    /**
     * Acts only on the transition to lockable, so repeated calls do not reset the text.
     */
    public void enableLock() {
        if (!lockable) {
            lockable = true;
            if (LiveMeetManager.getInstance().getMyRoster().isLocked()) {
                lockVideoText.setText(R.string.Unlock);
                lockVideoText.setVisibility(VISIBLE);
                lockButton.setVisibility(GONE);
            } else {
                lockButton.setVisibility(VISIBLE);
                lockVideoText.setVisibility(GONE);
            }
        }
    }

    /**
     * Leaves lockable and the button untouched. Only the text changes.
     */
    public void lockActiveVideo() {
        Log.d(TAG, "lockActiveVideo");
        activeLocked = true;
        if (!oneOnOneMode) {
            lockVideoText.setText(R.string.switch_to_active_speaker);
            lockVideoText.setVisibility(VISIBLE);
        }
    }

    public void disableLock() {
        if (lockable) {
            lockable = false;
            lockVideoText.setVisibility(GONE);
            lockButton.setVisibility(GONE);
        }
    }

    public void unlockActiveVideo() {
        Log.d(TAG, "unlockActiveVideo");
        activeLocked = false;
        lockVideoText.setVisibility(GONE);
    }

    public ParticipantState getActiveRoster() {
        return activeRoster;
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return videoFrame.getSurfaceContainer();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Fits the video inside the view with the smaller scale. For a 1000x500 view and 640x480
        // video, the scales are 1.5625 and about 1.0417. The frame becomes 666x500, placed at x =
        // 167, y = 0.
        int width = this.videoWidth;
        int height = this.videoHeight;
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        // With an unknown size, both scales are 1 and the frame fills the view.
        if (this.videoWidth == 0 || this.videoHeight == 0) {
            width = viewWidth;
            height = viewHeight;
        }

        float parentScaleWidth = viewWidth * 1f / width;
        float parentScaleHeight = viewHeight * 1f / height;

        float minScale = parentScaleWidth > parentScaleHeight ? parentScaleHeight : parentScaleWidth;

        int framewidth = (int) (width * minScale);
        int frameheight = (int) (height * minScale);

        int x = (viewWidth - framewidth) / 2;
        int y = (viewHeight - frameheight) / 2;

        videoFrame.layout(x, y, framewidth + x, frameheight + y);

        // Both lock controls are placed at the top-left corner at their measured size.
        lockVideoText.layout(0, 0, lockVideoText.getMeasuredWidth(), lockVideoText.getMeasuredHeight());
        lockButton.layout(0, 0, lockButton.getMeasuredWidth(), lockButton.getMeasuredHeight());
    }

    /**
     * Leaving one-on-one mode restores the text only when a lock is active, and it keeps the text
     * last set.
     */
    public void set1On1Mode(boolean flag) {

        oneOnOneMode = flag;
        if (oneOnOneMode) {
            lockVideoText.setVisibility(GONE);
        } else {
            if (activeLocked) {
                lockVideoText.setVisibility(VISIBLE);
            }
        }
    }

    public void setActiveRoster(ParticipantState roster) {
        //first unmute the previous active one
        ParticipantState old = activeRoster;
        if (old != null) {
            old.setMuted(false);
        }

        // Must run before activeRoster is replaced, because it compares the old roster's window
        // size with the new one. roster must not be null, since it is dereferenced below.
        updateVideoSize(activeRoster, roster);
        activeRoster = roster;
        activeRoster.setMuted(true);

        if (videoFrame != null) {
            // Resets the border to dark gray until onRenderViewAdded() turns it white.
            videoFrame.setSurfaceFrameColor(Color.DKGRAY);
            videoFrame.getSurfaceContainer().setRoster(roster, true);
        }

        if (rosterNameView != null) {
            // The name label is shown only for a roster whose video has started.
            if (roster.isVideoStarted()) {
                rosterNameView.setVisibility(VISIBLE);
                rosterNameView.setNameAndRole(roster.getName(), roster.isPresenter());
            } else {
                rosterNameView.setVisibility(GONE);
            }
        }
    }

    public void setSwitchBackToActiveSpeakerListener(SwitchBackListener listener) {
        switchBackListener = listener;
    }

    protected void initView(Context context) {
        //disable auto dark theme on Android Q and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android Q and later, this opts the view out of the system's forced dark theme.
            setForceDarkAllowed(false);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.partial_active_video_view, this);

        videoFrame = (MXVideoFrameView) super.findViewById(R.id.video_frame_view);
        videoFrame.setOnSurfaceContainerViewListener(this);
        videoFrame.setSurfaceFrameColor(Color.DKGRAY);
        rosterNameView = (MXRosterNameView) super.findViewById(R.id.roster_view);
        rosterNameView.setVisibility(GONE);

        lockVideoText = (TextView) super.findViewById(R.id.tv_lock_video);
        lockVideoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLockClicked();
            }
        });
        lockVideoText.setVisibility(GONE);
        lockButton = (ImageButton) super.findViewById(R.id.btn_lock);
        lockButton.setVisibility(GONE);

    }

    private void updateVideoSize(ParticipantState oldRoster, ParticipantState newRoster) {
        // The size changes only when the new roster has a window mode and either the old one had
        // none or its width or height differs. This avoids a relayout for identical sizes.
        if (newRoster.getWindowMode() == null) {
            return;
        }

        if (oldRoster == null || oldRoster.getWindowMode() == null) {
            onVideoSizeChanged(newRoster.getWindowMode().width, newRoster.getWindowMode().height);
            return;
        }

        if ((oldRoster.getWindowMode().width != newRoster.getWindowMode().width) || (oldRoster.getWindowMode().height != newRoster.getWindowMode().height)) {
            onVideoSizeChanged(newRoster.getWindowMode().width, newRoster.getWindowMode().height);
        }

    }

    public void setSurfaceEnabled(boolean enabled) {
        if (videoFrame != null && videoFrame.getSurfaceContainer() != null) {
            videoFrame.getSurfaceContainer().showProgressBar(enabled);
        }
    }


    public boolean matchesActiveRoster(ParticipantState roster) {
        // Two nulls match and a null active roster never matches a non-null one. Otherwise the
        // check is delegated to isSameParticipant().
        if (activeRoster == null && roster == null) {
            return true;
        } else if (activeRoster == null) {
            return false;
        }

        return activeRoster.isSameParticipant(roster);
    }

    public void onVideoSizeChanged(int width, int height) {
        // Save the video size.
        videoWidth = width;
        videoHeight = height;
        Log.w(TAG, "onVideoSizeChanged width=" + width + " height=" + height);
        if (rosterNameView != null) {
            // Set the color for roster name view.
            int scaleType = 1;
            // Thresholds: 640x360 gives class 2, 480x360 gives 1, 320x240 also gives 1 because 320
            // is not below 320, and 160x120 gives 0.
            if (videoWidth >= 640 || videoHeight >= 600) {
                scaleType = 2;
            } else if (videoWidth < 320 && videoHeight < 300) {
                scaleType = 0;
            }
            rosterNameView.updateNameColorForVideoSize(scaleType);
        }
        // requestLayout schedules a layout pass, so onLayout refits the frame to the new aspect
        // ratio.
        requestLayout();
    }

    @Override
    public void onRenderViewAdded(ViewGroup rendererView) {
        Log.d(TAG, "onRenderViewAttached");
        // A white border signals that a renderer is attached.
        videoFrame.setSurfaceFrameColor(Color.WHITE);
    }

    @Override
    public void onRenderViewRemoved() {
        Log.d(TAG, "onRenderViewDeattched");
    }
}

/*
 * Drives the bottom area of a page-detail view. Its parts are a main toolbar whose ViewFlipper
 * child 0 holds the page actions and child 1 holds the clip-recording controls, a sign panel
 * inflated on demand, a pagination label and a fullscreen camera view. Clicks on these views reach
 * onClick, which dispatches by view id to the shared actionListener, so this class mostly switches
 * visibility and forwards events. The inner ClipController holds the recording-related state
 * (camera running, fullscreen, file mode, prepared video clip). It rebuilds the clip controls from
 * that state in updateClipControls whenever the state or the recording state changes, and runs a
 * stopwatch for the shown duration. onFinishInflate has to run before most other methods, because
 * it looks up the views and creates the controller that they use.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.pageview.widget.RecordStatusListener;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.Stopwatch;
import com.belrazo.common.framework.R;
import com.belrazo.core.SessionManager;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.util.Log;

public class PageDetailActionPanel extends PageDetailPanel {
    private final static String TAG = PageDetailActionPanel.class.getSimpleName();

    private ImageView commentsButton;
    private TextView commentsCountView;
    private BrandingStateImageView recordButton;
    private BrandingStateImageView cropButton;
    private BrandingStateImageView bookmarkButton;
    private ImageButton moreButton;
    /**
     * Shown with the page actions and hidden while the clip controls are shown (onPanelShown,
     * onPanelHidden, showClipActionPanel).
     */
    private View commentsContainer;

    /**
     * ensureSignPanelInflated inflates this stub at most once. signPanel and the sign views below
     * stay null until then, which is why the methods that touch them check for null first.
     */
    private ViewStub signPanelStub;
    private View signPanel;
    private ImageButton prevPageButton;
    private ImageButton nextPageButton;
    private SignActionBarView signActionBar;
    private ImageView signButton;
    private Button prevSignButton;
    private Button nextSignButton;
    private PaginationView paginationView;

    /**
     * Created in onFinishInflate; every method that forwards to it assumes inflation has already
     * finished.
     */
    private ClipController clipController;
    /**
     * Set together with minCameraButton the first time the camera stub is inflated, and reused
     * after that.
     */
    private ViewGroup fullscreenCameraContainer;
    private ImageButton minCameraButton;
    /**
     * Optional; when set, it gets the running clip duration in whole seconds from
     * clipDurationListener.
     */
    private RecordStatusListener recordStatusListener;

    private void onCommentsClicked(View anchor) {
        // Pauses the panel through the superclass before handing the anchor view to onHover.
        pause();
        if (actionListener != null) {
            actionListener.onHover(anchor);
        }
    }

    private void onRecordClicked(View anchor) {
        // Drops any pending message 1 on autoHideHandler, the same message setAutoHideEnabled
        // posts, so the delayed auto-hide does not fire while the record action runs.
        autoHideHandler.removeMessages(1);
        if (actionListener != null) {
            actionListener.onRefresh();
        }
    }

    private void onMoreClicked(View anchor) {
        if (actionListener != null) {
            actionListener.onDrop(anchor);
        }
    }

    private void onTodoClicked(View anchor) {
        if (actionListener != null) {
            actionListener.onMeasure(anchor);
        }
    }

    private void onDeleteClicked(View anchor) {
        if (actionListener != null) {
            actionListener.onAttach2(anchor);
        }
    }

    /**
     * ViewStub.inflate can be called only once, because the stub removes itself from its parent,
     * so the null check on signPanel guards every later call. The action bar and the four
     * navigation buttons all report to this panel's onClick. The Cancel/Done labels set here are
     * defaults that showSignPanel may replace for the current mode.
     */
    private void ensureSignPanelInflated() {
        if (signPanel == null) {
            signPanel = signPanelStub.inflate();
            signActionBar = (SignActionBarView) signPanel.findViewById(R.id.actionbar_view);
            signActionBar.setOnClickListener(this);
            signActionBar.setLeftText(R.string.Cancel);
            signActionBar.showRightText(R.string.Done);
            prevPageButton = (ImageButton) signPanel.findViewById(R.id.iv_prev_page);
            nextPageButton = (ImageButton) signPanel.findViewById(R.id.iv_next_page);
            prevSignButton = (Button) signPanel.findViewById(R.id.btn_prev_sign);
            nextSignButton = (Button) signPanel.findViewById(R.id.btn_next_sign);
            prevPageButton.setOnClickListener(this);
            nextPageButton.setOnClickListener(this);
            prevSignButton.setOnClickListener(this);
            nextSignButton.setOnClickListener(this);
        }
    }

    /**
     * Needs the sign panel to be inflated first. false removes both sign-navigation buttons from
     * layout (GONE) instead of just hiding them.
     */
    private void setSignButtonsState(boolean enabled) {
        prevSignButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        nextSignButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void onSignClicked() {
        if (actionListener != null) {
            actionListener.onRestore();
        }
    }

    /**
     * Owns the clip-recording controls shown in flipper child 1. The panel's lifecycle and notify
     * methods feed events in, and each event updates one or more of the flags below before
     * updateClipControls redraws the controls.
     */
    private class ClipController implements View.OnClickListener {

        /**
         * parentView is the panel itself (see onFinishInflate). Java runs field initializers
         * before the constructor body, so the animations and listeners declared further down
         * already exist when they are wired here. The close button calls onTouch2 when a video
         * clip is prepared and onReset otherwise.
         */
        private ClipController(View parentView) {
            closeButton = (ImageButton) parentView.findViewById(R.id.btn_close_clip);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clipPrepared) {
                        actionListener.onTouch2(v);
                    } else {
                        actionListener.onReset();
                    }
                }
            });
            cameraSwitchButton = (ImageButton) parentView.findViewById(R.id.clip_camera_switcher);
            cameraSwitchButton.setOnClickListener(switchCameraListener);
            annotationButton = (ImageButton) parentView.findViewById(R.id.clip_annotation);
            // Starts hidden; setAnnotationMode and updateClipControls decide later whether it
            // shows.
            annotationButton.setVisibility(View.GONE);
            annotationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PageDetailActionPanel.super.onAnnotationClicked();
                }
            });
            toggleView = parentView.findViewById(R.id.clip_toggle);
            toggleImage = (ImageView) parentView.findViewById(R.id.clip_toggle_inner_image);
            // Each fade lasts 2000 ms, and both share blinkAnimationListener, which chains one
            // into the other.
            fadeInAnimation.setDuration(2000);
            fadeInAnimation.setAnimationListener(blinkAnimationListener);
            fadeOutAnimation.setDuration(2000);
            fadeOutAnimation.setAnimationListener(blinkAnimationListener);

            videoToggleButton = (ImageButton) parentView.findViewById(R.id.clip_video_toggle);
            fileSelectorButton = (ImageButton) parentView.findViewById(R.id.clip_file_selector);
            fileSelectorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionListener.onBack2();
                }
            });

            doneButton = (Button) parentView.findViewById(R.id.clip_done);
            doneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionListener.onDragEnd(v);
                }
            });

            cameraViewStub = (ViewStub) parentView.findViewById(R.id.stub_camera_view);
            durationView = (TextView) parentView.findViewById(R.id.tv_clip_duration);
            // The stopwatch reports ticks through clipDurationListener. It only starts in
            // onClipStarted and onClipResumed.
            clipTimer = Stopwatch.create();
            clipTimer.setListener(clipDurationListener);
        }

        @Override
        public void onClick(View v) {
            // Only the minimize button of the fullscreen camera is handled, and only in file mode,
            // where startFullscreenCamera makes that button visible. It passes the camera view's
            // current facing along.
            if (v.getId() == R.id.btn_min_camera) {
                if (inFileMode) {
                    actionListener.onViewChanged(v, cameraView.getFacing());
                }
            }
        }

        /**
         * "Attached" means the camera view is currently a child of the fullscreen container.
         * stopFullscreenCamera detaches it but keeps the object, so a non-null cameraView can
         * still be detached.
         */
        private boolean isCameraAttached() {
            return cameraView != null && cameraView.getParent() != null;
        }

        private boolean hasMultipleCameras() {
            // Used only to decide whether the camera switch button appears; with one camera or
            // none it stays hidden.
            return MXCamerasUtil.getCameraCount() > 1;
        }

        /**
         * videoClipEnabled changes only through setVideoClipEnabled2. floatingCameraEnabled
         * defaults to true and is read only when a camera is started.
         */
        private boolean videoClipEnabled = false;
        private boolean floatingCameraEnabled = true;

        /**
         * onClipPrepared sets these two as opposites, but onClipFileOpened sets inFileMode alone,
         * so both can end up true.
         */
        private boolean clipPrepared = false;
        private boolean inFileMode = false;

        /**
         * fullscreen records whether the last camera start came from startFullscreenCamera (true)
         * or notifyCameraStarted (false); onCameraStopped leaves it unchanged. useFrontCamera
         * picks the facing for the next start and flips when the other camera is chosen.
         */
        private boolean cameraStarted = false;
        private boolean useFrontCamera = true;
        private boolean fullscreen = false;

        private boolean annotationVisible = false;
        private boolean checkboxVisible = false;

        /**
         * onViewPaused sets these flags and onViewResumed consumes and clears them, so a resume
         * only repeats what that pause interrupted.
         */
        private boolean resumeCameraPending = false;
        private boolean resumeClipPending = false;
        /**
         * Stopwatch base minus the time at pause, a negative number of milliseconds; onClipResumed
         * adds it back.
         */
        private long pausedElapsed;
        /**
         * Null until the first startFullscreenCamera inflates the camera stub.
         */
        private CameraView cameraView;
        private final ImageButton closeButton;
        private final ImageButton videoToggleButton;
        private final ImageButton fileSelectorButton;
        private final ImageButton cameraSwitchButton;
        private final Button doneButton;
        private final ImageButton annotationButton;
        private final ViewStub cameraViewStub;

        private final View toggleView;
        private final ImageView toggleImage;

        /**
         * Attached only while idle or paused, so isRecording() being true here means a paused
         * recording. It does nothing at all unless canRedo() allows it.
         */
        private final View.OnClickListener startPauseListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener.canRedo()) {
                    if (PageDetailActionPanel.this.isRecording()) {
                        actionListener.onClear();
                    } else {
                        actionListener.onDragStart(v);
                    }
                }
            }
        };

        /**
         * Attached only during active recording. onPause3 is also the call onViewPaused makes to
         * pause a running clip.
         */
        private final View.OnClickListener stopListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionListener.onPause3();
            }
        };

        /**
         * Picks the camera on the preferred side. If that side has none, it falls back to the
         * other side and flips useFrontCamera so that later starts agree with what actually
         * opened.
         */
        private final View.OnClickListener cameraStartListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int availableCamera =
                        useFrontCamera ? MXCamerasUtil.getFrontCameraId()
                                : MXCamerasUtil.getBackCameraId();
                // Example: useFrontCamera is true but the front id is -1. The back id is used
                // instead, and useFrontCamera becomes false.
                if (availableCamera == -1) {
                    availableCamera =
                            useFrontCamera ? MXCamerasUtil.getBackCameraId()
                                    : MXCamerasUtil.getFrontCameraId();
                    useFrontCamera = !useFrontCamera;
                }
                // Both sides report -1, so no camera can start; it logs and returns without
                // changing the controls.
                if (availableCamera == -1) {
                    Log.i(TAG, "startPreview failed, camera is unavailable");
                    return;
                }
                // An attached fullscreen view only changes its facing. Otherwise it starts the
                // floating camera in file mode (when floating is allowed) and the regular camera
                // in every other case. The camera id is also used as an index into
                // CameraFacing.values(), so it must be within that enum's range.
                if (isCameraAttached()) {
                    cameraView.setFacing(availableCamera);
                } else {
                    if (inFileMode && floatingCameraEnabled) {
                        actionListener.startFloatingCamera(CameraController.CameraFacing.values()[availableCamera]);
                    } else {
                        actionListener.startCamera(CameraController.CameraFacing.values()[availableCamera]);
                    }
                }
            }
        };

        /**
         * Calls onShow, the same call onViewPaused makes when a camera is running.
         */
        private final View.OnClickListener cancelClipListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionListener.onShow();
            }
        };

        /**
         * Gives up, with useFrontCamera unchanged, when the other side has no camera. Otherwise it
         * flips the flag first, so any later start uses the new side, and then sets the facing
         * directly on an attached fullscreen view or asks the listener to switch.
         */
        private final View.OnClickListener switchCameraListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int alternateCamera =
                        useFrontCamera ? MXCamerasUtil.getBackCameraId()
                                : MXCamerasUtil.getFrontCameraId();
                if (alternateCamera == -1) {
                    Log.d(TAG, "ClipActionPanel: switch camera failed: no alternative camera");
                    return;
                }
                useFrontCamera = !useFrontCamera;
                if (fullscreen && isCameraAttached()) {
                    cameraView.setFacing(alternateCamera);
                } else {
                    actionListener.switchCamera(CameraController.CameraFacing.values()[alternateCamera]);
                }
            }
        };

        private final TextView durationView;
        private final Stopwatch clipTimer;
        /**
         * Example: a tick of 1 h 2 min 5 s shows the formatted text and reports 1*3600 + 2*60 + 5
         * = 3725 seconds to recordStatusListener.
         */
        private final Stopwatch.TimeListener clipDurationListener = new Stopwatch.TimeListener() {

            @Override
            public void onTimeChanged(long hours, long minutes, long seconds) {
                if (durationView != null) {
                    durationView.setText(AppUiUtils.formatHms(hours, minutes, seconds));
                }
                if (recordStatusListener != null) {
                    recordStatusListener.onRecordDurationChanged((int) (hours * 3600 + minutes * 60 + seconds));
                }
            }
        };

        /**
         * Rebuilds the visibility, icons and click listeners of every clip control from the
         * current flags and the recording state. Callers change state first and then call this.
         * Because each listener is reattached here, what a button does depends on when this last
         * ran.
         */
        private void updateClipControls() {
            // While the flipper shows the page actions (child 0), nothing is drawn. State changed
            // in the meantime takes effect on the first call after the clip controls are
            // displayed.
            if (!isClipPanelShown()) {
                return;
            }

            // Active recording: the toggle becomes a pause button wired to stopListener.
            if (PageDetailActionPanel.this.isRecording() && !PageDetailActionPanel.this.isRecordingPaused()) {
                // Annotation button and checkbox follow the flags from setAnnotationMode, but stay
                // hidden while a fullscreen camera is running.
                annotationButton.setVisibility((annotationVisible && !(cameraStarted && fullscreen)) ? View.VISIBLE
                        : View.GONE);
                clipCheckBox
                        .setVisibility((checkboxVisible && !(cameraStarted && fullscreen)) ? View.VISIBLE
                                : View.GONE);
                // The checkbox is unchecked on every rebuild, in both branches.
                clipCheckBox.setChecked(false);
                cameraSwitchButton.setVisibility(cameraStarted && fullscreen && hasMultipleCameras() ? View.VISIBLE
                        : View.GONE);
                toggleView.setOnClickListener(stopListener);
                toggleView.setVisibility(View.VISIBLE);
                toggleImage.clearAnimation();
                toggleImage.setImageResource(R.drawable.clip_toggle_inner_pause);
                // The file selector is offered only for a prepared video clip. The video toggle is
                // offered only when video clips are enabled and none is prepared; with the camera
                // on it cancels (onShow), with the camera off it starts one.
                fileSelectorButton.setVisibility(clipPrepared ? View.VISIBLE : View.GONE);
                videoToggleButton.setVisibility(videoClipEnabled && !clipPrepared ? View.VISIBLE
                        : View.GONE);
                videoToggleButton
                        .setImageResource(cameraStarted ? R.drawable.page_clip_video_on
                                : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(cameraStarted ? cancelClipListener
                        : cameraStartListener);
                // Done and close are never shown during active recording.
                doneButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            } else {
                // Idle or paused: the toggle becomes a start button. Annotation button and
                // checkbox are always hidden here.
                annotationButton.setVisibility(View.GONE);
                clipCheckBox.setVisibility(View.GONE);
                clipCheckBox.setChecked(false);
                // The switch button appears only when not recording at all, with a fullscreen
                // camera running and at least two cameras.
                cameraSwitchButton
                        .setVisibility(
                                (PageDetailActionPanel.this.isRecording() || !cameraStarted || !fullscreen || !hasMultipleCameras()) ? View.GONE
                                        : View.VISIBLE);
                toggleView.setOnClickListener(startPauseListener);
                toggleView.setVisibility(View.VISIBLE);
                // clearAnimation ends any blink chain from before. A new chain starts only for a
                // paused recording, and fadeOutAnimation opens it.
                toggleImage.clearAnimation();
                toggleImage.setImageResource(R.drawable.clip_toggle_inner_start);
                if (PageDetailActionPanel.this.isRecording()) {
                    toggleImage.startAnimation(fadeOutAnimation);
                }
                fileSelectorButton.setVisibility((PageDetailActionPanel.this.isRecording() || !clipPrepared) ? View.GONE
                        : View.VISIBLE);
                videoToggleButton
                        .setVisibility((PageDetailActionPanel.this.isRecording() || !videoClipEnabled || clipPrepared) ? View.GONE
                                : View.VISIBLE);
                videoToggleButton
                        .setImageResource(!PageDetailActionPanel.this.isRecording() && cameraStarted ? R.drawable.page_clip_video_on
                                : R.drawable.page_clip_video_off);
                // While paused, the video toggle always gets cameraStartListener. When idle, it
                // gets cancelClipListener only if a camera is already running.
                videoToggleButton.setOnClickListener(PageDetailActionPanel.this.isRecording()
                        || !cameraStarted ? cameraStartListener : cancelClipListener);
                // Done is offered only for a paused recording.
                doneButton.setVisibility(PageDetailActionPanel.this.isRecording() ? View.VISIBLE : View.GONE);
                // Close is only ever made visible in this branch and never hidden here. The
                // active-recording branch and onClipStopped are what hide it.
                if (inFileMode || (cameraStarted && fullscreen)) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The blink swings the toggle image between half and full opacity.
         */
        private final Animation fadeInAnimation = new AlphaAnimation(0.5f, 1f);
        private final Animation fadeOutAnimation = new AlphaAnimation(1f, 0.5f);

        // Alternates the two fade animations while the recording is paused.
        private final Animation.AnimationListener blinkAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the opposite fade only while the recording is paused keeps the chain
                // going. Once recording resumes or stops, no new animation starts and the blinking
                // ends.
                if (PageDetailActionPanel.this.isRecording() && isRecordingPaused()) {
                    toggleImage
                            .startAnimation(animation == fadeInAnimation ? fadeOutAnimation
                                    : fadeInAnimation);
                }
            }
        };

        /**
         * Called only while the clip controls are shown (see the public onViewPaused). A running
         * camera is stopped through onShow and marked for restart. An actively running clip is
         * paused through onPause3 and marked for resume. A paused or idle clip is left as it is.
         */
        void onViewPaused() {
            Log.d(TAG, "onViewPaused...");
            if (cameraStarted) {
                actionListener.onShow();
                resumeCameraPending = true;
            } else {
                resumeCameraPending = false;
            }
            if (PageDetailActionPanel.this.isRecording() && !isRecordingPaused()) {
                actionListener.onPause3();
                resumeClipPending = true;
            } else {
                resumeClipPending = false;
            }
        }

        /**
         * Redraws the controls first, then undoes only what onViewPaused interrupted. Both pending
         * flags are cleared even when nothing is restarted.
         */
        void onViewResumed() {
            Log.d(TAG, "onViewResumed...");
            updateClipControls();
            if (resumeCameraPending) {
                if (!cameraStarted) {
                    // Restarts the camera on the side useFrontCamera names. The fullscreen camera
                    // comes back if it was the last one used or if floating is disabled; otherwise
                    // the floating camera does.
                    final int activeCamera =
                            useFrontCamera ? MXCamerasUtil.getFrontCameraId()
                                    : MXCamerasUtil.getBackCameraId();
                    if (fullscreen || !floatingCameraEnabled) {
                        actionListener.startCamera(CameraController.CameraFacing.values()[activeCamera]);
                    } else {
                        actionListener.startFloatingCamera(CameraController.CameraFacing.values()[activeCamera]);
                    }
                }
                resumeCameraPending = false;
            }
            if (resumeClipPending) {
                // Resumes through onClear, the same call startPauseListener makes for a paused
                // recording, and only when canRedo() allows it.
                if (actionListener.canRedo()) {
                    if (PageDetailActionPanel.this.isRecording()) {
                        actionListener.onClear();
                    }
                }
                resumeClipPending = false;
            }
        }

        /**
         * Shows the camera full screen on cameraId, inflating and attaching the view as needed,
         * then records the start with onCameraStarted(true).
         */
        void startFullscreenCamera(int cameraId) {
            Log.i(TAG, "startFullscreenCamera: facing={}", cameraId);
            // The first call inflates the camera stub; cameraView being non-null afterwards keeps
            // the stub from being inflated a second time.
            if (cameraView == null) {
                Log.i(TAG, "startFullscreenCamera: initialize camera view.");
                fullscreenCameraContainer = (ViewGroup) cameraViewStub.inflate();
                cameraView = (CameraView) fullscreenCameraContainer.findViewById(R.id.camera);
                minCameraButton = (ImageButton) fullscreenCameraContainer
                        .findViewById(R.id.btn_min_camera);
                minCameraButton.setOnClickListener(this);
            }
            // Views fresh from inflation already have a parent and are skipped here. Views
            // detached by stopFullscreenCamera are added back, and the parent check avoids the
            // exception addView throws for a view that already has a parent.
            if (cameraView.getParent() == null) {
                Log.i(TAG, "startFullscreenCamera: show camera view");
                fullscreenCameraContainer.addView(cameraView);
                fullscreenCameraContainer.addView(minCameraButton);
                fullscreenCameraContainer.setVisibility(View.VISIBLE);
            }
            // The minimize button appears only in file mode, which matches the guard in onClick.
            minCameraButton.setVisibility(inFileMode ? View.VISIBLE : View.GONE);
            cameraView.setFacing(cameraId);
            if (!cameraView.a()) {
                cameraView.c();
            }
            onCameraStarted(true);
        }

        /**
         * Works even before any camera view exists; in that case it only records the stop and
         * redraws the controls.
         */
        void stopFullscreenCamera(boolean reset) {
            if (cameraView != null) {
                cameraView.d();
                if (isCameraAttached()) {
                    Log.i(TAG, "stopFullscreenCamera: hide camera view");
                    fullscreenCameraContainer.removeView(cameraView);
                    fullscreenCameraContainer.removeView(minCameraButton);
                    fullscreenCameraContainer.setVisibility(View.GONE);
                }
            }
            onCameraStopped(true);
        }

        /**
         * fullscreen is true when called from startFullscreenCamera and false when called from
         * notifyCameraStarted.
         */
        void onCameraStarted(boolean fullscreen) {
            Log.d(TAG, "onCameraStarted, isFullscreen={}", fullscreen);
            cameraStarted = true;
            this.fullscreen = fullscreen;
            updateClipControls();
        }

        /**
         * The fullscreen argument is only logged. The field keeps the value from the last start.
         */
        void onCameraStopped(boolean fullscreen) {
            Log.d(TAG, "onCameraStopped, isFullscreen={}", fullscreen);
            cameraStarted = false;
            updateClipControls();
        }

        /**
         * video=true means a video clip is prepared; false puts the controller in file mode.
         * updateClipControls must run before performClick so that the click reaches the listener
         * just attached for the current camera state.
         */
        void onClipPrepared(boolean video) {
            Log.d(TAG, "onClipPrepared");
            clipPrepared = video;
            inFileMode = !video;
            updateClipControls();
            if (videoClipEnabled) {
                videoToggleButton.performClick();
            }
            // Enters clip mode through the superclass and shows a zero duration before the panel
            // appears.
            setClipMode(true, false);
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(AppUiUtils.formatHms(0, 0, 0));
            showPanel();
        }

        /**
         * In file mode the camera no longer counts as fullscreen. This hides the switch button and
         * makes the close button depend on file mode.
         */
        void onClipFileOpened() {
            Log.d(TAG, "onClipFileOpened");
            inFileMode = true;
            if (fullscreen) {
                fullscreen = false;
            }
            updateClipControls();
        }

        /**
         * A base of "now" makes the stopwatch count from zero.
         */
        void onClipStarted() {
            Log.d(TAG, "onClipStarted");
            updateClipControls();
            clipTimer.setBaseTime(SystemClock.elapsedRealtime());
            clipTimer.start();
            durationView.setVisibility(View.VISIBLE);
        }

        /**
         * Example: base 10,000 ms, paused at 13,000 ms, so pausedElapsed = -3,000. While paused
         * the duration shows the Paused text.
         */
        void onClipPaused() {
            Log.d(TAG, "onClipPaused");
            updateClipControls();
            pausedElapsed = clipTimer.getBaseTime() - SystemClock.elapsedRealtime();
            clipTimer.stop();
            durationView.setText(R.string.Paused);
        }

        /**
         * Example: resumed at 20,000 ms with pausedElapsed -3,000, so the new base is 17,000 ms
         * and the duration carries on from 3 s.
         */
        void onClipResumed() {
            Log.d(TAG, "onClipResumed");
            updateClipControls();
            clipTimer.setBaseTime(SystemClock.elapsedRealtime() + pausedElapsed);
            clipTimer.start();
        }

        /**
         * Clears everything the clip run set up: close button and duration hidden, stopwatch and
         * pause offset reset, clip mode left.
         */
        void onClipStopped() {
            Log.d(TAG, "onClipStopped");
            closeButton.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            clipTimer.reset();
            pausedElapsed = 0;
            setClipMode(false, true);
        }

        /**
         * Redraws immediately so the video toggle appears or disappears.
         */
        void setVideoClipEnabled2(boolean enabled) {
            videoClipEnabled = enabled;
            updateClipControls();
        }

        /**
         * Only stored. It affects the next camera start in cameraStartListener or onViewResumed.
         */
        void setFloatingCameraEnabled2(boolean enabled) {
            floatingCameraEnabled = enabled;
        }

        /**
         * Stores both flags for later redraws, but applies them right away only during active
         * recording, using the same rule as updateClipControls. In any other state they wait for
         * that branch.
         */
        void setAnnotationMode(boolean show, boolean checkbox) {
            annotationVisible = show;
            checkboxVisible = checkbox;
            if (PageDetailActionPanel.this.isRecording() && !isRecordingPaused()) {
                annotationButton
                        .setVisibility((show && !(cameraStarted && fullscreen)) ? View.VISIBLE
                                : View.GONE);
                clipCheckBox.setVisibility((!checkbox || (cameraStarted && fullscreen)) ? View.GONE
                        : View.VISIBLE);
            }
        }
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    /**
     * Always makes the container visible; the flag only enables or disables the comments button.
     * Before inflation it does nothing.
     */
    public void setCommentsEnabled(boolean enable) {
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
            commentsButton.setEnabled(enable);
        }
    }

    public void setRecordButtonEnabled(boolean enable) {
        // Below Lollipop the record button keeps its state. Otherwise it is enabled only when
        // requested and the session callback, if present, allows clips. The front-camera check
        // from onFinishInflate is not repeated here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "showPageRecButton: clip disabled for 4.x!");
            return;
        }
        boolean featureEnabled = true;
        if (SessionManager.getInstance().getSessionCallback() != null) {
            featureEnabled = SessionManager.getInstance().getSessionCallback().isClipEnabled();
        }
        if (recordButton != null) {
            recordButton.setEnabled(enable && featureEnabled);
        }
    }

    public void showPaginationView(boolean show) {
        // Refuses while the main toolbar is not visible and the annotation mode is 0.
        if (mainToolbar.getVisibility() != View.VISIBLE && AnnotationStyle.getInstance().getMode() == 0) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
            return;
        }
        if (paginationView != null) {
            paginationView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The crop button is disabled every time, even when shown. The superclass is told it was shown
     * whenever visible is true, even if the button is null.
     */
    public void setCropButtonVisible(boolean visible) {
        if (cropButton != null) {
            cropButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            cropButton.setEnabled(false);
        }
        if (visible) {
            super.onCropButtonShown();
        }
    }

    @Override
    public void showPageAnnotationButton(boolean show, boolean animation) {
        Log.d(TAG, "showPageAnnotationButton, {}, {}", show, animation);
        super.showPageAnnotationButton(show, animation);
        // The annotation button in the clip controls is offered only when not editing. The
        // animation flag is passed on as the checkbox flag.
        clipController.setAnnotationMode(show && !actionListener.isEditing(), animation);
    }

    @Override
    public void setAutoHideEnabled(boolean enabled) {
        super.setAutoHideEnabled(enabled);
        // Disabling drops any pending message 1. Enabling posts message 1 to autoHideHandler 2000
        // ms from now.
        if (!enabled) {
            if (autoHideHandler != null) {
                autoHideHandler.removeMessages(1);
            }
        } else {
            if (autoHideHandler != null) {
                autoHideHandler.sendEmptyMessageDelayed(1, 2000L);
            }
        }
    }

    /**
     * Back to the page actions (flipper child 0), with comments and more shown. onClipStopped
     * resets the duration and stopwatch and leaves clip mode.
     */
    @Override
    public void onPanelShown() {
        super.onPanelShown();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
        }
        if (this.mainToolbar != null) {
            ((ViewFlipper) this.mainToolbar).setDisplayedChild(0);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
        clipController.onClipStopped();
    }

    /**
     * Switches to the clip controls (child 1) and keeps the toolbar visible. onClipStarted
     * restarts the stopwatch from zero.
     */
    @Override
    public void onPanelHidden() {
        super.onPanelHidden();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (this.mainToolbar != null) {
            ((ViewFlipper) this.mainToolbar).setDisplayedChild(1);
            this.mainToolbar.setVisibility(View.VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
        clipController.onClipStarted();
    }

    /**
     * Forwards to onClipResumed, which restarts the stopwatch from the saved pause offset.
     */
    @Override
    public void onPanelPaused() {
        super.onPanelPaused();
        clipController.onClipResumed();
    }

    /**
     * Forwards to onClipPaused, which saves the stopwatch offset and shows the Paused text.
     */
    @Override
    public void onPanelResumed() {
        super.onPanelResumed();
        clipController.onClipPaused();
    }

    /**
     * In read-only mode the answer is always false. Otherwise it is true as soon as any one of
     * comments, crop, action, sign or record is present and enabled.
     */
    @Override
    protected boolean hasEnabledActionButton() {
        if (super.isReadOnly()) {
            return false;
        }
        if (commentsButton != null && commentsButton.isEnabled()) {
            return true;
        }
        if (cropButton != null && cropButton.isEnabled()) {
            return true;
        }
        if (actionButton != null && actionButton.isEnabled()) {
            return true;
        }
        if (signButton != null && signButton.isEnabled()) {
            return true;
        }
        if (recordButton != null && recordButton.isEnabled()) {
            return true;
        }

        return false;
    }

    /**
     * Shows the panel when there is something to act on, and otherwise hides it through
     * dismissClipPanel.
     */
    public void togglePanel() {
        if (hasEnabledActionButton()) {
            showPanel();
        } else {
            dismissClipPanel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The record button, crop, bookmark, more, sign and pagination views are used without null
        // checks, so the layout must contain these ids. Comments and its count are checked and may
        // be missing.
        recordButton = (BrandingStateImageView) super.findViewById(R.id.page_record);
        recordButton.setOnClickListener(this);
        boolean featureEnabled = true;
        if (SessionManager.getInstance().getSessionCallback() != null) {
            featureEnabled = SessionManager.getInstance().getSessionCallback().isClipEnabled();
        }
        // Example: on Lollipop or later with a front camera (id not -1) and clips allowed, the
        // button is enabled. Any one condition failing leaves it disabled.
        recordButton.setEnabled((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                && (MXCamerasUtil.getFrontCameraId() != -1) && featureEnabled);

        // Needs the clip views of this layout, which exist only after super.onFinishInflate.
        clipController = new ClipController(this);

        commentsButton = (ImageView) super.findViewById(R.id.page_comments);
        if (commentsButton != null) {
            commentsButton.setOnClickListener(this);
        }
        commentsCountView = (TextView) super.findViewById(R.id.tv_comments_count);
        if (commentsCountView != null) {
            // Tints the count badge's background with the branding color filter; assumes that
            // background is set.
            commentsCountView.getBackground().setColorFilter(
                    BrandingManager.getInstance().getBrandingColorFilter());
        }
        commentsContainer = super.findViewById(R.id.comments_container);

        cropButton = (BrandingStateImageView) super.findViewById(R.id.page_crop);
        cropButton.setOnClickListener(this);

        bookmarkButton = (BrandingStateImageView) super.findViewById(R.id.iv_flow_book_mark);
        bookmarkButton.setOnClickListener(this);

        moreButton = (ImageButton) super.findViewById(R.id.page_more);
        moreButton.setOnClickListener(this);

        signButton = (ImageView) super.findViewById(R.id.page_sign);
        // The sign button starts hidden until setSignButtonEnabled allows it.
        signButton.setVisibility(View.GONE);
        signButton.setOnClickListener(this);

        signPanelStub = (ViewStub) findViewById(R.id.stub_sign_panel);
        paginationView = (PaginationView) findViewById(R.id.pagination_view);
        // Hidden until refreshPaginationVisibility or showPaginationView shows it.
        paginationView.setVisibility(View.GONE);
        paginationView.setOnClickListener(this);
    }

    @Override
    protected void refreshPaginationVisibility() {
        super.refreshPaginationVisibility();
        // Acts only when the listener reports changes. Once the sign panel has been inflated,
        // shown or not, the pagination label is forced visible; otherwise it copies the main
        // toolbar's visibility, such as GONE while the sign panel hides the toolbar.
        if (paginationView != null && actionListener != null && actionListener.hasChanges()) {
            paginationView.setVisibility(signPanel != null? View.VISIBLE:mainToolbar.getVisibility());
        }
    }

    @Override
    public void onClick(View v) {
        // Every view wired with setOnClickListener(this) lands here. Ids not matched fall through
        // to the superclass.
        final int id = v.getId();

        if (id == R.id.page_comments) {
            onCommentsClicked(v);
        } else if (id == R.id.page_record) {
            onRecordClicked(v);
        } else if (id == R.id.page_more || id == R.id.btn_right_image) {
            onMoreClicked(v);
        } else if (id == R.id.more_todo) {
            onTodoClicked(v);
        } else if (id == R.id.more_delete) {
            onDeleteClicked(v);
        } else if (id == R.id.page_sign) {
            onSignClicked();
        } else if (id == R.id.btn_left_text) {
            // The sign action bar buttons act according to the current annotation mode.
            switch (AnnotationStyle.getInstance().getMode()) {
            // Modes 1 and 4 share onDismiss2. Mode 2 calls onUndo and mode 3 closes the sign
            // panel. Any other mode does nothing.
            case 1:
                if (actionListener != null) {
                    actionListener.onDismiss2();
                }
                break;
            case 2:
                if (actionListener != null) {
                    actionListener.onUndo();
                }
                break;
            case 3:
                if (actionListener != null) {
                    actionListener.onCloseSignPanel();
                }
                break;
            case 4:
                if (actionListener != null) {
                    actionListener.onDismiss2();
                }
                break;
            }
        } else if (id == R.id.btn_right_text) {
            switch (AnnotationStyle.getInstance().getMode()) {
            // Mode 1 saves, modes 2 and 4 call onStart, mode 3 starts signing; any other mode does
            // nothing.
            case 1:
                if (actionListener != null) {
                    actionListener.onSave();
                }
                break;
            case 2:
                if (actionListener != null) {
                    actionListener.onStart();
                }
                break;
            case 3:
                if (actionListener != null) {
                    actionListener.onStartSigning();
                }
                break;
            case 4:
                if (actionListener != null) {
                    actionListener.onStart();
                }
                break;
            }
        } else if(id == R.id.iv_prev_page){
            if (actionListener != null) {
                actionListener.onPrevious();
            }
        } else if(id == R.id.iv_next_page){
            if (actionListener != null) {
                actionListener.onRefreshAll();
            }
        } else if(id == R.id.btn_prev_sign){
            if (actionListener != null) {
                actionListener.onSelectAll();
            }
        } else if(id == R.id.btn_next_sign){
            if (actionListener != null) {
                actionListener.onRedo();
            }
        } else if(id == R.id.pagination_view){
            if (actionListener != null) {
                actionListener.onStop();
            }
        } else if (id == R.id.iv_flow_book_mark) {
            // Flips the activated state first, then reports the new value, so the listener gets
            // the state after the click.
            v.setActivated(!v.isActivated());
            if (actionListener != null) {
                actionListener.onVisibility(v.isActivated());
            }
        } else if (id == R.id.tv_signed_title){
            if (actionListener != null) {
                actionListener.onHeaderClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * current is zero-based. Example: total 3 gives current 0 next only, current 1 both, current 2
     * previous only; total 1 hides both. Before the sign panel is inflated, nothing happens.
     */
    public void updatePageNavButtons(int current, int total) {
        if (prevPageButton != null) {
            prevPageButton.setVisibility(current > 0 ? View.VISIBLE : View.GONE);
        }
        if (nextPageButton != null) {
            nextPageButton.setVisibility(current < total - 1 ? View.VISIBLE : View.GONE);
        }
    }

    public void setSignButtonEnabled(boolean enable) {
        // Visibility follows enabled: a disabled sign button is removed from the layout rather
        // than greyed out. The session callback, if present, can veto it through isSignEnabled.
        boolean featureEnabled = true;
        if (SessionManager.getInstance().getSessionCallback() != null) {
            featureEnabled = SessionManager.getInstance().getSessionCallback().isSignEnabled();
        }
        if (signButton != null) {
            signButton.setEnabled(enable && featureEnabled);
            signButton.setVisibility(enable && featureEnabled ? View.VISIBLE : View.GONE);
        }
    }

    public View getSignButton() {
        return signButton;
    }

    public CameraView getCameraView() {
        return clipController.cameraView;
    }

    /**
     * Inflates the sign panel on the first call, then lets the sign panel's bottom bar replace the
     * bottom panel. Labels and sign-navigation buttons are set per annotation mode; modes other
     * than 1 to 4 only switch visibility.
     */
    public void showSignPanel(boolean show) {
        ensureSignPanelInflated();
        signPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.GONE);
        }
        // The sign panel's bottom bar takes the toolbar's place (isMainToolbarAllowed).
        mainToolbar.setVisibility(show ? View.GONE : View.VISIBLE);
        // Mode 1: Cancel/Send (bold). The prev/next sign buttons end up hidden because
        // setSignButtonsState(false) runs last, and the bookmark is hidden.
        if (AnnotationStyle.getInstance().getMode() == 1) {
            signActionBar.setLeftText(R.string.Cancel);
            signActionBar.showRightTextBold(R.string.Send);
            prevSignButton.setVisibility(View.VISIBLE);
            nextSignButton.setVisibility(View.VISIBLE);
            setSignButtonsState(false);
            setBookmarkVisible(false);
        } else if (AnnotationStyle.getInstance().getMode() == 3) {
            signActionBar.setLeftText(R.string.Close);
            signActionBar.showRightText(R.string.SIGN);
            signActionBar.setSignTitleVisible(false);
            setSignButtonsState(false);
        } else if (AnnotationStyle.getInstance().getMode() == 2
                || AnnotationStyle.getInstance().getMode() == 4) {
            signActionBar.setLeftText(R.string.Cancel);
            signActionBar.showRightTextBold(R.string.Finish);
            signActionBar.setSignTitleVisible(false);
            if (AnnotationStyle.getInstance().getMode() == 2) {
                setSignButtonsState(true);
            } else {
                setSignButtonsState(false);
            }
            setBookmarkVisible(false);
        }
    }

    @Override
    protected boolean isMainToolbarAllowed() {
        // The toolbar is allowed unless the sign panel exists and is visible.
        return signPanel == null || signPanel.getVisibility() != View.VISIBLE;
    }

    @Override
    protected boolean isSignPanelShown() {
        // True from the first inflation onward, even while the sign panel is hidden.
        return signActionBar != null;
    }

    public boolean isSignPanelInflated() {
        return signPanel != null;
    }

    public void setSignTitle(String title) {
        if (signActionBar != null) {
            // The plain title is cleared so only the sign title shows. Before inflation nothing
            // happens.
            signActionBar.setTitle("");
            signActionBar.setSignTitle(title);
        }
    }

    public void setSignTitleClickListener(View.OnClickListener listener) {
        if (signActionBar != null) {
            signActionBar.setSignTitleOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        if (signActionBar != null) {
            signActionBar.setTitle(title);
        }
    }

    public void setSignActionBarState(boolean allowSelectAll, boolean result) {
        // allowSelectAll brings back the right-hand buttons with the given enabled state; false
        // hides them. It has no effect before inflation.
        if (allowSelectAll) {
            if (signActionBar != null) {
                signActionBar.restoreRightButtons();
                signActionBar.setRightEnabled(result);
            }
        } else {
            if (signActionBar != null) {
                signActionBar.hideRightButtons();
            }
        }
    }

    public void updateBookmarkAndMore(boolean show) {
        // Before the sign panel exists this returns without touching the toolbar bookmark either.
        // Both branches set the bookmark from the enable_bookmark flag; only the more image
        // differs.
        if (signActionBar == null) {
            return;
        }
        if (show) {
            signActionBar.showRightImage(R.drawable.mx_ic_more);
            setBookmarkVisible(FlagManager.getInstance().isEnabled(R.bool.enable_bookmark));
        } else {
            signActionBar.hideRightButtons();
            setBookmarkVisible(FlagManager.getInstance().isEnabled(R.bool.enable_bookmark));
        }
    }

    public void setOnRecordStatusListener(RecordStatusListener listener) {
        recordStatusListener = listener;
    }

    /**
     * Forwards directly; the controller handles a camera view that was never created.
     */
    public void stopFullscreenCamera(boolean reset) {
        clipController.stopFullscreenCamera(reset);
    }

    public void startFullscreenCamera(int cameraId) {
        clipController.startFullscreenCamera(cameraId);
    }

    /**
     * Switches the toolbar to the clip controls (child 1) and hides comments and more. It then has
     * the controller prepare the clip, which redraws the controls and shows the panel.
     */
    public void showClipActionPanel(boolean clipPrepared) {
        Log.d(TAG, "showClipActionPanel...");
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (this.mainToolbar != null) {
            ((ViewFlipper) this.mainToolbar).setDisplayedChild(1);
            this.mainToolbar.setVisibility(View.VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
        clipController.onClipPrepared(clipPrepared);
    }

    public boolean isClipPanelShown() {
        // Child 1 is the clip controls. The cast means mainToolbar must be a ViewFlipper.
        return ((ViewFlipper) this.mainToolbar).getDisplayedChild() == 1;
    }

    public void dismissClipPanel() {
        // Only hides; an already hidden panel is left as it is.
        if (isPanelVisible()) {
            setPanelVisible(false);
        }
    }

    public void notifyClipFileOpened() {
        clipController.onClipFileOpened();
    }

    public void notifyCameraStarted() {
        // false marks a camera started outside the fullscreen view, which the switch button and
        // the close rule treat differently.
        clipController.onCameraStarted(false);
    }

    public void notifyCameraStopped() {
        clipController.onCameraStopped(false);
    }

    public void setClipActionVisible(boolean enabled) {
        // Always passes true, so when shown, the right-hand buttons are enabled.
        setSignActionBarState(enabled, true);
    }

    public void onViewPaused() {
        // The controller is told about view pauses and resumes only while the clip controls are
        // displayed; in other states both calls do nothing.
        if (isClipPanelShown()) {
            clipController.onViewPaused();
        }
    }

    public void onViewResumed() {
        if (isClipPanelShown()) {
            clipController.onViewResumed();
        }
    }

    public String getNextSignButtonText() {
        // Null until the sign panel has been inflated.
        if (nextSignButton != null) {
            return nextSignButton.getText().toString();
        }
        return null;
    }

    public void setNextSignButtonText(int text) {
        if (nextSignButton != null) {
            nextSignButton.setText(text);
        }
    }

    protected void setBookmarkActivated(boolean activated) {
        // Keeps the sign action bar's bookmark and the toolbar bookmark in the same activated
        // state; either may be missing.
        if (signActionBar != null) {
            signActionBar.setBookmarkActivated(activated);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setActivated(activated);
        }
    }

    public void setBookmarkVisible(boolean visible) {
        // Applies to both bookmark copies, and removes the toolbar one from layout when hidden.
        if (signActionBar != null) {
            signActionBar.setBookmarkVisible(visible);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCommentsCount(int count) {
        if (commentsCountView != null) {
            // Example: 0 clears and hides the badge, 42 shows "42", and anything above 99, such as
            // 100, shows "...".
            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(View.GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(count));
                }
            }
        }
    }

    public void setVideoClipEnabled(boolean enabled) {
        clipController.setVideoClipEnabled2(enabled);
    }

    public void setFloatingCameraEnabled(boolean enabled) {
        clipController.setFloatingCameraEnabled2(enabled);
    }

    public void setPaginationInfo(String info, boolean visible, int footerHeight) {
        if (paginationView != null) {
            // Assumes the label's layout params support margins. footerHeight becomes its bottom
            // margin, which keeps it above the footer.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) paginationView.getLayoutParams();
            lp.setMargins(0, 0 ,0, footerHeight);
            paginationView.setText(info);
            paginationView.setIndicatorVisible(visible);
        }

    }
}

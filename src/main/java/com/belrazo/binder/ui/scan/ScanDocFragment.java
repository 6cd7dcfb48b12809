/*
 * Provides the camera screen that adds pages to the document shared with ManageDocFragment through
 * the activity-scoped view model. Preview frames go from mPreviewCallback to scanPreview, and the
 * result comes back to mScanCallback. That callback draws the detected outline and hint, then
 * either asks for the next frame or starts an automatic capture. A taken picture goes through
 * onPictureTaken to addPage, and mAddPageCallback navigates back up on success. Deferred work is
 * posted to mHandler, and its pending runnables are dropped on close and in onDestroyView.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Point;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.core.util.ViewAnimUtils;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

public class ScanDocFragment extends BaseFragment {
    private final static String TAG = ScanDocFragment.class.getSimpleName();

    private DocScanViewModel mViewModel;
    private TextView mPagesTextView;
    private ImageButton mShutterButton;
    private ImageButton mCloseButton;
    private TextView mAutoScanView;
    private DocDetectView mDocDetectView;
    private CameraView mCameraView;
    private DocScanFlashView mFlashView;
    private ShutterAnimation mAnimation;

    /**
     * Starts the shutter animation and disables the button. mAddPageCallback or onAutoTakePicture
     * re-enables it once the outcome is known.
     */
    private final View.OnClickListener mShutterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCameraView.e();
            mAnimation.start();
            mShutterButton.setEnabled(false);
        }
    };

    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes every pending runnable, such as a delayed return or a next-frame request, so
            // none runs after the flow is cancelled.
            mHandler.removeCallbacksAndMessages(null);
            mViewModel.cancel();
        }
    };

    private final View.OnClickListener mPagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnManageView();
        }
    };

    private final View.OnClickListener mAutoScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Turning auto scan on requests a frame, which restarts the scan loop. Turning it off
            // only hides the outline, and the loop stops because onScanned no longer asks for
            // frames.
            updateAutoScanView(!mViewModel.isAutoScan());
            if (mViewModel.isAutoScan()) {
                nextPreviewFrame();
            } else {
                mDocDetectView.hide();
            }
        }
    };

    private final DocScanViewModel.ScanCallback mScanCallback =
            new DocScanViewModel.ScanCallback() {
        @Override
        public void onAutoTakePicture(boolean success) {
            // On success, the overlay stays for 1000 ms before the animation stops and the screen
            // returns. The shutter is re-enabled on every outcome.
            if (success) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimation.stop();
                        returnManageView();
                    }
                }, 1000);
            } else {
                // Auto scan failed, let user try again.
                mCameraView.c();
            }
            // Enable shutter anyway so that user could take picture manually.
            mShutterButton.setEnabled(true);
        }

        @Override
        public void onScanned(int state, Point[] points, boolean autoCapture) {
            // getString needs an attached fragment, so a result arriving after detachment is
            // dropped.
            if (getContext() == null) return;
            // Auto scan was switched off while a frame was being scanned. Returning here without
            // nextPreviewFrame ends the loop.
            if (!mViewModel.isAutoScan()) {
                mDocDetectView.hide();
                return;
            }

            // State 0 discards the points, so show receives null. State 4 draws in green and every
            // other state in white. For example, state 2 shows the Move_closer hint in white.
            if (state == 0) {
                points = null;
            }
            int color = 4 == state
                    ? R.color.mxGreen
                    : R.color.color_white;
            int textId = state2StringId(state);

            Log.d(TAG, "onScanned: points={}, text={}", points, getString(textId));

            mDocDetectView.show(points, color, getString(textId));

            // Each scanned frame leads to exactly one follow-up, either a capture or a request for
            // the next frame, so scans run one at a time.
            if (autoCapture) {
                mCameraView.d();
                mAnimation.start();
                mShutterButton.setEnabled(false);
            } else {
                nextPreviewFrame();
            }
        }

        // Only states 2, 3 and 4 have their own hints. Any other value, including 0 and 1, shows
        // Scanning.
        private int state2StringId(int state) {
            switch (state) {
                case 2:
                    return R.string. Move_closer;
                case 3:
                    return R.string. Fix_perspective;
                case 4:
                    return R.string. Do_not_move;
                default:
                    return R.string.Scanning;
            }
        }
    };

    /**
     * Does nothing unless mCameraView.a() returns true. The call to mCameraView.b() is posted to
     * mHandler instead of running inside the current callback.
     */
    private void nextPreviewFrame() {
        if (mCameraView.a()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCameraView.b();
                }
            });
        }
    }

    private final CameraView.d_2 mPreviewCallback =
            new CameraView.d_2() {
        @Override
        public void onDataAvailable(byte[] data, int camera, int imageWidth, int imageHeight,
                                    int displayOrientation) {
            // Frames with no data, or with any camera value other than 1, are logged and skipped.
            if (data == null) {
                Log.w(TAG, "onDataAvailable, data is null!");
                return;
            }

            if (camera != 1) {
                Log.w(TAG, "onDataAvailable, unsupported camera type: {}", camera);
                return;
            }

            Size imageSize = new Size(imageWidth, imageHeight);
            Size viewSize = new Size(mCameraView.getWidth(), mCameraView.getHeight());
            Log.d(TAG, "onDataAvailable, imageSize={}, viewSize={}, displayOrientation={}",
                    imageSize, viewSize, displayOrientation);
            // The image size, the view size and the display orientation are passed together with
            // mScanCallback, which receives the scan result.
            mViewModel.scanPreview(data, imageSize, viewSize, displayOrientation, mScanCallback);
        }
    };

    private final DocScanViewModel.Callback mAddPageCallback = new DocScanViewModel.Callback() {
        @Override
        public void onSuccess(boolean success) {
            // Success returns to the manage screen, and failure stays on this screen so the user
            // can retry. The shutter is re-enabled in both cases.
            if (success) {
                returnManageView();
            } else {
                // Take picture failed, let user try again.
                mCameraView.c();
            }
            mShutterButton.setEnabled(true);
        }
    };

    private final CameraView.Callback mCallback =
            new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
            // The preview callback is attached only between camera open and close, so frames reach
            // scanPreview only while the camera is open.
            mCameraView.setManualPreviewCallback(mPreviewCallback);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            mCameraView.setManualPreviewCallback(null);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            Log.d(TAG, "onPictureTaken");
            // Hands the picture bytes to the view model, with mAddPageCallback receiving the
            // result. The mCameraView.d() call is posted to mHandler rather than run inside this
            // callback.
            mViewModel.addPage(data, mAddPageCallback);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCameraView.d();
                }
            });
        }
    };

    private final DocScanFlashView.OnFlashModeChangedListener mOnFlashModeChangedListener =
            new DocScanFlashView.OnFlashModeChangedListener() {
        @Override
        public void onFlashModeSelected(int flashMode) {
            // The mode is stored in the view model as well, and onResume restores it into
            // mFlashView from there.
            mViewModel.setFlashMode(flashMode);
            mCameraView.setFlash(flashMode);
        }
    };

    private final Handler mHandler = new Handler();
    /**
     * Read once in onCreate from the shared page list. The pages label reflects this value and is
     * not refreshed while the fragment lives.
     */
    private int mCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mViewModel = ViewModelProviders.of(activity).get(DocScanViewModel.class);
            mCount = mViewModel.getPages().size();
        }
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_scan_doc, container, false);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        mCameraView.d();
    }

    @Override
    public void onDestroyView() {
        // Drops pending runnables before the views go away, so none touches a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mFlashView.setFlashMode(mViewModel.getFlashMode());
        // Any exception thrown by mCameraView.c() is logged and cancels the whole scan flow
        // through the view model.
        if (!mCameraView.a()) {
            try {
                mCameraView.c();
            } catch (Exception e) {
                Log.w(TAG, "Open Camera failed!", e);
                mViewModel.cancel();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        mFlashView = view.findViewById(R.id.scan_doc_flash);
        mFlashView.setOnFlashModeChangedListener(mOnFlashModeChangedListener);

        mAutoScanView = view.findViewById(R.id.scan_doc_auto);
        mAutoScanView.setOnClickListener(mAutoScanClickListener);

        mCameraView = view.findViewById(R.id.scan_doc_body);

        mDocDetectView = view.findViewById(R.id.scan_doc_detect);
        mDocDetectView.setTextView(view.findViewById(R.id.scan_doc_detect_text));

        mShutterButton = view.findViewById(R.id.scan_doc_shutter);
        mShutterButton.setOnClickListener(mShutterClickListener);

        mCloseButton = view.findViewById(R.id.scan_doc_close);
        mCloseButton.setOnClickListener(mCloseClickListener);

        mCameraView.a(mCallback);

        mPagesTextView = view.findViewById(R.id.scan_doc_pages);
        mPagesTextView.setOnClickListener(mPagesClickListener);

        // The label is hidden when no pages exist. For example, a count of 3 is passed both as the
        // plural quantity and as the format argument.
        if (mCount > 0) {
            mPagesTextView.setVisibility(View.VISIBLE);
            int count = mCount;
            mPagesTextView.setText(BinderSdkController.getQuantityString2(R.plurals.x_pages,
                    count, count));
        } else {
            mPagesTextView.setVisibility(View.GONE);
        }
        mAnimation = new ShutterAnimation(view.findViewById(R.id.scan_doc_overlay),
                view.findViewById(R.id.scan_doc_shutter_taking));

        // Passing the stored value makes changed false here, so the call only applies the matching
        // styling.
        updateAutoScanView(mViewModel.isAutoScan());
    }

    /**
     * Stores the flag in the view model and restyles the toggle: on gives a white background with
     * black text, and off gives a black background with mxGrey60 text. The changed value is only
     * logged.
     */
    private void updateAutoScanView(boolean autoScan) {
        boolean changed = mViewModel.isAutoScan() != autoScan;
        mViewModel.setAutoScan(autoScan);

        int drawableId = autoScan ? R.drawable.doc_scan_white_bg : R.drawable.doc_scan_black_bg;
        mAutoScanView.setBackgroundResource(drawableId);

        int color = getResources().getColor(autoScan ? R.color.color_black : R.color.mxGrey60);
        mAutoScanView.setTextColor(color);

        Log.d(TAG, "changed={}, auto={}, open={}", changed, autoScan, mCameraView.a());
    }

    private void returnManageView() {
        // Looks up the navigation controller from the pages label and navigates up, back to the
        // manage screen.
        Navigation.findNavController(mPagesTextView).navigateUp();
    }

    /**
     * The start method plays the shutter sound, fades the overlay in, and shows and animates the
     * progress view. The stop method clears both animations and hides both views. In this file,
     * stop is called only after a successful automatic capture.
     */
    private class ShutterAnimation {

        private View mOverlayView;
        private View mProgressView;

        ShutterAnimation(View overLay, View progress) {
            mOverlayView = overLay;
            mProgressView = progress;
        }

        void start() {
            MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);
            ViewAnimUtils.fadeIn(mOverlayView, 0);
            mProgressView.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_doc_shutter_progress);
            mProgressView.startAnimation(anim);
        }

        void stop() {
            mOverlayView.clearAnimation();
            mProgressView.clearAnimation();
            mOverlayView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
        }
    }
}

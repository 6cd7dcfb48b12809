/*
 * Hosts a video frame for a live meet and hands it to the meet's video controller as the owner
 * view. The container must implement OnVideoFragmentActionListener, checked on the activity first
 * and then on the parent fragment, or attaching throws; frame taps are forwarded to it. The owner
 * view is set in onViewCreated if setShowOwnerView(true) was called earlier, or later through
 * attachOwnerView, in both cases only while video has started. It is cleared again in
 * onDestroyView.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.meet.participant2.VideoWindowMode;
import com.belrazo.common.framework.R;

/**
 * MeetVideoFragment displays the meet's own video view.
 */
public class MeetVideoFragment extends BaseFragment implements MXVideoFrame.OnEventListener {

    /**
     * This interface must be implemented by the activity or parent fragment that contains this
     * fragment.
     *
     */
    public interface OnVideoFragmentActionListener {
        /**
         * Called when the video frame reports an event.
         */
        void onVideoAction();
    }

    private MXVideoFrame videoFrame;
    private OnVideoFragmentActionListener listener;

    /**
     * Read only in onViewCreated, so it must be set before the view is created to take effect.
     */
    private boolean showOwnerView = false; //attach the owner view when the view is created

    public void setShowOwnerView(boolean show) {
        showOwnerView = show;
    }

    /**
     * Does nothing before the view exists, and unlike onViewCreated it leaves the window mode
     * unchanged.
     */
    public void attachOwnerView() {
        if (LiveMeetManager.getInstance().isVideoStarted() && LiveMeetManager.getInstance().getVideoController() != null) {
            if (videoFrame != null) {
                LiveMeetManager.getInstance().getVideoController().setOwnerView(videoFrame);
            }
        }
    }

    @Override
    public void onClick(MXVideoFrame frame) {
        if (listener != null) {
            listener.onVideoAction();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is checked before the parent fragment, so it is used when both implement
        // the interface.
        if (activity instanceof MeetVideoFragment.OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener) activity;
        } else if (getParentFragment() instanceof MeetVideoFragment.OnVideoFragmentActionListener) {
            listener = ((OnVideoFragmentActionListener) getParentFragment());
        } else {
            throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mxvideo, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The controller's owner view is cleared only when the frame has child views.
        if (videoFrame.getChildCount() != 0) {
            if (LiveMeetManager.getInstance().getVideoController() != null) {
                LiveMeetManager.getInstance().getVideoController().setOwnerView(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_video_container);
        videoFrame.setOnEventListener(this);

        if (showOwnerView) {
            if (LiveMeetManager.getInstance().isVideoStarted() && LiveMeetManager.getInstance().getVideoController() != null) {
                LiveMeetManager.getInstance().getVideoController().setOwnerView(videoFrame);
                // Only this path resets the window mode to normal.
                LiveMeetManager.getInstance().getVideoController().setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
            }
        }
    }
}

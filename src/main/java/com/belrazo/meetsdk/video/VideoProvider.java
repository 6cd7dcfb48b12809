package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.VideoStream;

import java.util.List;

/**
 * The meet's video component: its streams, the spotlight, the camera, and leaving it.
 */
public interface VideoProvider {

    /**
     * Told when the video component stopped, on leave or on an engine error.
     */
    interface StateListener {
        void onVideoStopped(VideoProvider provider);
    }

    List<VideoStream> getTracks();

    void setSpotlight(VideoStream stream, Callback<Void> callback);

    CameraController getCameraController();

    void quit(Callback<Void> callback);
}

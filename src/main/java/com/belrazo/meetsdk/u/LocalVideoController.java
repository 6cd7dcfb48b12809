/*
 * Controls the local camera for a meeting through the provider's AVProvider, rejecting calls until
 * the provider reports that it has joined. selectCamera records the chosen facing and starts local
 * video. toggleCamera stops it, but only after setStream has supplied a stream. Provider results
 * reach the caller's Callback through toApiCallback, which converts AV error codes to MeetError
 * values.
 */
package com.belrazo.meetsdk.u;

import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

public class LocalVideoController implements CameraController {
    private static final String TAG = "a";

    private MeetVideoProvider proxyConfig;
    private VideoStream stream;
    /**
     * Only selectCamera changes this, and it does so even if starting the video later fails.
     */
    private CameraFacing source = CameraFacing.Front;

    public LocalVideoController(final MeetVideoProvider provider) {
        this.proxyConfig = provider;
    }

    @Override
    public CameraFacing getCameraFacing() {
        // Returns null while not joined, whatever facing is stored.
        return proxyConfig.isJoined() ? source : null;
    }

    public VideoStream getStream() {
        return proxyConfig.isJoined() ? stream : null;
    }

    private static AVProvider.ApiCallback toApiCallback(final Callback<Void> callback) {
        // A null callback yields a null ApiCallback, which is passed on to the provider unchanged.
        AVProvider.ApiCallback cb = null;
        if (callback != null) {
            cb = new AVProvider.ApiCallback() {
                @Override
                public void onFailed(final AVProvider.AVErrorCode avEc) {
                    callback.onFailed(MeetErrorImpl.fromAVErrorCode(avEc));
                }

                @Override
                public void onSuccess() {
                    // Callback<Void> completes with null because there is no result value.
                    callback.onCompleted(null);
                }
            };
        }
        return cb;
    }

    public void setStream(final VideoStream stream) {
        this.stream = stream;
    }

    @Override
    public void selectCamera(final CameraFacing source, final Callback<Void> callback) {
        if (!proxyConfig.isJoined()) {
            if (callback != null) {
                // The callback is optional, but the failure is always logged.
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(TAG, "switchOnCamera, video component not valid");
            return;
        }
        Log.d(TAG, "switchOnCamera, source=" + source);
        // Stored before the start call, so getCameraFacing reports the requested facing even
        // before the provider answers.
        this.source = source;
        proxyConfig.getAvProvider().startMyVideo(this.source.getCode(), toApiCallback(callback));
    }

    @Override
    public void toggleCamera(final Callback<Void> callback) {
        if (!proxyConfig.isJoined()) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(260));
            }
            Log.e(TAG, "switchOffCamera, video component not valid");
            return;
        }

        // The stream field is set only through setStream. While it is null, the call fails with
        // 1284 and the provider is never called.
        if (stream == null) {
            // no video has been opened
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.fromCode(1284));
            }
            Log.e(TAG, "switchOffCamera, video camera has not been turned on");
            return;
        }

        Log.d(TAG, "switchOffCamera");
        // Stopping does not clear stream here; it stays set until setStream is called again.
        proxyConfig.getAvProvider().stopMyVideo(toApiCallback(callback));
    }
}

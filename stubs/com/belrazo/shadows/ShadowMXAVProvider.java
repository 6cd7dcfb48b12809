// A stand-in for the native library mxvideo: a Robolectric shadow of MXAVProvider that plays a
// plain camera and video engine. Joining reports Joining then Joined, leaving reports Left, the
// own camera starts and stops, requested videos and the spotlight succeed.
package com.belrazo.shadows;

import android.content.Context;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.mxvideo.render.MXGLView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.belrazo.mxvideo.MXAVProvider")
public class ShadowMXAVProvider {
    private static final int NO_ERROR = 0;
    private static long lastHandle = 0;

    @RealObject
    private Object realProvider;

    private boolean joined;

    @Implementation
    protected long nativeCreate(Context ctx) {
        return ++lastHandle;
    }

    @Implementation
    protected void nativeDestroy(long handle) {
        joined = false;
    }

    @Implementation
    protected int nativeJoinVideo(long handle, TPConfig tpConfig, boolean isPresenter, boolean isBroadcast,
                                  int quality, NetworkProxy proxy) {
        joined = true;
        NativeCalls.post(realProvider, "onAVStatus", AVProvider.MXVideoStatus.kAVVideoStatusJoining.getValue(), true);
        NativeCalls.post(realProvider, "onAVStatus", AVProvider.MXVideoStatus.kAVVideoStatusJoined.getValue(), isBroadcast);
        return NO_ERROR;
    }

    @Implementation
    protected int nativeLeaveVideo(long handle) {
        joined = false;
        NativeCalls.post(realProvider, "onAVStatus", AVProvider.MXVideoStatus.KAVVideoStatusLeft.getValue(), true);
        return NO_ERROR;
    }

    @Implementation
    protected int nativeStartMyVideo(long handle, int videoSaveType) {
        if (!joined) {
            return AVProvider.AVErrorCode.INVALID_STATE.getValue();
        }
        NativeCalls.post(realProvider, "onAVSelfVideoEnabled", true);
        return NO_ERROR;
    }

    @Implementation
    protected int nativeStopMyVideo(long handle) {
        NativeCalls.post(realProvider, "onAVSelfVideoEnabled", false);
        return NO_ERROR;
    }

    @Implementation
    protected int nativeGetCameraType(long handle) {
        return 1;
    }

    @Implementation
    protected int nativeRequestVideo(long handle, String userId, int quality, MXGLView view) {
        if (!joined) {
            return AVProvider.AVErrorCode.INVALID_STATE.getValue();
        }
        view.RegisterNativeObject(handle);
        return NO_ERROR;
    }

    @Implementation
    protected int nativeUnRequestVideo(long handle, String userId, MXGLView view) {
        return NO_ERROR;
    }

    @Implementation
    protected int nativeSetSpotlight(long handle, String userId) {
        if (!joined) {
            return AVProvider.AVErrorCode.INVALID_STATE.getValue();
        }
        NativeCalls.post(realProvider, "onAVSpotlightChanged", userId);
        return NO_ERROR;
    }
}

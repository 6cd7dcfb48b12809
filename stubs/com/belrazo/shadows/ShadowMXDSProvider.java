// A stand-in for the native library mxds: a Robolectric shadow of MXDSProvider that plays a plain
// screen-share engine. Starting or joining a share succeeds with a share id and reports the
// presenter/attendee status, stopping succeeds, captured frames are taken in. The constructor
// takes the place of the one that looks libmxds.so up through the dex class loader.
package com.belrazo.shadows;

import android.content.Context;
import android.graphics.Point;

import com.belrazo.mxds.DSProvider;
import com.belrazo.mxds.MXDSConfConfig;
import com.belrazo.mxds.MXDSProvider;
import com.belrazo.mxtp.NetworkProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.List;

@Implements(MXDSProvider.class)
public class ShadowMXDSProvider {
    private static final int PENDING = -2;
    private static long lastHandle = 0;

    @RealObject
    private MXDSProvider realProvider;

    private int capturedFrames;

    @Implementation
    protected void __constructor__(Context myapp, DSProvider.OnDSEventListener callback) throws Exception {
        NativeCalls.setField(realProvider, "mContext", myapp);
        NativeCalls.setField(realProvider, "mDSProviderCallback", callback);
        NativeCalls.setField(realProvider, "mNativeProviderHandle", NCreateNativeProvider(myapp, ""));
    }

    /** How many captured frames the engine took in. */
    public int getCapturedFrames() {
        return capturedFrames;
    }

    @Implementation
    protected long NCreateNativeProvider(Context myapp, String strLibDir) {
        return ++lastHandle;
    }

    @Implementation
    protected void NDestroyNativeProvider(long nativeHandle) {
    }

    @Implementation
    protected boolean NCaptureData(long nativeHandle, int width, int height, ByteBuffer buffer) {
        capturedFrames++;
        return true;
    }

    @Implementation
    protected boolean NIsSupportAnnotation(long nativeHandle) {
        return true;
    }

    @Implementation
    protected boolean NIsSupportRemoteControl(long nativeHandle) {
        return false;
    }

    @Implementation
    protected int NStartDS(long nativeHandle, MXDSConfConfig config, NetworkProxy proxy) {
        String dsId = config.isStartDS ? "DS" + nativeHandle + "-" + System.nanoTime() : config.dsId;
        DSProvider.DSStatus status = config.isStartDS
                ? DSProvider.DSStatus.PresenterStarted : DSProvider.DSStatus.AttendeeJoined;
        NativeCalls.post(realProvider, "onDSConferenceStatusNotification", DSProvider.DSStatus.NetworkConnected.getValue());
        NativeCalls.post(realProvider, "onDSConferenceStartDS", true, DSProvider.DSErrorCode.NO_ERROR.getValue(), dsId);
        NativeCalls.post(realProvider, "onDSConferenceStatusNotification", status.getValue());
        return PENDING;
    }

    @Implementation
    protected int NStopDS(long nativeHandle) {
        NativeCalls.post(realProvider, "onDSConferenceStop", DSProvider.DSErrorCode.NO_ERROR.getValue(), realProvider.getDsId());
        return PENDING;
    }

    @Implementation
    protected int NRequestStopDS(long nativeHandle) {
        NativeCalls.post(realProvider, "onDSConferenceRequestStop", DSProvider.DSErrorCode.NO_ERROR.getValue(), realProvider.getDsId());
        return PENDING;
    }

    @Implementation
    protected boolean NSDSsendAnnotation(long nativeHandle, int cmd, int param1, int param2, List<Point> points) {
        return true;
    }
}

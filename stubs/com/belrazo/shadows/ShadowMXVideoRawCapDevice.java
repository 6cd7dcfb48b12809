// A stand-in for the capture side of the native library mxvideo: a Robolectric shadow of
// MXVideoRawCapDevice that takes the camera frames and formats in and counts the frames.
package com.belrazo.shadows;

import com.belrazo.mxvideo.capture.MXVideoRawCapDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MXVideoRawCapDevice.class)
public class ShadowMXVideoRawCapDevice {
    private int frames;

    public int getFrames() {
        return frames;
    }

    @Implementation
    protected void UpdateCaptureData(long nativeRawDeviceHandle, byte[] dataArray, int width, int height,
                                     int videoType, int videoOrientation) {
        frames++;
    }

    @Implementation
    protected void SetActualCaptureFormat(long nativeRawDeviceHandle, int width, int height, int videoType) {
    }

    @Implementation
    protected void SetScreenOrientation(long nativeRawDeviceHandle, int val) {
    }
}

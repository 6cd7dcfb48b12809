package com.belrazo.mxvideo.capture;

/**
 * One capture size of a camera and the frame rate used with it.
 */
public class MXCameraCapability {
    public int width;
    public int height;
    public int fps;
}

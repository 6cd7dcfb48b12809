package com.belrazo.mxvideo.render;

/**
 * Native GL renderer of libmxvideo, addressed by the render handle that MXGLView holds.
 */
public class MXGLRenderJNI {
    public static native void glRenderOnSurfaceChanged(long renderHandle, int width, int height);

    public static native void glRenderDrawScene(long renderHandle, int sceneId, int width, int height);
}

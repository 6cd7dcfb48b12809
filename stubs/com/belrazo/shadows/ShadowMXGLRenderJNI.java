// A stand-in for the renderer of the native library mxvideo: a Robolectric shadow of
// MXGLRenderJNI. The stand-in engine sends no frames, so there is nothing to draw.
package com.belrazo.shadows;

import com.belrazo.mxvideo.render.MXGLRenderJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MXGLRenderJNI.class)
public class ShadowMXGLRenderJNI {
    @Implementation
    protected static void glRenderOnSurfaceChanged(long renderHandle, int width, int height) {
    }

    @Implementation
    protected static void glRenderDrawScene(long renderHandle, int sceneId, int width, int height) {
    }
}

/*
 * Draws video frames through native render code on an OpenGL ES 2.0 surface. The static block
 * loads the native library, init sets up the context, and the inner renderer passes surface sizes
 * and draw calls to MXGLRenderJNI using a handle. Callers must call RegisterNativeObject before
 * any frame is drawn; until then, or after DeRegisterNativeObject, size changes are not passed on
 * and draws are skipped. A ReentrantLock guards the handle and its flag, so deregistering from
 * another thread waits for any draw in progress to finish. The deliver handle is only stored and
 * handed back, never used for drawing.
 */
package com.belrazo.mxvideo.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MXGLView extends GLSurfaceView {
    @SuppressLint({"StaticFieldLeak"})
    private static Renderer renderer = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private long mRenderHandle;
    private long deliverHandle;
    private boolean mDetached = true;

    private static final String MXVIDEO_SO = "mxvideo";

    private ReentrantLock nativeFunctionLock = new ReentrantLock();
    private boolean nativeFunctionsRegisted = false;

    static {
        try {
            System.loadLibrary(MXVIDEO_SO);

        } catch (Exception e) {
            Log.w(MXVIDEO_SO, "Failed to load native library: " + e.toString());
        }
    }

    public MXGLView(Context context) {
        super(context);
        init(true, 16, 0);
    }

    public MXGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(true, 16, 0);
    }

    //初始化render
    private void init(boolean translucent, int depth, int stencil) {
        setEGLContextClientVersion(2);

        Log.d("Render Info", "FlatVideoView, init");
        setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);

        // Each view gets its own renderer unless a shared one has been set
        if (renderer == null) {
            setRenderer(new VideoPlayerRender());
        } else {
            setRenderer(renderer);
        }
        // On-demand mode means onDrawFrame runs only after requestRender, so frames appear only
        // when callers invoke RequestRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    //Render,c代码回调
    private class VideoPlayerRender implements android.opengl.GLSurfaceView.Renderer {

        private long mStartTime = 0;
        private int mFrames = 0;

        VideoPlayerRender() {

        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d("Render Info", "FlatVideoView, Callback-onSurfaceCreated");
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.d("Render Info", "FlatVideoView, Callback-onSurfaceChanged");
            // The size is stored even while unregistered, so later draws pass the current size to
            // native code. A size change that arrives before registration is not replayed.
            mWidth = width;
            mHeight = height;

            // The check and the call happen under one lock, so the handle cannot be cleared
            // between them.
            nativeFunctionLock.lock();
            if (nativeFunctionsRegisted) {
                MXGLRenderJNI.glRenderOnSurfaceChanged(mRenderHandle, width, height);
            }
            nativeFunctionLock.unlock();

        }

        public void onDrawFrame(GL10 gl) {
            nativeFunctionLock.lock();
            if (!nativeFunctionsRegisted) {
                // This early exit must release the lock itself because it skips the unlock at the
                // end.
                nativeFunctionLock.unlock();
                return;
            }
            //会调用c代码的draw
            try {
                MXGLRenderJNI.glRenderDrawScene(mRenderHandle, 0, mWidth, mHeight);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Binding framebuffer 0 leaves the default framebuffer bound for the buffer swap, even
            // if native drawing left another framebuffer bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


            // Calculate the frame rate...
            mFrames++;
            final long now = SystemClock.uptimeMillis();
            // The first drawn frame only sets the start time. Once more than 2000 ms pass, the
            // rate is logged and the counters reset. For example, 121 frames over 2016 ms give
            // 121000 / 2016 ≈ 60.0 fps.
            if (mStartTime == 0) {
                mStartTime = now;
            } else {
                final long duration = now - mStartTime;

                if (duration > 2 * 1000) {
                    final double fps = ((double) mFrames * 1000) / duration;
                    Log.d("Render Info", "FlatVideoView, RenderFps is " + fps + " and View width is " + mWidth + ", View height is " + mHeight);

                    mFrames = 0;
                    mStartTime = now;
                }
            }


            // The lock is held through the rate bookkeeping and released only here.
            nativeFunctionLock.unlock();
        }
    }

    public void RequestRender() {
        // mDetached starts true, so requests made before the view is attached, or after it is
        // detached, are dropped.
        if (!mDetached) {
            requestRender();
        }
    }


    public void DeRegisterNativeObject() {
        nativeFunctionLock.lock();
        // The flag and the handle change under the draw lock, so this blocks until any frame in
        // progress has finished.
        nativeFunctionsRegisted = false;
        mRenderHandle = 0;
        nativeFunctionLock.unlock();
    }

    public void RegisterNativeObject(long render) {
        nativeFunctionLock.lock();
        mRenderHandle = render;
        nativeFunctionsRegisted = true;
        nativeFunctionLock.unlock();
    }

    /**
     * Returns the value from setRenderHandle, not the draw handle. It is 0 until that setter is
     * called.
     */
    public long getRenderHandle() {
        Log.d("Render Info", "getRenderHandle deliverHandle is " + deliverHandle);
        return deliverHandle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d("Render Info", "FlatVideoView, onDetachedFromWindow");
        mDetached = true;
        super.onDetachedFromWindow();
    }

    public void setRenderHandle(long deliver) {
        Log.d("Render Info", "setRenderHandle deliverHandle is " + deliver);
        deliverHandle = deliver;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Render Info", "FlatVideoView, SurfaceCreated");
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("Render Info", "FlatVideoView, SurfaceDestroyed");
        super.surfaceDestroyed(holder);
    }
}

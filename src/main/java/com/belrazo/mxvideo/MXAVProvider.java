package com.belrazo.mxvideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.mxvideo.render.MXGLView;

/**
 * Java side of the native video engine. API calls go to native code, whose return code settles
 * the callback at once; session events come back through the on* methods, which the native side
 * calls.
 */
class MXAVProvider extends AVProvider {
    private static final String TAG = "MXVIDEO_JAVA";

    private final Context mContext;
    private IAVProviderSink mSink;
    private long mNativeHandle;
    private MXVideoStatus mStatus = MXVideoStatus.kAVVideoStatusNone;
    private boolean mMyVideoStarted;

    MXAVProvider(final Context ctx, final IAVProviderSink sink) throws Exception {
        if (ctx == null || sink == null) {
            throw new Exception("Invalid Context or IAVProviderSink");
        }
        mContext = ctx;
        mSink = sink;
        mNativeHandle = nativeCreate(ctx);
        if (mNativeHandle == 0) {
            throw new Exception("Can't create Native AVProvider Object!");
        }
    }

    void release() {
        log("release");
        nativeDestroy(mNativeHandle);
        mNativeHandle = 0;
        mSink = null;
    }

    @Override
    public void joinVideo(VideoConfig config, NetworkProxy networkProxy, ApiCallback cb) {
        log("joinVideo tpConfig=" + (config != null ? config.tpConfig : null) + " status=" + mStatus);
        if (config == null) {
            settle(cb, AVErrorCode.INVALID_PARAM.getValue());
            return;
        }
        if (mStatus == MXVideoStatus.kAVVideoStatusJoined || mStatus == MXVideoStatus.kAVVideoStatusJoining) {
            settle(cb, AVErrorCode.INVALID_STATE.getValue());
            return;
        }
        int quality = config.quality != null ? config.quality.getValue() : VideoQuality.Standard.getValue();
        settle(cb, nativeJoinVideo(mNativeHandle, config.tpConfig, config.isPresenter, config.isBroadcast,
                quality, networkProxy));
    }

    @Override
    public void startMyVideo(int videoSaveType, ApiCallback cb) {
        int ret = nativeStartMyVideo(mNativeHandle, videoSaveType);
        if (ret == AVErrorCode.NO_ERROR.getValue()) {
            mMyVideoStarted = true;
        }
        settle(cb, ret);
    }

    @Override
    public void stopMyVideo(ApiCallback cb) {
        int ret = nativeStopMyVideo(mNativeHandle);
        if (ret == AVErrorCode.NO_ERROR.getValue()) {
            mMyVideoStarted = false;
        }
        settle(cb, ret);
    }

    @Override
    public void leaveVideo(ApiCallback cb) {
        log("leaveVideo status=" + mStatus);
        int ret = nativeLeaveVideo(mNativeHandle);
        if (ret == AVErrorCode.NO_ERROR.getValue()) {
            mMyVideoStarted = false;
        }
        settle(cb, ret);
    }

    @Override
    public MXVideoStatus getVideoStatus() {
        return mStatus;
    }

    @Override
    public boolean isMyVideoStarted() {
        return mMyVideoStarted;
    }

    @Override
    public int getCurrentCameraType() {
        return nativeGetCameraType(mNativeHandle);
    }

    /**
     * The video of userId is drawn into a GL view added to videoPanel; native code registers its
     * renderer on that view.
     */
    @Override
    public void requestVideo(String userId, VideoQuality quality, ViewGroup videoPanel, ApiCallback cb) {
        if (userId == null || videoPanel == null) {
            settle(cb, AVErrorCode.INVALID_PARAM.getValue());
            return;
        }
        MXGLView view = findVideoView(videoPanel);
        if (view == null) {
            view = new MXGLView(mContext);
            videoPanel.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int q = quality != null ? quality.getValue() : VideoQuality.Standard.getValue();
        settle(cb, nativeRequestVideo(mNativeHandle, userId, q, view));
    }

    @Override
    public void unRequestVideo(String userId, ViewGroup videoPanel, ApiCallback cb) {
        MXGLView view = videoPanel != null ? findVideoView(videoPanel) : null;
        int ret = nativeUnRequestVideo(mNativeHandle, userId, view);
        if (view != null) {
            view.DeRegisterNativeObject();
            videoPanel.removeView(view);
        }
        settle(cb, ret);
    }

    @Override
    public void setSpotlight(String userId, ApiCallback cb) {
        settle(cb, nativeSetSpotlight(mNativeHandle, userId));
    }

    // Called by native code.
    public void onAVStatus(int status, boolean result) {
        mStatus = MXVideoStatus.valueOf(status);
        log("onAVStatus status=" + mStatus + " result=" + result);
        if (mStatus == MXVideoStatus.KAVVideoStatusLeft) {
            mMyVideoStarted = false;
        }
        if (mSink != null) {
            mSink.onAVStatus(this, mStatus, result);
        }
    }

    public void onAVError(int errCode) {
        log("onAVError errCode=" + errCode);
        if (mSink != null) {
            mSink.onAVError(this, AVErrorCode.valueOf(errCode));
        }
    }

    public void onAVBroadcasted(boolean isBroadcasted, String userId) {
        if (mSink != null) {
            mSink.onAVBroadcasted(this, isBroadcasted, userId);
        }
    }

    public void onAVSizeChanged(int width, int height, String userId) {
        if (mSink != null) {
            mSink.onAVSizeChanged(this, width, height, userId);
        }
    }

    public void onAVActiveSpeakerChanged(String userId) {
        if (mSink != null) {
            mSink.onAVActiveSpeakerChanged(this, userId);
        }
    }

    public void onAVSpotlightChanged(String userId) {
        if (mSink != null) {
            mSink.onAVSpotlightChanged(this, userId);
        }
    }

    public void onAVSelfVideoEnabled(boolean enabled) {
        if (mSink != null) {
            mSink.onAVSelfVideoEnabled(this, enabled);
        }
    }

    public void onAVBlockedStatus(boolean blocked, String userId) {
        if (mSink != null) {
            mSink.onAVBlockedStatus(this, blocked, userId);
        }
    }

    private static MXGLView findVideoView(ViewGroup panel) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof MXGLView) {
                return (MXGLView) child;
            }
        }
        return null;
    }

    private static void settle(ApiCallback cb, int ret) {
        if (cb == null) {
            return;
        }
        if (ret == AVErrorCode.NO_ERROR.getValue()) {
            cb.onSuccess();
        } else {
            cb.onFailed(AVErrorCode.valueOf(ret));
        }
    }

    private static void log(String msg) {
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, msg);
    }

    private native long nativeCreate(Context ctx);

    private native void nativeDestroy(long handle);

    private native int nativeJoinVideo(long handle, TPConfig tpConfig, boolean isPresenter,
                                       boolean isBroadcast, int quality, NetworkProxy proxy);

    private native int nativeLeaveVideo(long handle);

    private native int nativeStartMyVideo(long handle, int videoSaveType);

    private native int nativeStopMyVideo(long handle);

    private native int nativeGetCameraType(long handle);

    private native int nativeRequestVideo(long handle, String userId, int quality, MXGLView view);

    private native int nativeUnRequestVideo(long handle, String userId, MXGLView view);

    private native int nativeSetSpotlight(long handle, String userId);
}

/*
 * Defines the audio/video provider API and a shared singleton that implements it with MXAVProvider
 * on top of the native mxvideo library. Callers get the instance with getInstance, join a session
 * with a VideoConfig, start or stop their own video, request other users' video into view panels,
 * and then leave. Results come back through ApiCallback, and session events come through
 * IAVProviderSink. releaseInstance tears the singleton down so that a later getInstance builds a
 * fresh one. The enums map the integer codes used for errors, status and quality.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtp.TPConfig;
import com.belrazo.mxtracer.MXTracer;

public abstract class AVProvider {
    static {
        MXTracer.init();
        System.loadLibrary("mxvideo");
    }
    private static MXAVProvider g_inst;

    /**
     * 获取AVProvider实例
     */
    public static AVProvider getInstance(final Context ctx, final IAVProviderSink avSink) throws Exception {
        // Creates the instance only on the first call. Later calls return the same instance and
        // ignore their ctx and avSink arguments.
        if (g_inst == null) {
            g_inst = new MXAVProvider(ctx, avSink);
        }
        return g_inst;
    }

    public static void releaseInstance() {
        // Releases the current instance, then clears the reference so the next getInstance creates
        // a new one. Calling this with no instance only clears the already-null reference.
        if (g_inst != null) {
            g_inst.release();
        }
        g_inst = null;
        System.gc();
    }

    public enum AVErrorCode {
        INVALID_PARAM(-1),
        NO_ERROR(0),    ///< no error.
        TIMEOUT_JOINSERVER(1),  ///< Timeout to join mxserver, check your internet.
        INVALID_STATE(2), ///< Module is not idle.
        INTERNAL(3),   ///< internal error.
        NETWORK_PROXY_FAILED(9),///<network proxy failed
        NETWORK_PROXY_PASSWD(13),///<network proxy password error
        ERR_MODULE_DENIED(30),  ///< User has not audio&video priviledge.
        ERR_VIDEO_NO_DEVICE(301),   ///< failed to get video device.
        INTERNAL_SERVER(500); ///< internal error

        private int mValue;

        AVErrorCode(final int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * A linear scan by code where unknown codes return NO_ERROR instead of failing. For
         * example, valueOf(301) gives ERR_VIDEO_NO_DEVICE, while valueOf(7) gives NO_ERROR.
         */
        public static AVErrorCode valueOf(final int value) {
            for (AVErrorCode errorCode : values()) {
                if (errorCode.getValue() == value) return errorCode;
            }
            return NO_ERROR;
        }
    }

    public enum MXVideoStatus {
        kAVVideoStatusNone(0),
        kAVVideoStatusJoining(1),
        kAVVideoStatusJoined(2),
        KAVVideoStatusLeaving(3),
        KAVVideoStatusLeft(4);

        private int mValue;

        MXVideoStatus(final int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Same linear lookup. Any unknown value, such as 9, maps to kAVVideoStatusNone.
         */
        public static MXVideoStatus valueOf(final int value) {
            for (MXVideoStatus status : values()) {
                if (status.getValue() == value) return status;
            }
            return kAVVideoStatusNone;
        }
    }

    /**
     * 视频质量
     */
    public enum VideoQuality {
        //结合实际视频质量与流量消耗的效果选择
        Low(0),         ///< smooth
        Standard(1),    ///< standard
        High(2),        ///< good
        HD(3);          ///< HD

        private int code;

        VideoQuality(int c) {
            code = c;
        }

        /**
         * Returns the integer code. Unlike the other enums, this one has no lookup from a code
         * back to a quality.
         */
        public int getValue() {
            return code;
        }
    }

    public static class VideoConfig {
        /**
         * Created up front so callers can fill in its fields directly before joining.
         */
        public TPConfig tpConfig = new TPConfig();
        public boolean isPresenter;
        public boolean isBroadcast;
        public VideoQuality quality;
    }

    /**
     * 自定义界面回调
     */
    public interface IAVProviderSink {
        void onAVError(AVProvider provider, AVErrorCode offline);

        /**
         * AV状态改变
         */
        void onAVStatus(final AVProvider provider, final MXVideoStatus status, final boolean result);

        /**
         * 当主持人设置广播或取消广播的时候，通过此回调通知到与会者
         *
         * @param isBroadcasted 是否是正在广播
         */
        void onAVBroadcasted(final AVProvider provider, final boolean isBroadcasted, String userId);

        /**
         * 视尺寸改变
         */
        void onAVSizeChanged(final AVProvider provider, final int width, final int height, String userId);

        /**
         * 活跃用户改变
         */
        void onAVActiveSpeakerChanged(final AVProvider provider, final String userId);

        /**
         * 焦点用户改变
         */
        void onAVSpotlightChanged(final AVProvider provider, final String userId);

        /**
         * 自身的视频状态改变
         */
        void onAVSelfVideoEnabled(final AVProvider provider, final boolean enabled);

        /**
         * 视频阻塞
         */
        void onAVBlockedStatus(final AVProvider provider, final boolean blocked, String userId);
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(AVErrorCode errorCode);
    }

    /**
     * 加入视频
     */
    abstract public void joinVideo(final VideoConfig config, final NetworkProxy networkProxy, final ApiCallback cb);

    /**
     * 开始我的视频
     */
    abstract public void startMyVideo(final int videoSaveType, final ApiCallback cb);

    /**
     * 停止我的视频
     */
    abstract public void stopMyVideo(final ApiCallback cb);

    /**
     * 离开视频
     */
    abstract public void leaveVideo(final ApiCallback cb);

    /**
     * 获取当前视频状态
     */
    abstract public MXVideoStatus getVideoStatus();

    abstract public boolean isMyVideoStarted();

    /**
     * 获取摄像头
     */
    abstract public int getCurrentCameraType();

    /**
     * 传入视频面板，请求与会者视频
     */
    abstract public void requestVideo(final String userId, final VideoQuality quality, final ViewGroup videoPanel, ApiCallback cb);

    /**
     * 取消与会者视频的请求
     */
    abstract public void unRequestVideo(final String userId, final ViewGroup videoPanel, final ApiCallback cb);

    /**
     * 设置焦点用户
     */
    abstract public void setSpotlight(final String userId, final ApiCallback cb);
}

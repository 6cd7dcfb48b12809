package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXTracer;

import java.util.List;

/**
 * DSProvider - entry point of Desktop Sharing.
 *
 * A single instance is created through getInstance() and released through
 * releaseInstance().
 *
 */
public abstract class DSProvider {

    /**
     * Mirrors integer status codes through getValue and valueOf. The numbers must stay unique, or
     * valueOf returns the first match.
     */
    public enum DSStatus {
        None(0),
        NetworkConnecting(1),
        NetworkConnected(2),
        PresenterStarted(3),
        AttendeeJoined(4),
        PresenterOrAttendeeStopped(5);

        private int mValue = 0;

        DSStatus(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

        // Unknown values map to None.
        public static DSStatus valueOf(int val) {
            for (DSStatus status : values()) {
                if (status.getValue() == val) {
                    return status;
                }
            }
            return None;
        }
    }

    /**
     * The numeric values are not contiguous, so a code is always looked up by value through
     * valueOf and never by ordinal.
     */
    public enum DSErrorCode {
        PENDING_CALL(-2),
        INVALID_PARAM(-1),
        NO_ERROR(0),
        TIMEOUT_JOINSERVER(1),
        INVALID_STATE(2),
        NETWORK_PROXY_FAILED(9),
        NETWORK_PROXY_PASSWD(13),
        START_DS_DENIED(206),
        STOP_DS_DENIED(207),
        INVALID_DSID(208),
        INTERNAL_SERVER(500),
        UNKOWN_ERROR(1000);

        private int mValue = 0;

        DSErrorCode(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

        // Unknown values map to UNKOWN_ERROR.
        public static DSErrorCode valueOf(int val) {
            for (DSErrorCode code : values()) {
                if (code.getValue() == val) {
                    return code;
                }
            }
            return UNKOWN_ERROR;
        }
    }

    /**
     * Callback methods for DSProvider. SDK Client is registered to get DS
     * status update and error notification.
     */
    public interface OnDSEventListener {
        /**
         * Callback method to update DS status.
         */
        public void onDSStatusNotification(DSProvider provider, DSStatus status);

        /**
         * Callback method to to handle errors
         * @param errorCode -
         *            the specific error code
         */
        public void onDSErrorNotification(DSProvider provider, DSErrorCode errorCode);

        /**
         * Callback method to attendee size update
         */
        public void OnDSAttendeeSize(DSProvider provider, int data, int len);
    }

    // API call result for some api call.
    public interface ApiCallback {
        /**
         * Callback method when API successfully
         */
        public void onSuccess();

        /**
         * Callback method when API failed.
         * @param errorCode -
         *            the specific error code
         */
        public void onFailed(DSErrorCode errorCode);
    }

    static {
        // Runs once when the class is first touched, so the tracer is initialised before the
        // native "mxds" library is loaded and before any instance exists.
        MXTracer.init();
        System.loadLibrary("mxds");
    }

    /**
     * Holds the single shared provider. Access is unsynchronized, so getInstance and
     * releaseInstance are expected to run on one thread.
     */
    private static DSProvider smDSProvider = null;

    /**
     * Get DSProvider instance. Once the DSProvider instance is not NULL, all
     * parameters are ignored, and it returns the old instance
     */
    static public DSProvider getInstance(final Context context, OnDSEventListener listener) throws Exception {
        // Only the first call builds the provider. Later calls ignore their context and listener
        // and return the existing instance.
        if (smDSProvider == null) {
            smDSProvider = new MXDSProvider(context, listener);
        }
        return smDSProvider;
    }

    /**
     * Release DSProvider instance.
     */
    static public void releaseInstance() {
        if (smDSProvider != null) {
            // The field is cleared before cleanup runs, so a getInstance call made during cleanup
            // builds a fresh provider instead of returning the one being torn down.
            DSProvider instance = smDSProvider;
            smDSProvider = null;
            instance.cleanup();
        }
    }

    public abstract void stopDSConference(final ApiCallback callback);

    /**
     * Clean up all.
     */
    public abstract void cleanup();

    /**
     * Set the ignore views.
     * 
     */
    public abstract void setIgnoredViews(List<String> views);

    /**
     * Set the container view where the other party's sharing screen will show
     * 
     * @param view -
     *            - the parent view of share screen video view.
     */
    public abstract void setViewContainer(final ViewGroup view);

    /**
     * To refresh the shair screen video view.
     */
    public abstract void refreshSharing();

    public abstract void requestStopPresenter(final ApiCallback callback);

    /**
     * Start capture the specified the View and send the screen to P2P
     * Conference peer.
     * 
     * @param view -
     *            the View to be captured
     */
    public abstract boolean startCaptureView(View view);

    /**
     * Start capture the specified the MediaProjection and send the screen to
     * P2P
     *
     * @param mediaprojection -
     *            the MediaProjection to be captured
     */
    public abstract boolean startMediaProjection(MediaProjection mediaprojection);

    /**
     * Pause or resume screen capture.
     *
     * @param pause -
     *            true to pause the capture, false to resume the capture.
     */
    public abstract void pauseCapture(boolean pause);

    public abstract boolean isSupportAnnotation();

    public abstract boolean isSupportRemoteControl();

    public abstract void joinDSConference(MXDSConfConfig cfg, NetworkProxy proxy, ApiCallback callback);

    public abstract void startDSConference(MXDSConfConfig cfg, NetworkProxy proxy, ApiCallback callback);

    public abstract String getDsId();

    public abstract void sendAnnotationCommand(int cmdId, int color, int penSize, List<Point> points);

    public abstract Bitmap getAttendeeBitmap();
}

/*
 * Bridges a native screen-sharing library to the app, for the presenter and for attendees. The
 * constructor finds the folder holding libmxds.so and creates a native object whose handle is kept
 * in mNativeProviderHandle. Start, join, stop and request-stop calls go to native code. When
 * native returns PENDING_CALL, the ApiCallback is kept until a matching onDSConference* callback
 * settles it, and the busy checks hold back new operations meanwhile. For attendees, native code
 * asks onDSConferenceSharingInfo for a buffer, which builds the attendee view on first use. For
 * presenters, captured frames are posted to the main looper and passed to NCaptureData until
 * cleanup() zeroes the handle.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class MXDSProvider extends DSProvider {
    private static final String TAG = MXDSProvider.class.getSimpleName();
    /**
     * App listener for status, errors and attendee size; cleanup() sets it to null, and every use
     * checks for null.
     */
    private DSProvider.OnDSEventListener mDSProviderCallback;
    private Context mContext;
    /**
     * Set by startDSConference or joinDSConference before the native call, so
     * onDSConferenceStartDS can write the granted dsId into it and getDsId can return it.
     */
    private MXDSConfConfig mDSConfConfig;
    /**
     * Built on the first onDSConferenceSharingInfo call; only that method assigns it, and
     * cleanup() does not clear it.
     */
    private MXDSAttendeeView mAttendeeView;

    /**
     * Parent for the attendee view; setViewContainer replaces it, and cleanup() sets it to null.
     */
    private ViewGroup mViewContainer;
    /**
     * Non-null only while a capture runs: between startCaptureView or startMediaProjection and
     * stopDSConference or cleanup(). Its being non-null also blocks a second capture start.
     */
    private MXDSCaptureProvider mCaptureProvider;
    private long mNativeProviderHandle;
    /**
     * Main-looper handler, created on the first captured frame and dropped when capture stops.
     */
    private Handler mCaptureHandler;

    /**
     * Pending results of async native calls. The busy checks in start, join and requestStop let
     * only one be set at a time, but stopDSConference checks only mStopApiCallback, so a stop can
     * overlap a pending start or join.
     */
    private ApiCallback mRequestStopApiCallback;
    private ApiCallback mStartJoinApiCallback;
    private ApiCallback mStopApiCallback;

    /*
        mNativeProviderHandle:
            it's the handle of the DSProvider object in native code.
            If the value equals to 0, it means the Java DSProvider was not created,
            or it was destroyed in cleanup().

     */
    public MXDSProvider(Context myapp, OnDSEventListener callback) throws Exception {
        mContext = myapp;
        mDSProviderCallback = callback;

        // findLibrary is needed to get the real path of the mxds library, and only
        // BaseDexClassLoader offers it, so any other loader is rejected.
        ClassLoader pcl = myapp.getClassLoader();
        if (!(pcl instanceof BaseDexClassLoader)) {
            throw new Exception("Class loader not BaseDexClassLoader");
        }

        // Android maps the name "mxds" to libmxds.so; null means the library is not packaged for
        // this device.
        String strLibPath = ((BaseDexClassLoader) pcl).findLibrary("mxds");
        if (strLibPath == null) {
            throw new Exception("Can not find libmxds.so!");
        }
        File libfile = new File(strLibPath);
        String strLogPath = libfile.getPath();
        outputClientLog("path of libmxds.so=" + strLogPath);

        // The native side gets the folder, not the file. For a path ending in
        // lib/arm64/libmxds.so, getParent() gives the lib/arm64 folder.
        mNativeProviderHandle = NCreateNativeProvider(myapp, libfile.getParent());
        // Throwing here keeps the rule that a built object never holds a zero handle until
        // cleanup().
        if (mNativeProviderHandle == 0) {
            Log.e(TAG, "Can't create Native DSProivder Object");
            throw new Exception("Can't create Native DSProivder Object");
        }
    }

    /**
     * return whether have apiCallback to clear
     *
     * @see DSProvider.DSErrorCode
     */
    private boolean clearPendingApiCallbacks(DSErrorCode errorCode) {
        outputClientLog("clearPendingApiCallbacks errorCode=" + errorCode);
        outputServerClientLog("clearPendingApiCallbacks errorCode=" + errorCode);
        boolean bRet = false;
        // The three fields are copied and set to null before any callback runs. A callback that
        // starts a new operation then sees the provider idle, and no callback can fire twice.
        // Returns true if at least one was pending.
        ApiCallback requestStopCall = mRequestStopApiCallback;
        ApiCallback joinStartCall = mStartJoinApiCallback;
        ApiCallback stopCall = mStopApiCallback;
        mRequestStopApiCallback = null;
        mStartJoinApiCallback = null;
        mStopApiCallback = null;
        if (requestStopCall != null) {
            // NO_ERROR becomes onSuccess; any other code is passed unchanged to onFailed. The same
            // rule applies to all three callbacks.
            if (errorCode == DSErrorCode.NO_ERROR) {
                requestStopCall.onSuccess();
            } else {
                requestStopCall.onFailed(errorCode);
            }
            bRet = true;
        }
        if (joinStartCall != null) {
            if (errorCode == DSErrorCode.NO_ERROR) {
                joinStartCall.onSuccess();
            } else {
                joinStartCall.onFailed(errorCode);
            }
            bRet = true;
        }
        if (stopCall != null) {
            if (errorCode == DSErrorCode.NO_ERROR) {
                stopCall.onSuccess();
            } else {
                stopCall.onFailed(errorCode);
            }
            bRet = true;
        }
        outputServerClientLog("clearPendingApiCallbacks bRet=" + bRet);
        return bRet;
    }

    private void outputClientLog(String message) {
        // Writes to the local native trace at Info level; outputServerClientLog below sends to the
        // server log instead.
        MXTracer.outputNativeLog(TAG, MXLogLevel.Info, message);
    }

    private void outputServerClientLog(String message) {
        MXTracer.outputServerLog(TAG, message);
    }

    /* native function
     * @see DSProvider#cleanup()
     */
    @Override
    public void cleanup() {
        outputServerClientLog("cleanup start this=" + this + " mNativeProviderHandle=" + mNativeProviderHandle);
        // A zero handle means cleanup already ran, or native creation never succeeded, so the
        // method exits with nothing to release.
        if (mNativeProviderHandle == 0) {
            outputClientLog("cleanup already called, return directly");
            return;
        }
        // The handle is copied because the field is zeroed before NDestroyNativeProvider runs.
        long nativeHandleTemp = mNativeProviderHandle;
        // Passing null means the stop result is only logged; no ApiCallback is kept, because the
        // native object is destroyed below and could not report back.
        stopDSConference(null);
        // Zeroing the handle after the stop, which still needs it, and before destroying makes a
        // second cleanup() return early, and makes every callback and queued capture task that
        // checks the handle skip the native object from here on.
        mNativeProviderHandle = 0;
        NDestroyNativeProvider(nativeHandleTemp);

        // After destroy, native code can no longer answer, so any start, join or earlier stop
        // still waiting is failed with INVALID_STATE.
        clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);

        // These references are dropped so later callbacks and capture starts find nothing to act
        // on.
        mDSProviderCallback = null;
        mCaptureProvider = null;
        mViewContainer = null;
        mCaptureHandler = null;

        outputServerClientLog("cleanup end this=" + this);
        // Only a hint to the runtime; no collection is guaranteed.
        System.gc();
    }

    /*
     * @see DSProvider#getAttendeeBitmap()
     */
    @Override
    public Bitmap getAttendeeBitmap() {
        Log.w(TAG, "getAttendeeBitmap");
        // Null until native code has sent sharing info, so presenters always get null here.
        if (mAttendeeView != null) {
            return mAttendeeView.getAttendeeBitmap();
        }
        return null;
    }

    /*
     * @see DSProvider#getDsId()
     */
    @Override
    public String getDsId() {
        // Returns "" before any start or join. After startDSConference it also returns "" until
        // onDSConferenceStartDS writes the granted id.
        if (mDSConfConfig != null)
            return mDSConfConfig.dsId;
        return "";
    }

    /*
     * native function
     * @see com.belrazo.mxds.DSProvider#isSupportAnnotation()
     */
    @Override
    public boolean isSupportAnnotation() {
        // Guards against passing a zero handle to native code after cleanup(); it answers false
        // instead.
        if (mNativeProviderHandle != 0) {
            return NIsSupportAnnotation(mNativeProviderHandle);
        }
        return false;
    }

    /*
     * native function
     * @see com.belrazo.mxds.DSProvider#isSupportRemoteControl()
     */
    @Override
    public boolean isSupportRemoteControl() {
        if (mNativeProviderHandle != 0) {
            return NIsSupportRemoteControl(mNativeProviderHandle);
        }
        return false;
    }

    /* native function
     * @see DSProvider#joinDSConference(MXDSConfConfig, NetworkProxy, ApiCallback)
     */
    @Override
    public void joinDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback callBack) {
        outputServerClientLog("joinDSConference config=" + config.toString());
        // A null callback ends the request at once, with no native call and no state change.
        if (callBack == null) {
            outputServerClientLog("joinDSConference invalid callback");
            return;
        }

        // Any pending start, join, stop or request-stop makes the join fail at once with
        // INVALID_STATE.
        boolean isBusy = (mStartJoinApiCallback != null) || (mStopApiCallback != null) || (mRequestStopApiCallback != null);
        if (isBusy) {
            outputServerClientLog("joinDSConference failed, other operation in progress");
            callBack.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        config.isStartDS = false;  // join an existing screen share instead of starting a new one.
        // Stored before NStartDS so the later success callback can fill in dsId.
        mDSConfConfig = config;
        // The native int is mapped with DSErrorCode.valueOf. PENDING_CALL means the answer comes
        // later through onDSConferenceStartDS; any other code goes to onFailed right away.
        DSErrorCode retCode = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, config, proxy));
        if (retCode == DSErrorCode.PENDING_CALL) {
            mStartJoinApiCallback = callBack;
        } else {
            outputServerClientLog("joinDSConference failed with error=" + retCode);
            callBack.onFailed(retCode);
        }
    }

    /* native call back function
     * Called by Native code
     */
    public ByteBuffer onDSConferenceCursorInfo(int cursorHeight, int cursorWidth) {
        // Passes native code the buffer the attendee view creates for the given cursor height and
        // width, or null while no attendee view exists.
        if (mAttendeeView != null) {
            return mAttendeeView.createCursorBuffer(cursorHeight, cursorWidth);
        }

        return null;

    }

    /* native call back function
     * Called by Native code
     */
    public void onDSConferenceDataPercent(int percent) {
        // Progress is dropped while no attendee view exists.
        if (mAttendeeView != null) {
            mAttendeeView.OnDSDataPercent(percent);
        }
    }

    /* native call back function
     *
     * Callback with a error happened
     * Called by DS native library
     * @param errCode
     */
    public void onDSConferenceErrorNotification(int errCode) {
        outputServerClientLog("onDSConferenceErrorNotification errCode=" + errCode);
        // An error first settles every pending ApiCallback. Only when none was pending does it
        // reach the listener, so it is reported one way or the other, never both.
        DSErrorCode errorCode = DSErrorCode.valueOf(errCode);
        boolean bProcessed = clearPendingApiCallbacks(errorCode);
        if (bProcessed) {
            outputServerClientLog("onDSConferenceErrorNotification error is swallowed by ApiCallback");
        } else if (mDSProviderCallback != null) {
            mDSProviderCallback.onDSErrorNotification(this, errorCode);
        }
    }

    /* native call back function
     * Called by Native code
     */
    public void onDSConferenceMonitorUpdated(int left, int top, int width, int height) {
        if (mAttendeeView != null) {
            // Width and height become right and bottom edges. For example, left 10, top 20, width
            // 100, height 50 gives Rect(10, 20, 110, 70).
            mAttendeeView.renderMonitorRect(new Rect(left, top, left + width, top + height));
        }
    }

    /* native call back function
     * Called by Native code
     */
    public void onDSConferenceMouseInfo(int x, int y, int width, int height) {
        Log.w(TAG, "onDSConferenceMouseInfo mouse {" + x + "," + y + ",[" + width + "," + height + "]}");
        if (mAttendeeView != null) {
            // Same conversion as the monitor rect: x 5, y 8, width 16, height 16 gives Rect(5, 8,
            // 21, 24).
            mAttendeeView.moveCursorRect(new Rect(x, y, x + width, y + height));
        }
    }

    /* native call back function
     *
     * @see DSProvider.ApiCallback
     */
    public void onDSConferenceRequestStop(int errCode, String dsId) {
        outputServerClientLog("onDSConferenceRequestStop code=" + errCode + " dsId=" + dsId);
        ApiCallback savedCall = mRequestStopApiCallback;
        // No pending request means it was already settled, by stopDSConference, an error or
        // cleanup(). The event is then reported as a PresenterOrAttendeeStopped status, which also
        // clears any other pending callback.
        if (savedCall == null) {
            outputServerClientLog("onDSConferenceRequestStop mRequestStopApiCallback has been reset!!!");
            int abnormalType = DSStatus.PresenterOrAttendeeStopped.getValue();
            onDSConferenceStatusNotification(abnormalType);
        } else {
            // Cleared before the callback runs, so the callback may start a new request-stop.
            mRequestStopApiCallback = null;
            if (errCode == DSErrorCode.NO_ERROR.getValue()) {
                savedCall.onSuccess();
                // On success, any other callback still pending is failed with INVALID_STATE,
                // because the share has ended.
                clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
            } else {
                savedCall.onFailed(DSErrorCode.valueOf(errCode));
            }
        }
    }

    /* native call back function
     * Called by Native code
     *
     * @param width
     * @param height
     * @return the monitor buffer of the attendee view
     */
    public ByteBuffer onDSConferenceSharingInfo(int width, int height) {
        outputServerClientLog("onDSConferenceSharingInfo width=" + width + " height=" + height);
        // Only the first call builds the view, filling its parent. If no container is set yet, a
        // later setViewContainer adds it.
        if (mAttendeeView == null) {
            mAttendeeView = new MXDSAttendeeView(mContext);
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            mAttendeeView.setLayoutParams(lp);


            if (mViewContainer != null) {
                mViewContainer.addView(mAttendeeView);
                // should update all the views
                mViewContainer.requestLayout();
            }
        }

        // The listener gets the shared size on every call, including size changes after the view
        // exists.
        if (mDSProviderCallback != null) {
            mDSProviderCallback.OnDSAttendeeSize(this, width, height);
        }

        // Native code gets the attendee view's buffer for the given width and height.
        return mAttendeeView.createMonitorBuffer(width, height);
    }

    /* native call back function
     *
     * @see DSProvider.DSErrorCode
     */
    public void onDSConferenceStartDS(boolean bStart, int errCode, String dsId) {
        DSErrorCode errorCode = DSErrorCode.valueOf(errCode);
        outputServerClientLog("onDSConferenceStartDS iStart=" + bStart + " err=" + errorCode + " dsId=" + dsId);

        // Taken and cleared first, so a callback that immediately starts or joins again passes the
        // busy check.
        ApiCallback savedCall = mStartJoinApiCallback;
        mStartJoinApiCallback = null;
        if (savedCall != null) {
            if (errorCode == DSErrorCode.NO_ERROR) {
                // mDSConfConfig is the config stored by the start or join that set this callback,
                // so getDsId now returns the granted id. bStart is only logged.
                mDSConfConfig.dsId = dsId;
                savedCall.onSuccess();
            } else {
                savedCall.onFailed(errorCode);
            }
        } else {
            outputServerClientLog("onDSConferenceStartDS no ");
        }
    }

    /* native call back function
     * Callback with the new DS Status of the current share
     * Called by DS native library
     *
     * @see DSProvider.DSStatus
     * @param iStatus
     */
    public void onDSConferenceStatusNotification(int iStatus) {
        DSStatus newStatus = DSStatus.valueOf(iStatus);
        outputServerClientLog("onDSConferenceStatusNotification newState=" + newStatus);
        // PresenterOrAttendeeStopped fails every pending callback with INVALID_STATE before the
        // listener hears of it; other statuses only reach the listener.
        if (newStatus == DSStatus.PresenterOrAttendeeStopped) {
            clearPendingApiCallbacks(DSErrorCode.INVALID_STATE);
        }

        if (mDSProviderCallback != null) {
            mDSProviderCallback.onDSStatusNotification(this, newStatus);
        }
    }

    /* native call back function
     *
     * @see DSProvider.ApiCallback
     */
    public void onDSConferenceStop(int errCode, String dsId) {
        outputServerClientLog("onDSConferenceStop code=" + errCode + " dsId=" + dsId);
        DSErrorCode errorCode = DSErrorCode.valueOf(errCode);
        ApiCallback savedCall = mStopApiCallback;
        // As in onDSConferenceRequestStop, a missing callback turns the event into a
        // PresenterOrAttendeeStopped status.
        if (savedCall == null) {
            outputServerClientLog("onDSConferenceStop mStopApiCallback has been reset!!!");
            int abnormalType = DSStatus.PresenterOrAttendeeStopped.getValue();
            onDSConferenceStatusNotification(abnormalType);
        } else {
            mStopApiCallback = null;
            if (errorCode == DSErrorCode.NO_ERROR) {
                savedCall.onSuccess();
                // Any start or join still pending, which a stop does not block, is settled through
                // clearPendingApiCallbacks after the stop succeeds.
                clearPendingApiCallbacks(null);
            } else {
                savedCall.onFailed(errorCode);
            }
        }
    }

    /* native call back function
     * Called by Native code
     */
    public void onDSNetworkBufferedSize(int iBuffSize) {
        // Native buffer size is sent to the capture provider only while a capture runs; otherwise
        // it is dropped.
        if (mCaptureProvider != null) {
            mCaptureProvider.setNetworkBufferedSize(iBuffSize);
        }
    }

    /*
     * @see DSProvider#pauseCapture(boolean)
     */
    @Override
    public void pauseCapture(boolean bPause) {
        outputServerClientLog("pauseCapture  pause=" + bPause);
        if (mCaptureProvider != null) {
            // mCaptureProvider is null while no capture is running
            mCaptureProvider.setCapturePaused(bPause);
        }
    }

    /*
     * @see DSProvider#refreshSharing()
     */
    @Override
    public void refreshSharing() {
        Log.w(TAG, "refreshSharing");
        // Sends the listener the current attendee view size again; nothing happens until both view
        // and listener exist.
        if (mAttendeeView != null && mDSProviderCallback != null) {
            mDSProviderCallback.OnDSAttendeeSize(this, mAttendeeView.getAttendeeViewWidth(), mAttendeeView.getAttendeeViewHeight());
        }
    }

    /* native function
     * @see DSProvider#requestStopPresenter(ApiCallback)
     */
    @Override
    public void requestStopPresenter(ApiCallback callBack) {
        outputServerClientLog("requestStopPresenter ");
        if (callBack == null) {
            outputServerClientLog("requestStopPresenter invalid callback");
            return;
        }

        // Same busy rule as start and join: any pending operation makes this fail with
        // INVALID_STATE.
        boolean isBusy = (mStartJoinApiCallback != null) || (mStopApiCallback != null) || (mRequestStopApiCallback != null);
        if (isBusy) {
            outputServerClientLog("requestStopPresenter failed, other operation in progress");
            callBack.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // PENDING_CALL keeps the callback for onDSConferenceRequestStop; any other code fails it
        // at once.
        DSErrorCode retCode = DSErrorCode.valueOf(NRequestStopDS(mNativeProviderHandle));
        if (retCode == DSErrorCode.PENDING_CALL) {
            mRequestStopApiCallback = callBack;
        } else {
            outputServerClientLog("requestStopPresenter failed err=" + retCode);
            callBack.onFailed(retCode);
        }
    }

    /* native function
     * @see DSProvider#sendAnnotationCommand(int, int, int, List)
     */
    @Override
    public void sendAnnotationCommand(int cmd, int param1, int param2, List<Point> points) {
        // Commands are dropped without notice once the handle is zero.
        if (mNativeProviderHandle != 0) {
            NSDSsendAnnotation(mNativeProviderHandle, cmd, param1, param2, points);
        }
    }

    /*
     * @see DSProvider#setIgnoredViews(List)
     */
    @Override
    public void setIgnoredViews(List<String> listViewNames) {
        // The names are joined only for the log, each followed by ':'. For example, ["A", "B"]
        // gives "A:B:". A null list throws NullPointerException in the loop.
        String strViewList = "";
        for (String viewName : listViewNames) {
            strViewList += viewName + ":";
        }
        outputServerClientLog("setIgnoredViews  viewClasses=" + strViewList);
        if (mCaptureProvider != null) {
            // mCaptureProvider is null while no capture is running
            mCaptureProvider.setIgnoredViews(listViewNames);
        }
    }

    /*
     * @see DSProvider#setViewContainer(ViewGroup)
     */
    @Override
    public void setViewContainer(ViewGroup view) {
        Log.w(TAG, "setViewContainer set attendee view container");
        // The old container loses all its children, not only the attendee view, before the new one
        // is stored.
        if (mViewContainer != null) {
            mViewContainer.removeAllViews();
            mViewContainer = null;
        }

        mViewContainer = view;
        // An existing attendee view moves into the new container, so view must not be null once
        // sharing info has arrived.
        if (mAttendeeView != null) {
            mViewContainer.addView(mAttendeeView);
            mAttendeeView.recheckChild();

            // should update all the views
            mViewContainer.requestLayout();
        }
    }

    /*
     * @see DSProvider#startCaptureView(View)
     */
    @Override
    public boolean startCaptureView(View view) {
        outputServerClientLog("startCaptureView  sharedView=" + view);
        // Only one capture at a time. The field is cleared only by stopDSConference or cleanup().
        if (mCaptureProvider != null) {
            Log.w(TAG, "startCaptureView failed, already started.");
            return false;
        }

        // With no native object, frames would have nowhere to go, so capture is refused.
        if (mNativeProviderHandle == 0) {
            outputServerClientLog("startCaptureView failed, native not initialized.");
            return false;
        }

        // Update Data to the attendees
        mCaptureProvider = new MXDSCaptureProvider(mContext, new MXDSCaptureProvider.OnDSCaptureEventListener() {
            @Override
            public void OnScreenCaptured(final int width, final int height, final ByteBuffer imageBuffer) {
                Log.w(TAG, "OnScreenCaptured new buffer: width=" + width + ", height=" + height);
                // The handle is checked when a frame arrives and again when the posted task runs,
                // because cleanup() may zero it between the two.
                if (mNativeProviderHandle != 0) {
                    if (mCaptureHandler == null) {
                        // Created lazily because stopDSConference sets it to null; the next
                        // capture's first frame makes a new one.
                        mCaptureHandler = new Handler(Looper.getMainLooper());
                    }
                    mCaptureHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mNativeProviderHandle != 0) {
                                // The buffer is passed as received; the boolean result is not
                                // used.
                                NCaptureData(mNativeProviderHandle, width, height, imageBuffer);
                            }
                        }
                    });
                }
            }
        });

        // Starts capture only after the listener is wired, so the first frame already has a
        // destination.
        mCaptureProvider.startCaptureView(view);
        return true;
    }

    /* native function
     * @see DSProvider#startDSConference(MXDSConfConfig, NetworkProxy, ApiCallback)
     */
    @Override
    public void startDSConference(MXDSConfConfig config, NetworkProxy proxy, ApiCallback callBack) {
        outputServerClientLog("startDSConference config=" + config.toString());
        if (callBack == null) {
            outputServerClientLog("startDSConference invalid callback");
            return;
        }

        boolean isBusy = (mStartJoinApiCallback != null) || (mStopApiCallback != null) || (mRequestStopApiCallback != null);
        if (isBusy) {
            outputServerClientLog("startDSConference failed, other operation in progress");
            callBack.onFailed(DSErrorCode.INVALID_STATE);
            return;
        }

        // Starting, unlike joining, clears dsId so getDsId returns "" until native code grants an
        // id.
        config.isStartDS = true;
        config.dsId = "";
        mDSConfConfig = config;
        // Same flow as joinDSConference: PENDING_CALL waits for onDSConferenceStartDS, and any
        // other code fails the callback at once.
        DSErrorCode retCode = DSErrorCode.valueOf(NStartDS(mNativeProviderHandle, config, proxy));
        if (retCode == DSErrorCode.PENDING_CALL) {
            mStartJoinApiCallback = callBack;
        } else {
            outputServerClientLog("startDSConference failed with error=" + retCode);
            callBack.onFailed(retCode);
        }
    }

    /*
     * @see DSProvider#startMediaProjection(MediaProjection)
     */
    @Override
    public boolean startMediaProjection(MediaProjection mediaProjection) {
        outputServerClientLog("startMediaProjection  project");
        // Uses the same guards and frame path as startCaptureView; only the capture source
        // differs.
        if (mCaptureProvider != null) {
            Log.w(TAG, "startCaptureView failed, already started.");
            return false;
        }

        if (mNativeProviderHandle == 0) {
            outputServerClientLog("startCaptureView failed, native not initialized.");
            return false;
        }

        // Update Data to the attendees
        mCaptureProvider = new MXDSCaptureProvider(mContext, new MXDSCaptureProvider.OnDSCaptureEventListener() {
            @Override
            public void OnScreenCaptured(final int width, final int height, final ByteBuffer imageBuffer) {
                Log.w(TAG, "OnScreenCaptured new buffer: width=" + width + ", height=" + height);
                if (mNativeProviderHandle != 0) {
                    if (mCaptureHandler == null) {
                        mCaptureHandler = new Handler(Looper.getMainLooper());
                    }
                    mCaptureHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mNativeProviderHandle != 0) {
                                NCaptureData(mNativeProviderHandle, width, height, imageBuffer);
                            }
                        }
                    });
                }
            }
        });

        // Like startCaptureView, it returns true once capture is handed to the provider.
        mCaptureProvider.startMediaProjection(mediaProjection);
        return true;
    }

    /* native function
     * @see DSProvider#stopDSConference(ApiCallback)
     */
    @Override
    public void stopDSConference(ApiCallback callBack) {
        outputServerClientLog("stopDSConference callback=" + callBack);
        // Only a pending stop blocks this; a pending start or join is left for onDSConferenceStop
        // to settle. A null callback gets no answer.
        if (mStopApiCallback != null) {
            outputServerClientLog("stopDSConference failed, other operation in progress");
            if (callBack != null) {
                callBack.onFailed(DSErrorCode.INVALID_STATE);
            }
            return;
        }

        // resolve the pending requestStopPresenter request
        if (mRequestStopApiCallback != null) {
            outputServerClientLog("stopDSConference resolve the pending requestStopPresenter");
            // A stop overrides a pending request-stop, which is failed with INVALID_STATE and
            // cleared.
            mRequestStopApiCallback.onFailed(DSErrorCode.INVALID_STATE);
            mRequestStopApiCallback = null;
        }

        // Capture stops before NStopDS so no new frames are produced while the native share shuts
        // down.
        if (mCaptureProvider != null) {
            mCaptureProvider.stopCapture();
            mCaptureHandler = null;
            mCaptureProvider = null;
        }
        // Called even when no capture ran, so an attendee share is stopped too.
        DSErrorCode retCode = DSErrorCode.valueOf(NStopDS(mNativeProviderHandle));
        // With no callback, as from cleanup(), the result is only logged and no pending state is
        // kept.
        if (callBack == null) {
            outputServerClientLog("stopDSConference no ApiCallback and err=" + retCode);
        } else if (retCode == DSErrorCode.PENDING_CALL) {
            mStopApiCallback = callBack;
        } else {
            outputServerClientLog("stopDSConference failed err=" + retCode);
            callBack.onFailed(retCode);
        }
    }

    /**
     * Takes one captured frame of the given size; called only from the main-looper tasks posted by
     * the capture listeners.
     */
    private native boolean NCaptureData(long nativeHandle, int width, int height, ByteBuffer buffer);

    /**
     * Returns the new native handle, or 0 on failure, which the constructor turns into an
     * exception.
     */
    private native long NCreateNativeProvider(Context myapp, String strLibDir);

    private native void NDestroyNativeProvider(long nativeHandle);

    private native boolean NIsSupportAnnotation(long nativeHandle);

    private native boolean NIsSupportRemoteControl(long nativeHandle);

    /**
     * Like NStartDS and NStopDS, returns an int mapped through DSErrorCode.valueOf, where
     * PENDING_CALL means a later callback brings the result.
     */
    private native int NRequestStopDS(long nativeHandle);

    private native boolean NSDSsendAnnotation(long nativeHandle, int cmd, int param1, int param2, List<Point> points);

    private native int NStartDS(long nativeHandle, MXDSConfConfig config, NetworkProxy proxy);

    private native int NStopDS(long nativeHandle);
}

/*
 * Captures raw preview frames from the legacy android.hardware.Camera API and passes each one,
 * with its size, pixel format and a computed rotation, to native code through a stored handle. The
 * constructor opens the camera through init. setFormat then picks a preview size and reports it to
 * native code. startCapture queues reusable buffers and starts preview, and onPreviewFrame
 * forwards each frame through onFrameData and hands its buffer back. A null frame marks the
 * current size invalid and restarts the camera through tryNextAvaiableFormat. setFormat has to run
 * before startCapture, because the buffer size comes from mWidth, mHeight and mVideoType.
 */
package com.belrazo.mxvideo.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.belrazo.mxvideo.MXCPUMemoryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MXVideoRawCapDevice implements PreviewCallback {
    private final static String TAG = MXVideoRawCapDevice.class.getSimpleName();

    private boolean mStartPreview;
    private int mCameraId;
    private Camera mCamera;
    private int mWidth, mHeight,mNativeWidth, mNativeHeight;
    private int mFrameRate;
    private int mVideoType;
    private long mNativeRawDeviceHandle;
    private int mIntervalMS;
    private SurfaceTexture mDummySurfaceTexture;
    private long mLastTick;
    private long mAvgUpdateTicks;
    private int mDeviceOrientation;
    private int mCameraFacing;
    private Context mAppContext;
    private int mScreenOrientation;
    private Display mDisplay;

    /**
     * Keys in the form "width_height" for preview sizes that produced a null frame.
     * getOptimalCaptureSize skips them, and they stay in the list across the restarts done by
     * tryNextAvaiableFormat.
     */
    private List<String> mInvalidSizes = new ArrayList<String>();


    private static final int[] ROTATION_QUERYTABLE = {
            0, 0, 0,
            90, 90, 90, 90, 90, 90,
            180, 180, 180, 180, 180, 180,
            270, 270, 270, 270, 270, 270,
            0, 0, 0,
    };

    private native void UpdateCaptureData(long nativeRawDeviceHandle, byte[] dataArray,
                                          int width, int height, int videoType, int videoOrientation);
    private native void SetActualCaptureFormat(long nativeRawDeviceHandle, int width, int height, int videoType);
    /**
     * startCapture queues this many buffers each time, and onPreviewFrame returns each filled
     * buffer so the camera can reuse it.
     */
    private static final int NUM_CAPTURE_BUFFERS = 3;

    /**
     * The default display cached here is read on every frame to track screen rotation. init opens
     * the camera right away, but its result is ignored, so mCamera may still be null after
     * construction.
     */
    public MXVideoRawCapDevice(int cameraid, Context ctx, long nativeRawDevicePtr){
        Log.d(TAG, "MXVideoRawCapDevice cameraId=" + cameraid +" nativeHandle=" + nativeRawDevicePtr);
        mCameraId = cameraid;
        mStartPreview = false;
        mAppContext = ctx;
        WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = wm.getDefaultDisplay();
        mNativeRawDeviceHandle = nativeRawDevicePtr;
        mIntervalMS = 0;
        mLastTick = 0;
        mAvgUpdateTicks = 0;
        mDeviceOrientation = 0;mCameraFacing = 0;
        init();
    }

    /**
     * Picks the narrowest size whose width or height reaches max(w, h), skipping invalid keys. For
     * 1280x720 the length is 1280: 640x480 is skipped, and 1280x720 beats 1920x1080 because its
     * width is smaller. On equal widths the earlier size is kept, and the result is null if
     * nothing qualifies.
     */
    private Size getOptimalCaptureSize(List<Size> sizes, int w, int h) {
        int length = Math.max(w, h);

        Size selectSize = null;
        for (Size size : sizes) {
            if (size.width < length && size.height < length)
                continue;
            String skey = String.valueOf(size.width) + "_" + String.valueOf(size.height);
            if ((mInvalidSizes.indexOf(skey) != -1))
                continue;
            if (null != selectSize && selectSize.width <= size.width)
                continue;
            selectSize = size;
        }

        if (null != selectSize)
            Log.w(TAG, "optimalSize = " + selectSize.width + "x" + selectSize.height);
        return selectSize;
    }
    /**
     * Finds the natural orientation: landscape if the screen is unrotated and landscape, or
     * rotated a quarter turn and portrait. Otherwise it returns portrait.
     */
    public int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) mAppContext.getSystemService(
                Context.WINDOW_SERVICE);

        Configuration config = mAppContext.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Combines the camera mounting angle with the screen rotation, and the added 360 keeps the sum
     * non-negative. A back camera at 90 with the screen at 90 gives (90-90+360)%360 = 0. A front
     * camera at 270 with the screen at 90 gives (90+270+360)%360 = 0.
     */
    private int getVideoOrientation() {
        int orientation = 0;
        if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (mScreenOrientation + mDeviceOrientation + 360) % 360;
        }  else {
            orientation = (mDeviceOrientation - mScreenOrientation + 360) % 360;
        }

        return orientation;
    }

    private void onFrameData (byte[] data) {
        if (data == null) {
            Log.w(TAG, "onFrameData, can't capture frame data");
            return;
        }

        long currTick = System.currentTimeMillis();
        // Screen rotation is read again on every frame, so the orientation sent to native code
        // follows the device as it turns. An unknown value keeps the previous angle.
        switch (mDisplay.getRotation()) {
            case Surface.ROTATION_0:
                mScreenOrientation = 0;
                break;
            case Surface.ROTATION_90:
                mScreenOrientation = 90;
                break;
            case Surface.ROTATION_180:
                mScreenOrientation = 180;
                break;
            case Surface.ROTATION_270:
                mScreenOrientation = 270;
                break;
            default:
                break;
        }
        UpdateCaptureData(mNativeRawDeviceHandle, data, mWidth, mHeight, mVideoType, getVideoOrientation());
        long usedTick = System.currentTimeMillis() - currTick;
        // Each new sample gets half the weight, using integer division. An average of 10 with a
        // new time of 30 becomes (10+30)/2 = 20.
        mAvgUpdateTicks += usedTick;
        mAvgUpdateTicks /= 2;
        // When the average native call time reaches the interval, the interval grows to that
        // average plus 50. For example, an average of 70 against 41 gives 120.
        if (mAvgUpdateTicks >= mIntervalMS) {
            Log.w(TAG, "onFrameData, need update IntervalMS take=" + usedTick + " mIntervalMS=" + mIntervalMS
                    + " mAvgUpdateTicks=" + mAvgUpdateTicks);
            mIntervalMS = (int)(mAvgUpdateTicks + 50);
        }
    }

    /**
     * Indexes picture sizes, not preview sizes, and returns null past the end of the list. It
     * needs an open camera, and fps is simply the current mFrameRate.
     */
    public MXCameraCapability getCameraCapability(int i) {
        MXCameraCapability cap = new MXCameraCapability();
        List<Size> supportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();
        if (supportedPictureSizes.size() > i) {
            cap.height = supportedPictureSizes.get(i).height;
            cap.width = supportedPictureSizes.get(i).width;
            cap.fps = mFrameRate;
        } else {
            return null;
        }

        return cap;
    }

    /**
     * The frame rate is reset here from the CPU core count, and a new dummy texture replaces the
     * old one on every init. Mounting angle and facing are only updated when the open succeeds.
     */
    public boolean init() {
        Log.w(TAG, "init camera: " + mCameraId);
        setFrameRateByCPU();
        mDummySurfaceTexture = new SurfaceTexture(42);
        if(openCamera(mCameraId)) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            mDeviceOrientation = info.orientation;
            mCameraFacing = info.facing;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Before Gingerbread the id is ignored and the default camera opens. Any failure is logged and
     * turned into false.
     */
    private boolean openCamera(int id) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD)
                mCamera = Camera.open(id);
            else
                mCamera = Camera.open();

            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }

    }

    /**
     * Synchronized with startCapture, so a restart started from a null frame does not interleave
     * with another delivery. mLastTick holds the start time of the latest frame.
     */
    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
        long currTick = System.currentTimeMillis();
        onFrameData(data);
        mLastTick = currTick;
        mCamera.addCallbackBuffer(data);
        if (null == data) { // the suggested capture size might not be supported, try the next one
            // Builds the key the same way getOptimalCaptureSize does, so that size is excluded
            // from the next choice.
            String skey = String.valueOf(mWidth) + "_" + String.valueOf(mHeight);

            Log.w(TAG, "onPreviewFrame invalid capture size" + skey + " try next one");
            mInvalidSizes.add(skey);
            tryNextAvaiableFormat();
        }
    }
    /**
     * Stores the requested size and then overwrites it with the chosen preview size. If mCamera is
     * null it returns false, and the requested size stays in mWidth and mHeight.
     */
    private boolean setFormatInternal(int width, int height) {
        boolean formatSet = false;

        mWidth = width;
        mHeight = height;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();

            List<Integer> supportedFormats = parameters.getSupportedPictureFormats();
            Log.d(TAG, "setFormat supportedFormats=" + supportedFormats);
            if(true == supportedFormats.contains(mVideoType))
                Log.d(TAG, "The type=" + mVideoType + " is included by current device");

            // The format is applied even when it is missing from the supported list; the check
            // above only logs.
            parameters.setPreviewFormat(mVideoType);

            List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
            Iterator<int[]> itR = fpsRanges.iterator();
            while(itR.hasNext()) {
                int[] r = itR.next();
                int L = r[0];
                Log.d(TAG, "L=" + L);
            }


            List<Size> supportedPictureSizes = parameters.getSupportedPreviewSizes();
            Iterator<Size> itV = supportedPictureSizes.iterator();
            while(itV.hasNext()) {
                Size s = itV.next();
                Log.d(TAG, "setFormat supportedSize width=" + s.width + " height=" + s.height);
            }

            // When setParameters throws, the rejected size is removed from the list and the next
            // narrowest candidate is tried. The loop ends on success or when no candidate is left.
            do {
                Size suggestedPictureSize = getOptimalCaptureSize(supportedPictureSizes, mWidth, mHeight);
                if(suggestedPictureSize == null) {
                    break;
                }
                mWidth = suggestedPictureSize.width;
                mHeight = suggestedPictureSize.height;
                Log.d(TAG, "setFormat last mWidth=" + mWidth + " mHeight=" + mHeight + " frameRate=" + mFrameRate);
                parameters.setPreviewSize(mWidth, mHeight);

                try {
                    mCamera.setParameters(parameters);
                    formatSet = true;
                } catch(RuntimeException ex) {
                    ex.printStackTrace();
                    if (supportedPictureSizes.size() > 0) {
                        supportedPictureSizes.remove(suggestedPictureSize);
                        continue;
                    } else {
                        break;
                    }
                }
                break;
            } while(true);

            // Native code only hears the final size after the camera has accepted it.
            if(formatSet) {
                SetActualCaptureFormat(mNativeRawDeviceHandle, mWidth, mHeight, mVideoType);
            }
        }

        return formatSet;
    }

    /**
     * The order matters: stopCapture releases the camera, and init reopens it and re-reads its
     * info. The size is then chosen again from the original request, now without the invalid keys,
     * and startCapture allocates buffers for the new size.
     */
    private void tryNextAvaiableFormat() {
        stopCapture();
        uninit();
        init();
        setFormatInternal(mNativeWidth, mNativeHeight);
        startCapture();
    }

    /**
     * Two cores or fewer give 5 fps, and anything more gives 24.
     */
    private void setFrameRateByCPU() {
        int cpus = MXCPUMemoryUtil.getNumCores();
        if (cpus <= 2) {
            mFrameRate = 5;
        } else {
            mFrameRate = 24;
        }

    }
    public void setFormat(int typeWebrtc, int width, int height, int frameRate) {
        Log.w(TAG, "setFormat videoType=" + typeWebrtc + " width=" + width + " height=" + height + " frameRate=" + frameRate);
        mNativeWidth = width; mNativeHeight = height;
        mVideoType = ImageFormat.NV21;
        // The caller's type replaces NV21, and it is what later reaches setPreviewFormat and
        // getBitsPerPixel.
        mVideoType = typeWebrtc;
        mFrameRate = frameRate;
        if (frameRate == 0) {
            mFrameRate = 15;
        }
        // The core count sets the final rate, so mIntervalMS ends up as 1000/5 = 200 or 1000/24 =
        // 41.
        setFrameRateByCPU();
        mIntervalMS = 1000/mFrameRate;
        // Halves the request until a size is accepted or both sides fall below 640. 1920x1080
        // fails, 960x540 is tried, and 480x270 returns without a format. A request of 320x240
        // returns before any attempt.
        while(true) {
            Log.w(TAG, "setFormat for width=" + mNativeWidth + " height=" + mNativeHeight);
            if (mNativeWidth < 640 && mNativeHeight < 640) {
                Log.w(TAG, "setFormat unsupport size(360P+) in Camera and quit");
                return;
            }
            if (setFormatInternal(mNativeWidth, mNativeHeight)) {
                break;
            } else {
                mNativeWidth /=2;mNativeHeight /=2;
            }
        };
        Log.w(TAG, "setFormat ok for width=" + mNativeWidth + " height=" + mNativeHeight);

    }

    /**
     * Reopens the camera if stopCapture released it, and returns false if that open fails. Any
     * exception during setup returns false with mStartPreview still false.
     */
    public synchronized boolean startCapture() {
        Log.w(TAG, "startCapture mStartPreview=" + mStartPreview);
        if(true == mStartPreview) {
            Log.w(TAG, "startCapture already started");
            return true;
        }

        if (mCamera == null) {
            if (false == openCamera(mCameraId)) {
                Log.e(TAG, "startCapture Fali to open camera!!!");
                return false;
            }
        }
        try {
            mCamera.setPreviewTexture(mDummySurfaceTexture);
            int bpp = ImageFormat.getBitsPerPixel(mVideoType);
            // Bits per pixel are rounded up to whole bytes. 16 bits gives 2 bytes per pixel, so
            // 640x480 needs 614400 bytes per buffer.
            int bufSize = mWidth * mHeight * ((bpp + 7) / 8);
            for (int i = 0; i < NUM_CAPTURE_BUFFERS; i++) {
                mCamera.addCallbackBuffer(new byte[bufSize]);
            }
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.startPreview();
            mStartPreview = true;
            Log.w(TAG, "startCapture successfully started");
            return true;
        }
        catch(Throwable ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Returns false without touching the camera when preview was never started. The flag is
     * cleared before teardown, so it stays false even if release throws.
     */
    public boolean stopCapture() {
        Log.w(TAG, "stopCapture mStartPreview=" + mStartPreview);
        if (!mStartPreview)
            return false;

        mStartPreview = false;
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            } catch(Throwable ex) {
                ex.printStackTrace();
            }
        }
        Log.w(TAG, "stopCapture done");

        return true;
    }

    private native void SetScreenOrientation(long nativeRawDeviceHandle, int val);

    /**
     * Also releases a camera that was opened but never started, which stopCapture leaves alone.
     */
    public void uninit() {
        Log.w(TAG, "uninit1 mCameraId=" + mCameraId);
        stopCapture();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        Log.w(TAG, "uninit End");

    }
}

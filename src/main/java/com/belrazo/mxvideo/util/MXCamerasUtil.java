/*
 * Caches camera facing and orientation info once, at class load. Positions in the list act as
 * camera ids for the lookups. If querying one camera throws, it is logged and left out of the
 * list. setCameraDisplayOrientation instead queries info freshly for the id it is given and
 * combines it with the screen rotation.
 */
package com.belrazo.mxvideo.util;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import java.util.ArrayList;
import java.util.List;

public class MXCamerasUtil {

    public static final int CAMERA_INVALID = -1;

    private static final String TAG = "MXCamerasUtil";
    static List<CameraInfo> gCameraInfoMap = new ArrayList<CameraInfo>();

    static {
        int count = Camera.getNumberOfCameras();
        for (int cameraId = 0; cameraId < count; cameraId++) {
            try {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                gCameraInfoMap.add(info);
            } catch (Exception e) {
                MXTracer.outputNativeLog(TAG, MXLogLevel.Error, e.getMessage());
            }
        }
    }

    // return all camera index
    public static int[] getAllCamerasId() {
        // Ids are simply positions 0 to size-1. For example, two cached cameras give {0, 1}.
        int[] result = new int[gCameraInfoMap.size()];

        for (int i = 0; i < gCameraInfoMap.size(); i++) {
            result[i] = i;
        }
        return result;
    }

    public static int getBackCameraId() {
        int index = 0;
        // Returns the first back-facing position, or CAMERA_INVALID (-1) when none matches or the
        // list is empty.
        for (CameraInfo info : gCameraInfoMap) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return index;
            }
            index++;
        }
        return CAMERA_INVALID;
    }

    //return camera count
    public static int getCameraCount() {
        return gCameraInfoMap.size();
    }

    // return front camera index
    public static int getFrontCameraId() {
        int index = 0;
        for (CameraInfo info : gCameraInfoMap) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return index;
            }
            index++;
        }
        return CAMERA_INVALID;
    }

    public static boolean isFrontCamera(int cameraId) {
        // Out-of-range ids, including CAMERA_INVALID, return false instead of throwing.
        if (cameraId < 0 || cameraId >= gCameraInfoMap.size()) {
            return false;
        }

        return gCameraInfoMap.get(cameraId).facing
                == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }


    public static void setCameraDisplayOrientation(int screenRotation,
                                                   int cameraId,
                                                   Camera camera) {


        CameraInfo info =
                new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // An unrecognized rotation value leaves degrees at 0.
        int degrees = 0;
        switch (screenRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;

        // Front example: orientation 270 with degrees 90 gives (360)%360=0, then (360-0)%360=0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The sum can reach 540. For example, orientation 270 with degrees 270 gives 540 % 360
            // = 180, and then (360 - 180) % 360 = 180.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the operand non-negative, because Java's % keeps the sign of the
            // dividend. For example, orientation 90 with degrees 270 gives (90 - 270 + 360) % 360
            // = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}

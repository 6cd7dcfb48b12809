package com.belrazo.meetsdk;

/**
 * Camera controller is used to control camera.
 *
 * You can use this to toggle or select front/back camera.
 */
public interface CameraController {

    /**
     * Enumeration of camera facing.
     */
    enum CameraFacing {
        Back(0),
        Front(1);

        private int code;

        /**
         * The code is the number passed to the platform for this facing: Back is 0, Front is 1.
         */
        CameraFacing(int code) {
            this.code = code;
        }

        /**
         * Get the code of the camera facing
         *
         * @return the code
         */
        public int getCode() {
            return code;
        }
    }


    /**
     * Returns the current camera facing in use.
     *
     * @return The current camera facing
     */
    CameraFacing getCameraFacing();

    /**
     * Toggles between the front and back camera.
     *
     * @param callback  The callback will be invoked on success or failed to toggle camera
     */
    void toggleCamera(Callback<Void> callback);

    /**
     * Selects the specified camera to be active.
     *
     * @param callback  The callback will be invoked on success or failed to select the camera
     */
    void selectCamera(CameraFacing facing, Callback<Void> callback);

}

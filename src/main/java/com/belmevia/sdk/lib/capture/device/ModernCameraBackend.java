/*
 * Camera access through the per-id Camera API available from API 9. The count, the opening of a
 * camera and its facing and orientation all come straight from the platform.
 */
package com.belmevia.sdk.lib.capture.device;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(9)
public class ModernCameraBackend implements CameraCompat.CameraBackend {

    public ModernCameraBackend() {

    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCamera(int camId) {
        return Camera.open(camId);
    }

    @Override
    public void readCameraInfo(final int camId, CameraCompat.CamInfo info) {
        // The platform values are copied into the caller's CamInfo, so CameraCompat callers never
        // deal with Camera.CameraInfo themselves.
        Camera.CameraInfo ci = new Camera.CameraInfo();
        Camera.getCameraInfo(camId, ci);
        info.facing = ci.facing;
        info.orientation = ci.orientation;
    }
}

/*
 * Camera access for SDK levels before per-id cameras existed. It reports at most one camera, which
 * is opened regardless of id and described with fixed values.
 */
package com.belmevia.sdk.lib.capture.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class LegacyCameraBackend implements CameraCompat.CameraBackend {

    private final Context context;

    public LegacyCameraBackend(Context context) {
        this.context = context;
    }

    @Override
    public int getCameraCount() {
        // Reports 1 camera when the system camera feature is present, and 0 otherwise.
        return hasCameraFeature() ? 1 : 0;
    }

    @Override
    public Camera openCamera(int camId) {
        // The id is ignored. The device's default camera is opened.
        return Camera.open();
    }

    @Override
    public void readCameraInfo(final int camID, CameraCompat.CamInfo info) {
        // The facing and orientation are constants here, so getPreviewRotation treats the camera
        // as a back camera mounted at 90 degrees.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    private boolean hasCameraFeature() {
        return this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}

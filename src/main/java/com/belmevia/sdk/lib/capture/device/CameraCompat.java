/*
 * Gives camera access through one of two CameraBackend implementations, chosen once by SDK level,
 * and works out the rotation to apply to a camera's preview. Count, open and info calls are
 * forwarded to that backend, and getPreviewRotation combines the display rotation with the CamInfo
 * read through the same backend.
 */
package com.belmevia.sdk.lib.capture.device;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

public class CameraCompat {

    /**
     * Filled in by readCameraInfo: orientation is in degrees, and facing is compared against the
     * Camera.CameraInfo facing constants.
     */
    public static class CamInfo {
        public int orientation;
        public int facing;
    }

    public interface CameraBackend {
        Camera openCamera(int camId);
        int getCameraCount();
        void readCameraInfo(int camId, CamInfo info);
    };


    private final CameraBackend backend;

    public CameraCompat(Context context) {
        // The per-id backend is used from GINGERBREAD (API 9) on. Older devices get the legacy
        // backend, which needs the context to query the camera feature.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            backend = new ModernCameraBackend();
        }
        else {
            backend = new LegacyCameraBackend(context);
        }
    }

    public int getCameraCount() {
        return backend.getCameraCount();
    }

    public Camera openCamera(int camId) {
        return backend.openCamera(camId);
    }

    public void readCameraInfo(final int camId, CamInfo info) {
        backend.readCameraInfo(camId, info);
    }

    public int getPreviewRotation(Activity activity, int cameraId) {
        int rotation = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Any other value from getRotation leaves rotation at 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_0: rotation = 0; break;
            case Surface.ROTATION_90: rotation = 90; break;
            case Surface.ROTATION_180: rotation = 180; break;
            case Surface.ROTATION_270: rotation = 270; break;
        }

        final CamInfo camInfo = new CamInfo();
        readCameraInfo(cameraId, camInfo);

        // front cameras are mirrored, so the display rotation is added instead of subtracted
        int result;
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + rotation) % 360;
        } else {
            result = (camInfo.orientation - rotation + 360) % 360;
        }
        return result;
    }

}

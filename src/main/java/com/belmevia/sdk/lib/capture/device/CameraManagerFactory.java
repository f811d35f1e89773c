/*
 * Builds the CameraManager instance that getInstance caches.
 */
package com.belmevia.sdk.lib.capture.device;

class CameraManagerFactory {
    public static CameraManager createCameraManager() {
        return new CameraManager();

    }

}

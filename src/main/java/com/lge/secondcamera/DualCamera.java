/*
 * Keeps one eagerly created instance whose constructor loads the native library and records
 * whether loading worked. open passes the camera id to native setCamera before calling
 * Camera.open(), so the selection is in place when the default camera opens.
 */
package com.lge.secondcamera;

import android.hardware.Camera;

import com.belmevia.lib.androidlog.Ln;

/**
 * Wraps the native DualCamera library, which selects the camera before it is opened.
 */
public class DualCamera {

	private static DualCamera __instance = new DualCamera();
	private boolean _isSuccessfullyLoaded = false;

	public Camera open(int cameraId) {
		setCamera(cameraId);
		return Camera.open();
	}

	public static DualCamera instance() {
		return __instance;
	}
	
	private DualCamera() {
		try {
			System.loadLibrary("dualcamera_library_jni");
			_isSuccessfullyLoaded = true;
			Ln.d("fc_tmp", "Library DualCamera successfully loaded!");
		} catch (Throwable e) {
			Ln.d("fc_tmp", "* * * Loading DualCamera library failed!");
			e.printStackTrace();
		}
	}
	
	public boolean isSuccessfullyLoaded() {
		return _isSuccessfullyLoaded;
	}
	
	private native void setCamera(int cameraId);
}

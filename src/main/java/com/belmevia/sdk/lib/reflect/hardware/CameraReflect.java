/*
 * Caches reflective handles to Camera methods when the class loads. setDisplayOrientation,
 * addCallbackBuffer and setPreviewCallbackWithBuffer are looked up only if Camera.PreviewCallback
 * loads by name, because the last one takes that type as its parameter. getNumberOfCameras is
 * looked up either way. Only setPreviewCallback is exposed.
 */
package com.belmevia.sdk.lib.reflect.hardware;

import android.hardware.Camera;

import com.belmevia.sdk.lib.reflect.base.ReflectionHelper;

import java.lang.reflect.Method;

public class CameraReflect extends ReflectionHelper {

	//================================================================================
	// Class
	//================================================================================
	private static Class __previewCallbackClass = null;
	static {
		try {
			__previewCallbackClass = Class.forName("android.hardware.Camera$PreviewCallback");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(__previewCallbackClass != null) {
			initMethod();
		}
		try {
			// Assigning a static field declared further down is legal here because this is a plain
			// assignment by simple name.
			__getNumberOfCamerasMethod = findMethod(Camera.class, "getNumberOfCameras");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//================================================================================
	// Method
	//================================================================================
	// No initializers, so the values set by the static block above are kept
	private static Method __setDisplayOrientationMethod;
	private static Method __addCallbackBufferMethod;
	private static Method __setPreviewCallbackWithBufferMethod;
	private static Method __getNumberOfCamerasMethod;
	
	private static void initMethod() {
		__setDisplayOrientationMethod = findMethod(Camera.class, "setDisplayOrientation", int.class);
		__addCallbackBufferMethod = findMethod(Camera.class, "addCallbackBuffer", byte[].class);
		__setPreviewCallbackWithBufferMethod = findMethod(Camera.class, "setPreviewCallbackWithBuffer", __previewCallbackClass);
	}
		
	/**
	 * cam is passed as the PreviewCallback argument and must implement that interface; otherwise
	 * invoke throws and the error is only printed. If the lookup failed, the call is skipped with
	 * a log line.
	 */
	public static void setPreviewCallback(Camera camera, Object cam) {
		invokeMethod(__setPreviewCallbackWithBufferMethod, camera, cam);
	}	
	
}

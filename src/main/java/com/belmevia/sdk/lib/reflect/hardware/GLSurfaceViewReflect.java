/*
 * Calls GLSurfaceView.setEGLContextClientVersion(int) through a Method cached when the class
 * loads.
 */
package com.belmevia.sdk.lib.reflect.hardware;

import android.opengl.GLSurfaceView;

import com.belmevia.sdk.lib.reflect.base.ReflectionHelper;

import java.lang.reflect.Method;

public class GLSurfaceViewReflect extends ReflectionHelper {

	//================================================================================
	// Method
	//================================================================================
	private static Method __setEglContextClientVersionMethod = null;
	
	static {
		__setEglContextClientVersionMethod = findMethod(GLSurfaceView.class, "setEGLContextClientVersion", int.class);
	}

	/**
	 * The version is boxed for the reflective call. If the lookup failed, invokeMethod logs and
	 * the view is left untouched.
	 */
	public static void setEglContextClientVersion(GLSurfaceView glSurfaceView, int version) {
		invokeMethod(__setEglContextClientVersionMethod, glSurfaceView, version);
	}
}

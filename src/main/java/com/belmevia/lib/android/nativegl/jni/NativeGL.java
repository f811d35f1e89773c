package com.belmevia.lib.android.nativegl.jni;

import android.opengl.GLES30;

/**
 * GL calls the Java bindings lacked: glReadPixels into the bound pixel pack buffer at a byte offset.
 */
public class NativeGL {

	private static final NativeGL _instance = new NativeGL();

	public static NativeGL instance() {
		return _instance;
	}

	public void glReadPixels(int x, int y, int width, int height, int format, int type, int offset) {
		GLES30.glReadPixels(x, y, width, height, format, type, offset);
	}
}

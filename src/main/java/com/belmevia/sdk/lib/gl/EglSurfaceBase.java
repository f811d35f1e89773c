package com.belmevia.sdk.lib.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.os.Build;
import android.util.Log;

/**
 * Common base class for EGL surfaces.
 */
public class EglSurfaceBase {
	protected EglCore egl;
	private EGLSurface surface = null;
	private int width = -1;
	private int height = -1;

	/**
	 * Binds the wrapper to an EGL core; no EGL surface is created yet.
	 */
	protected EglSurfaceBase(EglCore eglCore) {
		egl = eglCore;
		// Below API 17 the EGL14 constants cannot be used, so null stands for "no surface" there;
		// hasSurface() checks the same way.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			surface = EGL14.EGL_NO_SURFACE;
		} 
	}

	/**
	 * Creates a window surface.
	 */
	public void createWindowSurface(Object surface) {
		// A wrapper holds at most one EGL surface at a time; releaseSurface() must run before
		// another can be created.
		if (hasSurface()) {
			throw new IllegalStateException("surface already created");
		}
		this.surface = egl.createWindowSurface(surface);
	}

	/**
	 * Creates an off-screen surface.
	 */
	public void createOffscreenSurface(int width, int height) {
		if (hasSurface()) {
			throw new IllegalStateException("surface already created");
		}
		surface = egl.createOffscreenSurface(width, height);
		this.width = width;
		this.height = height;
	}

	/**
	 * Release the EGL surface.
	 */
	public void releaseSurface() {
		egl.releaseSurface(surface);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			surface = EGL14.EGL_NO_SURFACE;
		} else {
			this.surface = null;
		}
		// -1 marks the size as unknown; window surfaces never record a size.
		width = height = -1;
	}

	private boolean hasSurface() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return (surface != EGL14.EGL_NO_SURFACE);
		} else {
			return surface != null;
		}
	}

	/**
	 * Makes our EGL context and surface current.
	 */
	public void makeCurrent() {
		egl.makeCurrent(surface);
	}
	public boolean swapBuffers() {
		boolean result = egl.swapBuffers(surface);
		if (!result) {
			Log.d(TAG, "WARNING: swapBuffers() failed");
		}
		return result;
	}
	private static final String TAG = "GlUtil";
	
}

package com.belmevia.sdk.lib.gl;

/**
 * Creates an EGL surface from an EglCore.
 * 
 * Used for creating offscreen surfaces.
 * 
 */
public class EglSurface extends EglSurfaceBase {
	/**
	 * Creates the w x h off-screen surface at once; creating another on this object throws.
	 */
	public EglSurface(EglCore eglCore, int w, int h) {
		super(eglCore);
		createOffscreenSurface(w, h);
	}
	
	public void release() {
		releaseSurface();
	}
}

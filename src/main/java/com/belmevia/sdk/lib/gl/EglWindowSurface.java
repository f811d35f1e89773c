/*
 * Creates an EGL window surface from a SurfaceTexture when constructed; release frees it, and also
 * releases the held Surface only when ownsSurface is set.
 */
package com.belmevia.sdk.lib.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class EglWindowSurface extends EglSurfaceBase {
	private Surface surface;
	private boolean ownsSurface = false;
	
	public EglWindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
		super(eglCore);
		createWindowSurface(surfaceTexture);
	}
	
	public void release() {
		releaseSurface();
		if(surface != null) {
			if(ownsSurface) {
				surface.release();
			}
			this.surface = null;
		}
	}
	
	
	
}

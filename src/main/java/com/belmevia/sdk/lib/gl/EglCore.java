/*
 * Sets up EGL14 for GL rendering. The constructor initializes the default display and creates one
 * context, trying GLES 3 first when FLAG_TRY_GLES3 is set and GLES 2 otherwise or on failure, then
 * keeps the matching config. Window or pbuffer surfaces are created against that config, bound
 * with makeCurrent before GL calls and presented with swapBuffers. release ends context and
 * display but does not destroy surfaces; releaseSurface does that.
 */
package com.belmevia.sdk.lib.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;
import android.graphics.SurfaceTexture;

import com.belmevia.lib.androidlog.Ln;

/**
 * EGL display and context for rendering with OpenGL ES on a window or an off-screen surface.
 */
public class EglCore {
	/** Try an OpenGL ES 3 context first, falling back to ES 2. */
	public static final int FLAG_TRY_GLES3 = 2;

	/**
	 * EGL_NO_DISPLAY and EGL_NO_CONTEXT mark the unset or released state that the constructor and
	 * release test for.
	 */
	private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
	private EGLContext context = EGL14.EGL_NO_CONTEXT;
	private EGLConfig config = null;

	/**
	 * @param sharedContext context to share textures with, or null
	 * @param flags FLAG_TRY_GLES3 or 0
	 */
	public EglCore(EGLContext sharedContext, int flags) {
		if (sharedContext == null) {
			sharedContext = EGL14.EGL_NO_CONTEXT;
		}
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		if (display == EGL14.EGL_NO_DISPLAY) {
			throw new RuntimeException("unable to get EGL14 display");
		}
		int[] version = new int[2];
		// version receives the major number at index 0 and the minor at index 1; on failure the
		// display is reset before throwing.
		if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
			display = EGL14.EGL_NO_DISPLAY;
			throw new RuntimeException("unable to initialize EGL14");
		}
		if ((flags & FLAG_TRY_GLES3) != 0) {
			createContext(sharedContext, 3);
		}
		// A failed GLES 3 attempt leaves context at EGL_NO_CONTEXT, which triggers the GLES 2
		// attempt.
		if (context == EGL14.EGL_NO_CONTEXT) {
			createContext(sharedContext, 2);
		}
		if (context == EGL14.EGL_NO_CONTEXT) {
			throw new RuntimeException("unable to create EGL context");
		}
	}

	private void createContext(EGLContext sharedContext, int glVersion) {
		int renderable = glVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
		// RGBA 8888 with both window and pbuffer support, so one config serves createWindowSurface
		// and createOffscreenSurface.
		int[] attribs = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, renderable,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
				EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Only the first matching config is requested; when none matches, config and context stay
		// unchanged and the caller can fall back.
		if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] < 1) {
			Ln.w("fc_gl", "EglCore - no EGL config for GLES %d", glVersion);
			return;
		}
		int[] ctxAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE };
		EGLContext ctx = EGL14.eglCreateContext(display, configs[0], sharedContext, ctxAttribs, 0);
		// eglGetError also clears the pending error. Config and context are stored together only
		// on success, so they match each other.
		if (EGL14.eglGetError() == EGL14.EGL_SUCCESS && ctx != null && ctx != EGL14.EGL_NO_CONTEXT) {
			config = configs[0];
			context = ctx;
		}
	}

	public EGLSurface createWindowSurface(Object surface) {
		// Only Surface and SurfaceTexture are accepted as native windows.
		if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
			throw new RuntimeException("invalid surface: " + surface);
		}
		int[] attribs = { EGL14.EGL_NONE };
		EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, attribs, 0);
		// Any pending EGL error becomes an exception carrying the hex error code.
		checkEglError("eglCreateWindowSurface");
		if (eglSurface == null) {
			throw new RuntimeException("surface was null");
		}
		return eglSurface;
	}

	public EGLSurface createOffscreenSurface(int width, int height) {
		int[] attribs = { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE };
		EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config, attribs, 0);
		checkEglError("eglCreatePbufferSurface");
		if (eglSurface == null) {
			throw new RuntimeException("surface was null");
		}
		return eglSurface;
	}

	public void makeCurrent(EGLSurface surface) {
		// Uses one surface for both drawing and reading; EGL binds the context to the calling
		// thread, so GL calls must come from that thread.
		if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}
	}

	public boolean swapBuffers(EGLSurface surface) {
		return EGL14.eglSwapBuffers(display, surface);
	}

	public void releaseSurface(EGLSurface surface) {
		EGL14.eglDestroySurface(display, surface);
	}

	public String queryString(int what) {
		return EGL14.eglQueryString(display, what);
	}

	/**
	 * Releases the context and the display; the object cannot be used afterwards.
	 */
	public void release() {
		if (display != EGL14.EGL_NO_DISPLAY) {
			// Unbinding from this thread first lets the context be destroyed at once;
			// eglReleaseThread frees this thread's EGL state before the display is terminated.
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroyContext(display, context);
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(display);
		}
		// Resetting the fields makes a second release skip the EGL calls.
		display = EGL14.EGL_NO_DISPLAY;
		context = EGL14.EGL_NO_CONTEXT;
		config = null;
	}

	private void checkEglError(String msg) {
		int error = EGL14.eglGetError();
		if (error != EGL14.EGL_SUCCESS) {
			throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
		}
	}
}

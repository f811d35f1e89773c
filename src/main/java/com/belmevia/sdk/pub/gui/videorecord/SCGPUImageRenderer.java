package com.belmevia.sdk.pub.gui.videorecord;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

/**
 * GPUImage renderer that keeps the bitrate factor used to record and knows whether its GL
 * surface has been created.
 */
public class SCGPUImageRenderer extends GPUImageRenderer {
	private float _bitrateFactor = 1.0f;
	private volatile boolean _initialized = false;

	public SCGPUImageRenderer(GPUImageFilter filter) {
		super(filter);
	}

	public void setBitrateFactor(double factor) {
		_bitrateFactor = (float)factor;
	}

	public float getBitrateFactor() {
		return _bitrateFactor;
	}

	public boolean isInitialized() {
		return _initialized;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		_initialized = true;
	}

	@Override
	public void onDestroy() {
		_initialized = false;
		super.onDestroy();
	}
}

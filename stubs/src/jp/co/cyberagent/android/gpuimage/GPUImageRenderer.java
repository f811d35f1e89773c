/*
 * Stand-in for the GPUImage fork's GPUImageRenderer (a renderer with a recorder; not rebuilt). It
 * clears the surface, keeps the filter, input size and scale type, and records nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

public class GPUImageRenderer implements GLSurfaceView.Renderer {
	private GPUImageFilter filter;
	private int inputWidth;
	private int inputHeight;
	private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
	private Rotation rotation = Rotation.NORMAL;
	private boolean flipHorizontal;
	private boolean flipVertical;
	private boolean paused;

	public GPUImageRenderer(GPUImageFilter filter) {
		this.filter = filter;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
		if (filter != null) {
			filter.init();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		if (filter != null) {
			filter.onOutputSizeChanged(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * In the GPUImage library, setFilter queues work for the GL thread that destroys the old
	 * filter and runs init on the new one. This stub destroys the old filter on the calling thread
	 * and never initialises the new one.
	 */
	public void setFilter(GPUImageFilter filter) {
		if (this.filter != null) {
			this.filter.destroy();
		}
		this.filter = filter;
	}

	public void setInputSize(int width, int height) {
		inputWidth = width;
		inputHeight = height;
	}

	public void setScaleType(GPUImage.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		this.rotation = rotation;
		this.flipHorizontal = flipHorizontal;
		this.flipVertical = flipVertical;
	}

	public void resume() {
		paused = false;
	}

	public void stop() {
		paused = true;
	}

	public boolean isRecording() {
		return false;
	}

	/**
	 * The stand-in has no encoder, so nothing is recorded.
	 */
	public void toggleStartStopRecording(String filename) {
	}

	public void stopRecording() {
	}

	public void onDestroy() {
		if (filter != null) {
			filter.destroy();
		}
	}
}

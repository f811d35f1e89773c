/*
 * Stand-in for the GPUImage fork's GPUImage (a renderer; not rebuilt): binds a renderer to a
 * GLSurfaceView and hands it the filter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

public class GPUImage {

	public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

	private final Context context;
	private final GPUImageRenderer renderer;
	private GLSurfaceView surfaceView;

	public GPUImage(Context context, GPUImageRenderer renderer) {
		this.context = context;
		this.renderer = renderer;
	}

	public GPUImageRenderer getRenderer() {
		return renderer;
	}

	public void setGLSurfaceView(GLSurfaceView view) {
		surfaceView = view;
		surfaceView.setEGLContextClientVersion(2);
		surfaceView.setRenderer(renderer);
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		surfaceView.requestRender();
	}

	/**
	 * The renderer gets the camera's preview size; the stand-in shows no camera image.
	 */
	public void setUpCamera(Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		renderer.setInputSize(size.width, size.height);
	}

	public void setFilter(GPUImageFilter filter) {
		renderer.setFilter(filter);
		if (surfaceView != null) {
			surfaceView.requestRender();
		}
	}
}

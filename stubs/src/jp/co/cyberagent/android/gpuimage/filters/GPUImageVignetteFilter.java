/*
 * Stand-in for the GPUImage fork's GPUImageVignetteFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {
	private float vignetteStart;

	public void setVignetteStart(float value) {
		vignetteStart = value;
	}
	private float vignetteEnd;

	public void setVignetteEnd(float value) {
		vignetteEnd = value;
	}
	private PointF vignetteCenter;

	public void setVignetteCenter(PointF value) {
		vignetteCenter = value;
	}
	private float[] vignetteColor;

	public void setVignetteColor(float[] value) {
		vignetteColor = value;
	}
}

/*
 * Stand-in for the GPUImage fork's GPUImageSwirlFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

import android.graphics.PointF;

public class GPUImageSwirlFilter extends GPUImageFilter {
	private float angle;

	public void setAngle(float value) {
		angle = value;
	}
	private float radius;

	public void setRadius(float value) {
		radius = value;
	}
	private PointF center;

	public void setCenter(PointF value) {
		center = value;
	}
}

/*
 * Stand-in for the GPUImage fork's GPUImageBulgeDistortionFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

import android.graphics.PointF;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {
	private float radius;

	public void setRadius(float value) {
		radius = value;
	}
	private float scale;

	public void setScale(float value) {
		scale = value;
	}
	private PointF center;

	public void setCenter(PointF value) {
		center = value;
	}
}

/*
 * Stand-in for the GPUImage fork's GPUImageSphereRefractionFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

import android.graphics.PointF;

public class GPUImageSphereRefractionFilter extends GPUImageFilter {
	private float radius;

	public void setRadius(float value) {
		radius = value;
	}
	private float refractiveIndex;

	public void setRefractiveIndex(float value) {
		refractiveIndex = value;
	}
	private PointF center;

	public void setCenter(PointF value) {
		center = value;
	}
}

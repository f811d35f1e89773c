/*
 * Stand-in for the GPUImage fork's GPUImageSaturationFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageSaturationFilter extends GPUImageFilter {
	private float saturation;

	public void setSaturation(float value) {
		saturation = value;
	}
}

/*
 * Stand-in for the GPUImage fork's GPUImageSepiaFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageSepiaFilter extends GPUImageFilter {
	private float intensity;

	public void setIntensity(float value) {
		intensity = value;
	}
}

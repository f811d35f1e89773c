/*
 * Stand-in for the GPUImage fork's GPUImageEmbossFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageEmbossFilter extends GPUImage3x3TextureSamplingFilter {
	private float intensity;

	public void setIntensity(float value) {
		intensity = value;
	}
}

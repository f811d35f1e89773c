/*
 * Stand-in for the GPUImage fork's GPUImageBilateralFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageBilateralFilter extends GPUImageFilter {
	private float distanceNormalizationFactor;

	public void setDistanceNormalizationFactor(float value) {
		distanceNormalizationFactor = value;
	}
}

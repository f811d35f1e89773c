/*
 * Stand-in for the GPUImage fork's GPUImageGammaFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageGammaFilter extends GPUImageFilter {
	private float gamma;

	public void setGamma(float value) {
		gamma = value;
	}
}

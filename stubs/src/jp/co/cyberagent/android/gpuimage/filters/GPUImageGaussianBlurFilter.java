/*
 * Stand-in for the GPUImage fork's GPUImageGaussianBlurFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
	private float blurSize;

	public void setBlurSize(float value) {
		blurSize = value;
	}
}

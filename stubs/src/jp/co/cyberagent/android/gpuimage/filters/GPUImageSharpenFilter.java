/*
 * Stand-in for the GPUImage fork's GPUImageSharpenFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageSharpenFilter extends GPUImageFilter {
	private float sharpness;

	public void setSharpness(float value) {
		sharpness = value;
	}
}

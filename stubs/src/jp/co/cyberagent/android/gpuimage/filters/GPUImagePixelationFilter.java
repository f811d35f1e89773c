/*
 * Stand-in for the GPUImage fork's GPUImagePixelationFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImagePixelationFilter extends GPUImageFilter {
	private float pixel;

	public void setPixel(float value) {
		pixel = value;
	}
}

/*
 * Stand-in for the GPUImage fork's GPUImageHueFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageHueFilter extends GPUImageFilter {
	private float hue;

	public void setHue(float value) {
		hue = value;
	}
}

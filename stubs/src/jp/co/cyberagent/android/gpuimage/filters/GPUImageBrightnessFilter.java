/*
 * Stand-in for the GPUImage fork's GPUImageBrightnessFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageBrightnessFilter extends GPUImageFilter {
	private float brightness;

	public void setBrightness(float value) {
		brightness = value;
	}
}

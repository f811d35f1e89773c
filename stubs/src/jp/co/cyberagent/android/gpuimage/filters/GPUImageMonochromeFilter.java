/*
 * Stand-in for the GPUImage fork's GPUImageMonochromeFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageMonochromeFilter extends GPUImageFilter {
	private float intensity;

	public void setIntensity(float value) {
		intensity = value;
	}
	private float[] color;

	public void setColor(float[] value) {
		color = value;
	}
}

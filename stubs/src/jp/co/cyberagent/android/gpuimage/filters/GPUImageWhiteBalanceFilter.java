/*
 * Stand-in for the GPUImage fork's GPUImageWhiteBalanceFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
	private float temperature;

	public void setTemperature(float value) {
		temperature = value;
	}
	private float tint;

	public void setTint(float value) {
		tint = value;
	}
}

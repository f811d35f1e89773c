/*
 * Stand-in for the GPUImage fork's GPUImageExposureFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageExposureFilter extends GPUImageFilter {
	private float exposure;

	public void setExposure(float value) {
		exposure = value;
	}
}

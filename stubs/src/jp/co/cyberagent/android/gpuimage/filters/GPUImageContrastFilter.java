/*
 * Stand-in for the GPUImage fork's GPUImageContrastFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageContrastFilter extends GPUImageFilter {
	private float contrast;

	public void setContrast(float value) {
		contrast = value;
	}
}

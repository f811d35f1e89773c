/*
 * Stand-in for the GPUImage fork's GPUImagePosterizeFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImagePosterizeFilter extends GPUImageFilter {
	private int colorLevels;

	public void setColorLevels(int value) {
		colorLevels = value;
	}
}

/*
 * Stand-in for the GPUImage fork's GPUImageOpacityFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageOpacityFilter extends GPUImageFilter {
	private float opacity;

	public void setOpacity(float value) {
		opacity = value;
	}
}

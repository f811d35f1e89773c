/*
 * Stand-in for the GPUImage fork's GPUImageHighlightShadowFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
	private float shadows;

	public void setShadows(float value) {
		shadows = value;
	}
	private float highlights;

	public void setHighlights(float value) {
		highlights = value;
	}
}

/*
 * Stand-in for the GPUImage fork's GPUImageColorBalanceFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageColorBalanceFilter extends GPUImageFilter {
	private float[] showdows;

	public void setShowdows(float[] value) {
		showdows = value;
	}
	private float[] midtones;

	public void setMidtones(float[] value) {
		midtones = value;
	}
	private float[] highlights;

	public void setHighlights(float[] value) {
		highlights = value;
	}
	private boolean preserveLuminosity;

	public void setPreserveLuminosity(boolean value) {
		preserveLuminosity = value;
	}
}

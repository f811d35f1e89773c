/*
 * Stand-in for the GPUImage fork's GPUImageCrosshatchFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageCrosshatchFilter extends GPUImageFilter {
	private float crossHatchSpacing;

	public void setCrossHatchSpacing(float value) {
		crossHatchSpacing = value;
	}
	private float lineWidth;

	public void setLineWidth(float value) {
		lineWidth = value;
	}
}

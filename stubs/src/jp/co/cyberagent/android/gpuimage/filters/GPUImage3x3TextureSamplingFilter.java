/*
 * Stand-in for the GPUImage fork's GPUImage3x3TextureSamplingFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImage3x3TextureSamplingFilter extends GPUImageFilter {
	private float lineSize;

	public void setLineSize(float value) {
		lineSize = value;
	}
	private float texelWidth;

	public void setTexelWidth(float value) {
		texelWidth = value;
	}
	private float texelHeight;

	public void setTexelHeight(float value) {
		texelHeight = value;
	}
}

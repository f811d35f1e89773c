/*
 * Stand-in for the GPUImage fork's GPUImageRGBFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageRGBFilter extends GPUImageFilter {
	private float red;

	public void setRed(float value) {
		red = value;
	}
	private float green;

	public void setGreen(float value) {
		green = value;
	}
	private float blue;

	public void setBlue(float value) {
		blue = value;
	}
}

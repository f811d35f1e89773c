/*
 * Stand-in for the GPUImage fork's GPUImageHazeFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageHazeFilter extends GPUImageFilter {
	private float distance;

	public void setDistance(float value) {
		distance = value;
	}
	private float slope;

	public void setSlope(float value) {
		slope = value;
	}
}

/*
 * Stand-in for the GPUImage fork's GPUImageLevelsFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageLevelsFilter extends GPUImageFilter {
	private float[] min;

	public void setMin(float v0, float v1, float v2) {
		min = new float[] { v0, v1, v2 };
	}

	public void setMin(float v0, float v1, float v2, float v3, float v4) {
		min = new float[] { v0, v1, v2, v3, v4 };
	}
}

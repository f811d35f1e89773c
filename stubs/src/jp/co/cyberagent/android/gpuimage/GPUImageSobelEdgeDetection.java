/*
 * Stand-in for the GPUImage fork's GPUImageSobelEdgeDetection (a renderer; not rebuilt). Holds
 * the line size; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageFilter;

public class GPUImageSobelEdgeDetection extends GPUImageFilter {
	private float lineSize;

	public void setLineSize(float size) {
		lineSize = size;
	}
}

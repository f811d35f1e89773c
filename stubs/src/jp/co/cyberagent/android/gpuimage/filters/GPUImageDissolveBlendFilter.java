/*
 * Stand-in for the GPUImage fork's GPUImageDissolveBlendFilter (a renderer; not rebuilt). Holds the values the callers
 * set; it draws nothing.
 */
package jp.co.cyberagent.android.gpuimage.filters;

public class GPUImageDissolveBlendFilter extends GPUImageFilter {
	private float mix;

	public void setMix(float value) {
		mix = value;
	}
}

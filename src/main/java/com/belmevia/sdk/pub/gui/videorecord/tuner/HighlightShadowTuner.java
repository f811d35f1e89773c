/*
 * Drives shadows and highlights together from one percentage, both with range bounds 0 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageHighlightShadowFilter;

public class HighlightShadowTuner extends SCFilterTuner<GPUImageHighlightShadowFilter> {

	public HighlightShadowTuner(GPUImageHighlightShadowFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setShadows(range(percentage, 0.0f, 1.0f));
		getFilter().setHighlights(range(percentage, 0.0f, 1.0f));
	}
}

/*
 * Drives opacity from a percentage, with range bounds 0 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageOpacityFilter;

public class OpacityTuner extends SCFilterTuner<GPUImageOpacityFilter> {

	public OpacityTuner(GPUImageOpacityFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setOpacity(range(percentage, 0.0f, 1.0f));
	}
}

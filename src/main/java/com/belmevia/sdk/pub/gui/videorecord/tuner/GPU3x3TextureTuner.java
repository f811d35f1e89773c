/*
 * Drives the line size of any 3x3 texture sampling filter from a percentage, with range bounds 0
 * to 5.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImage3x3TextureSamplingFilter;

public class GPU3x3TextureTuner extends SCFilterTuner<GPUImage3x3TextureSamplingFilter> {

	public GPU3x3TextureTuner(GPUImage3x3TextureSamplingFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setLineSize(range(percentage, 0.0f, 5.0f));
	}
}

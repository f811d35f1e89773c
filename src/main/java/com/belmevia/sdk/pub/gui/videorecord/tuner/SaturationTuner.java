/*
 * Drives saturation from a percentage through the range helper, with bounds 0 to 2.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageSaturationFilter;

public class SaturationTuner extends SCFilterTuner<GPUImageSaturationFilter> {

	public SaturationTuner(GPUImageSaturationFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setSaturation(range(percentage, 0.0f, 2.0f));
	}
}

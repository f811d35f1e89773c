/*
 * Drives exposure from a percentage through the range helper, with bounds from -10 to 10.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageExposureFilter;

public class ExposureTuner extends SCFilterTuner<GPUImageExposureFilter> {

	public ExposureTuner(GPUImageExposureFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setExposure(range(percentage, -10.0f, 10.0f));
	}
}

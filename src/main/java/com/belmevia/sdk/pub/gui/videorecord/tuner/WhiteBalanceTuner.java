/*
 * Drives the white balance temperature from a percentage through the range helper, with bounds
 * 2000 to 8000.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageWhiteBalanceFilter;

public class WhiteBalanceTuner extends SCFilterTuner<GPUImageWhiteBalanceFilter> {

	public WhiteBalanceTuner(GPUImageWhiteBalanceFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setTemperature(range(percentage, 2000.0f, 8000.0f));
	}
}

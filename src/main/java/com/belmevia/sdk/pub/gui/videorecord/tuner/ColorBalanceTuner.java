/*
 * Sets the midtone shift from one percentage: red gets it whole, green half and blue a third.
 * Integer division is used, so 50 gives 50, 25 and 16.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageColorBalanceFilter;

public class ColorBalanceTuner extends SCFilterTuner<GPUImageColorBalanceFilter> {

	public ColorBalanceTuner(GPUImageColorBalanceFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setMidtones(new float[] {
			range(percentage, 0.0f, 1.0f),
			range(percentage / 2, 0.0f, 1.0f),
			range(percentage / 3, 0.0f, 1.0f)});
	}
}

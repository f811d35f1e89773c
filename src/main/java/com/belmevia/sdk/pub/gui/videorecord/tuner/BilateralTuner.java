/*
 * Drives the bilateral filter's distance normalization factor from a percentage through the
 * inherited range helper, with bounds 0 and 15.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageBilateralFilter;

public class BilateralTuner extends SCFilterTuner<GPUImageBilateralFilter> {

	public BilateralTuner(GPUImageBilateralFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setDistanceNormalizationFactor(range(percentage, 0.0f, 15.0f));
	}
}

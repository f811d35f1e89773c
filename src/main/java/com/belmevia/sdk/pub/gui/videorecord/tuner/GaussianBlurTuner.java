/*
 * Drives the Gaussian blur size from a percentage through the range helper, with bounds 0 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageGaussianBlurFilter;

public class GaussianBlurTuner extends SCFilterTuner<GPUImageGaussianBlurFilter> {

	public GaussianBlurTuner(GPUImageGaussianBlurFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setBlurSize(range(percentage, 0.0f, 1.0f));
	}
}

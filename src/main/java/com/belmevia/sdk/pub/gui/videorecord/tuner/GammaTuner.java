/*
 * Drives gamma from a percentage, with range bounds 0 to 3.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageGammaFilter;

public class GammaTuner extends SCFilterTuner<GPUImageGammaFilter> {

	public GammaTuner(GPUImageGammaFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setGamma(range(percentage, 0.0f, 3.0f));
	}
}

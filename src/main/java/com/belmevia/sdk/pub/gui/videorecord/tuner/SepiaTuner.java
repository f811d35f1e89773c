/*
 * Drives sepia intensity from a percentage, with range bounds 0 to 2.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageSepiaFilter;

public class SepiaTuner extends SCFilterTuner<GPUImageSepiaFilter> {

	public SepiaTuner(GPUImageSepiaFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setIntensity(range(percentage, 0.0f, 2.0f));
	}
}

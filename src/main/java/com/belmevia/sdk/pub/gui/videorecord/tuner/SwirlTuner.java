/*
 * Drives the swirl angle from a percentage, with range bounds 0 to 2.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageSwirlFilter;

public class SwirlTuner extends SCFilterTuner<GPUImageSwirlFilter> {

	public SwirlTuner(GPUImageSwirlFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setAngle(range(percentage, 0.0f, 2.0f));
	}
}

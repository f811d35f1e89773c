/*
 * Drives the hue rotation from a percentage, with range bounds 0 to 360.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageHueFilter;

public class HueTuner extends SCFilterTuner<GPUImageHueFilter> {

	public HueTuner(GPUImageHueFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setHue(range(percentage, 0.0f, 360.0f));
	}
}

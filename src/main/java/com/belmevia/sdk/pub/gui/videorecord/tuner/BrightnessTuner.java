/*
 * Drives the brightness filter from a percentage through the inherited range helper, with bounds
 * from -1 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageBrightnessFilter;

public class BrightnessTuner extends SCFilterTuner<GPUImageBrightnessFilter> {

	public BrightnessTuner(GPUImageBrightnessFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setBrightness(range(percentage, -1.0f, 1.0f));
	}
}

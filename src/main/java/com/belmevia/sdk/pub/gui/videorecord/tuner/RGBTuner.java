/*
 * Drives only the red channel from a percentage, with range bounds 0 to 1; green and blue keep
 * their values.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageRGBFilter;

public class RGBTuner extends SCFilterTuner<GPUImageRGBFilter> {

	public RGBTuner(GPUImageRGBFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setRed(range(percentage, 0.0f, 1.0f));
	}
}

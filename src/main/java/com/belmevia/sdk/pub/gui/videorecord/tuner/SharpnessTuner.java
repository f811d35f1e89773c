/*
 * Drives sharpness from a percentage through the range helper, with bounds from -4 to 4.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageSharpenFilter;

public class SharpnessTuner extends SCFilterTuner<GPUImageSharpenFilter> {

	public SharpnessTuner(GPUImageSharpenFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setSharpness(range(percentage, -4.0f, 4.0f));
	}
}

/*
 * Drives the pixel size from a percentage through the range helper, with bounds 1 to 100.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImagePixelationFilter;

public class PixelationTuner extends SCFilterTuner<GPUImagePixelationFilter> {

	public PixelationTuner(GPUImagePixelationFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setPixel(range(percentage, 1.0f, 100.0f));
	}
}

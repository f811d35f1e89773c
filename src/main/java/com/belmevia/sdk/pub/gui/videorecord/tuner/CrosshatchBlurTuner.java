/*
 * Drives crosshatch spacing (range bounds 0 to 0.06) and line width (bounds 0 to 0.006) from the
 * same percentage.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageCrosshatchFilter;

public class CrosshatchBlurTuner extends SCFilterTuner<GPUImageCrosshatchFilter> {

	public CrosshatchBlurTuner(GPUImageCrosshatchFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setCrossHatchSpacing(range(percentage, 0.0f, 0.06f));
		getFilter().setLineWidth(range(percentage, 0.0f, 0.006f));
	}
}

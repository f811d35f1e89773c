/*
 * Drives the vignette start from a percentage through the range helper, with bounds 0 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageVignetteFilter;

public class VignetteTuner extends SCFilterTuner<GPUImageVignetteFilter> {

	public VignetteTuner(GPUImageVignetteFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setVignetteStart(range(percentage, 0.0f, 1.0f));
	}
}

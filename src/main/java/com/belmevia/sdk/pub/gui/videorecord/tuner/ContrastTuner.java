/*
 * Drives the contrast filter from a percentage through the range helper, with bounds 0 to 2.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageContrastFilter;

public class ContrastTuner extends SCFilterTuner<GPUImageContrastFilter> {

	public ContrastTuner(GPUImageContrastFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setContrast(range(percentage, 0.0f, 2.0f));
	}
}

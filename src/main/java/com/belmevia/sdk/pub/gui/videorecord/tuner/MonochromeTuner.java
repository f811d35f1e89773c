/*
 * Drives monochrome intensity from a percentage through the range helper, with bounds 0 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageMonochromeFilter;

public class MonochromeTuner extends SCFilterTuner<GPUImageMonochromeFilter> {

	public MonochromeTuner(GPUImageMonochromeFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setIntensity(range(percentage, 0.0f, 1.0f));
	}
}

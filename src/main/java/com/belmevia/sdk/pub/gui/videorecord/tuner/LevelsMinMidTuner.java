/*
 * Drives the middle setMin argument of the levels filter from a percentage (bounds 0 to 1),
 * keeping the first at 0 and the last at 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageLevelsFilter;

public class LevelsMinMidTuner extends SCFilterTuner<GPUImageLevelsFilter> {

	public LevelsMinMidTuner(GPUImageLevelsFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setMin(0.0f, range(percentage, 0.0f, 1.0f), 1.0f);
	}
}

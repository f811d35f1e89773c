/*
 * Drives haze distance and slope together from one percentage, both with range bounds -0.3 to 0.3.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageHazeFilter;

public class HazeTuner extends SCFilterTuner<GPUImageHazeFilter> {

	public HazeTuner(GPUImageHazeFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setDistance(range(percentage, -0.3f, 0.3f));
		getFilter().setSlope(range(percentage, -0.3f, 0.3f));
	}
}

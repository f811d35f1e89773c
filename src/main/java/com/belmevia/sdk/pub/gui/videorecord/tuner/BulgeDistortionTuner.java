/*
 * Drives two bulge settings from the same percentage: the radius with range bounds 0 to 1 and the
 * scale with bounds -1 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageBulgeDistortionFilter;

public class BulgeDistortionTuner extends SCFilterTuner<GPUImageBulgeDistortionFilter> {

	public BulgeDistortionTuner(GPUImageBulgeDistortionFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setRadius(range(percentage, 0.0f, 1.0f));
		getFilter().setScale(range(percentage, -1.0f, 1.0f));
	}
}

/*
 * Drives only the sphere refraction radius from a percentage through the range helper, with bounds
 * 0 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageSphereRefractionFilter;

public class SphereRefractionTuner extends SCFilterTuner<GPUImageSphereRefractionFilter> {

	public SphereRefractionTuner(GPUImageSphereRefractionFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setRadius(range(percentage, 0.0f, 1.0f));
	}
}

/*
 * Drives only the glass sphere radius from a percentage, with range bounds 0 to 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageGlassSphereFilter;

public class GlassSphereTuner extends SCFilterTuner<GPUImageGlassSphereFilter> {

	public GlassSphereTuner(GPUImageGlassSphereFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setRadius(range(percentage, 0.0f, 1.0f));
	}
}

/*
 * Drives the emboss intensity from a percentage, with range bounds 0 to 4.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageEmbossFilter;

public class EmbossTuner extends SCFilterTuner<GPUImageEmbossFilter> {

	public EmbossTuner(GPUImageEmbossFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setIntensity(range(percentage, 0.0f, 4.0f));
	}
}

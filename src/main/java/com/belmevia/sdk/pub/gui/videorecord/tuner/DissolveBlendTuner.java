/*
 * Drives the dissolve blend's mix between its two inputs from a percentage, with range bounds 0 to
 * 1.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImageDissolveBlendFilter;

public class DissolveBlendTuner extends SCFilterTuner<GPUImageDissolveBlendFilter> {

	public DissolveBlendTuner(GPUImageDissolveBlendFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setMix(range(percentage, 0.0f, 1.0f));
	}
}

/*
 * Drives the posterize color level count from a percentage; the bounds 1 and 50 are integers,
 * matching the int level count.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filters.GPUImagePosterizeFilter;

public class PosterizeTuner extends SCFilterTuner<GPUImagePosterizeFilter> {

	public PosterizeTuner(GPUImagePosterizeFilter filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setColorLevels(range(percentage, 1, 50));
	}
}

/*
 * Drives the Sobel edge detection line size from a percentage, with range bounds 0 to 5.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;

public class SobelTuner extends SCFilterTuner<GPUImageSobelEdgeDetection> {

	public SobelTuner(GPUImageSobelEdgeDetection filter) {
		super(filter);
	}

	@Override
	public void adjust(int percentage) {
		getFilter().setLineSize(range(percentage, 0.0f, 5.0f));
	}
}

package com.belmevia.sdk.thirdparty.gpuimage;

public class GPUImageHandler {

	/**
	 * The GPUImage library is on the class path.
	 */
	public static boolean isAvailable() {
		try {
			Class.forName("jp.co.cyberagent.android.gpuimage.GPUImage");
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}

package com.belmevia.sdk.lib.video;

public class VideoEncoder {

	/**
	 * Recording bitrate in bit/s: factor times 4 bits per pixel, e.g. factor 1.0 at 1280x720
	 * gives 3686400.
	 */
	public static int calculateBitrate(float factor, int width, int height) {
		return Math.round(factor * width * height * 4);
	}
}

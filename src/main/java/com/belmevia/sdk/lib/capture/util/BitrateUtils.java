package com.belmevia.sdk.lib.capture.util;

public class BitrateUtils {

	/**
	 * Default video bitrate in bit/s for a frame size: 2 bits per pixel, e.g. 640x480 gives
	 * 614400.
	 */
	public static int getDefaultBitrate(int width, int height) {
		return width * height * 2;
	}
}

package com.belmevia.sdk.lib.capture.util;

/**
 * Start values of the video quality control.
 */
public class VideoQualityDefaults {
	/** bit/s */
	public static int initialBitrate = 256000;
	/** bit/s */
	public static int maxBitrate = 1536000;
	public static int maxQuantizer = 54;
}

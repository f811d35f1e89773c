package com.belmevia.sdk.pub.video;

/**
 * Whether video calls can be offered: only with the native RTP pipeline and when video is not
 * switched off.
 */
public class VideoManager {

	private static volatile boolean __forceVideoOff = false;

	public static void forceVideoOff(boolean forceVideoOff) {
		__forceVideoOff = forceVideoOff;
	}

	public static boolean isVideoAvailable() {
		return !__forceVideoOff && NativeRtpManager.isNativeRtpAvailable();
	}
}

package com.belmevia.sdk.pub.video;

import com.belmevia.lib.android.nativertp.jni.RtpJNI;

/**
 * Decides whether calls use the native RTP library: it must be loaded and allowed.
 */
public class NativeRtpManager {

	private static volatile boolean __nativeAllowed = true;

	public static void setNativeAllowed(boolean allowed) {
		__nativeAllowed = allowed;
	}

	public static boolean isNativeRtpAvailable() {
		return __nativeAllowed && RtpJNI.isLoaded();
	}
}

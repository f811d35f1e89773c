package com.belmevia.sdk.lib.config;

/**
 * Build-time switches of the SDK.
 */
public class AppConfig {

	/** Analytics events are reported (Flurry). */
	public static boolean analyticsEnabled = true;

	/** Native audio (AudioJNI) is used for capture and playback when its library is loaded. */
	public static boolean nativeAudioEnabled = true;

	/** Native capture may record the call audio (pref key_recordAudio). */
	public static boolean audioRecordingEnabled = true;

	/** The offer wall shows the network name of each offer. */
	public static boolean showOfferNetworkName = false;

	/** Web pages of the service are opened on the test server. */
	public static boolean useTestServer = false;
}

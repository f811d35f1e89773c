package com.belmevia.lib.android.nativertp.core;

/**
 * Receives the native RTP layer's events for one context id (see NativeRtpEventHandler).
 */
public interface INativeRtpEventListener {

	public long getContextId();

	public void onNativeEvent(int eventId, int eventValue);

	public void onNativeEvent(int eventId, String eventValue);

	public void onNativeEvent(int eventId, Object eventValue);
}

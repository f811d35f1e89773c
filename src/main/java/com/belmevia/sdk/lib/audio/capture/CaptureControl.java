package com.belmevia.sdk.lib.audio.capture;

/**
 * Controls of an audio capture.
 */
public interface CaptureControl {
	void startRecording();

	void stopCapture();

	boolean isRecording();

	boolean isActive();

	void setActive(boolean active);
}

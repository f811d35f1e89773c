/*
 * Holds one preview size in pixels with public fields; toString gives the form 640x480.
 */
package com.belmevia.sdk.lib.capture.camera;

/**
 * A preview size a camera supports.
 */
public class CaptureCapability {
	public int width;
	public int height;

	public CaptureCapability(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}

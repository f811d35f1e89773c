package com.belmevia.sdk.pub.video;

/**
 * Mounting of a camera: its rotation in degrees and whether it faces the user.
 */
public class CamOrientation {
	public int rotation;
	public boolean isFrontFacing;

	public CamOrientation() {
	}

	@Override
	public String toString() {
		return "CamOrientation[rotation=" + rotation + ", front=" + isFrontFacing + "]";
	}
}

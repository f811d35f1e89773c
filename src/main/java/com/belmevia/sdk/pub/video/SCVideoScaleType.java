package com.belmevia.sdk.pub.video;

/**
 * How a video frame fills its view: whole frame visible, or view filled and frame cropped.
 */
public enum SCVideoScaleType {
	CENTER_INSIDE,
	CENTER_CROP
}

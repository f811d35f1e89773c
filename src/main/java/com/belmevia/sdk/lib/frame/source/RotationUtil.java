package com.belmevia.sdk.lib.frame.source;

import com.belmevia.sdk.pub.common.SCRotation;

/**
 * Texture coordinates for a quad drawn as bottom-left, bottom-right, top-left, top-right, for
 * image data whose first row is the top of the picture.
 */
public class RotationUtil {

	/** Coordinates for no rotation, then each further quarter turn clockwise. */
	private static final float[][] COORDS = {
		{ 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f },
		{ 1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f },
		{ 1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f },
		{ 0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f },
	};

	public static float[] createTexCoords(SCRotation rotation, boolean flipHorizontal, boolean flipVertical) {
		return fillTexCoords(new float[8], rotation, flipHorizontal, flipVertical);
	}

	/**
	 * Writes the 8 coordinates into coords and returns it. A null rotation counts as none.
	 */
	public static float[] fillTexCoords(float[] coords, SCRotation rotation, boolean flipHorizontal, boolean flipVertical) {
		return fillTexCoords(coords, rotation != null ? rotation.value() : 0, flipHorizontal, flipVertical);
	}

	/**
	 * quarterTurns: 0..3 clockwise.
	 */
	public static float[] fillTexCoords(float[] coords, int quarterTurns, boolean flipHorizontal, boolean flipVertical) {
		float[] src = COORDS[((quarterTurns % 4) + 4) % 4];
		for (int i = 0; i < 8; i += 2) {
			coords[i] = flipHorizontal ? 1f - src[i] : src[i];
			coords[i + 1] = flipVertical ? 1f - src[i + 1] : src[i + 1];
		}
		return coords;
	}
}

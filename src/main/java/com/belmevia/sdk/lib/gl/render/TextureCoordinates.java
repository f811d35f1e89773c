package com.belmevia.sdk.lib.gl.render;

import com.belmevia.sdk.lib.frame.source.RotationUtil;

import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Texture coordinates for the offscreen renderer's quad.
 */
public class TextureCoordinates {

	/** Coordinates without rotation or flip. */
	public static final float[] coordinates = RotationUtil.fillTexCoords(new float[8], 0, false, false);

	public static float[] rotatedCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		return RotationUtil.fillTexCoords(new float[8], rotation.ordinal(), flipHorizontal, flipVertical);
	}
}

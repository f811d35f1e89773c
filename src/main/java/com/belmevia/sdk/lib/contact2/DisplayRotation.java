package com.belmevia.sdk.lib.contact2;

/**
 * Display rotations as Surface.ROTATION_* codes (0..3) and as degrees (0, 90, 180, 270).
 */
public class DisplayRotation {

	/**
	 * A code 0..3 gives its angle; any other value is taken as degrees and brought into 0..359.
	 */
	public static int toDegrees(int rotation) {
		if (rotation >= 0 && rotation <= 3) {
			return rotation * 90;
		}
		return ((rotation % 360) + 360) % 360;
	}

	/**
	 * Degrees to the nearest lower Surface.ROTATION_* code.
	 */
	public static int fromDegrees(int degrees) {
		return (((degrees % 360) + 360) % 360) / 90;
	}

	public static int toRotationDegrees(int rotation) {
		return toDegrees(rotation);
	}

	public static int getDisplayRotation(int rotation) {
		return toDegrees(rotation);
	}

	public static int normalizeAngle(int rotation) {
		return toDegrees(rotation);
	}
}

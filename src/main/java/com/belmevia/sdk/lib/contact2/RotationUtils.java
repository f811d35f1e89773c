/*
 * Maps the first two values of an array of three or more to one of four SCRotation values, chosen
 * by the dominant axis.
 */
package com.belmevia.sdk.lib.contact2;

import com.belmevia.sdk.pub.common.SCRotation;

public class RotationUtils {
	public static SCRotation getRotation(float[] values) {
		SCRotation result = null;
		
		if(values != null && values.length >= 3) {
			final float x = values[0];
			final float y = values[1];

			// Ties go to y. For example, x=-9 and y=1 give Rotation_90, and fewer than three
			// values give null.
			if(Math.abs(y) >= Math.abs(x)) {
				if(y > 0)
					result = SCRotation.Rotation_0;
				else 
					result = SCRotation.Rotation_180;
			} else {
				if(x > 0)
					result = SCRotation.Rotation_270;
				else
					result = SCRotation.Rotation_90;
			}
		}
		return result;
	}
}

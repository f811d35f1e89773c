/*
 * Small numeric helpers: rounding up to a power of two and clamping ints and floats to a range.
 */
package com.belmevia.sdk.lib.contact2;

public class MathUtils {

	public static long nextPowerOfTwo(long n) {
		// Inputs below 2 give 1; otherwise k doubles from 1, e.g. n=5 steps 1,2,4,8 and returns 8,
		// while n=8 returns 8.
		if(n < 2)
			return 1;
		long k = 1;
		while (k < n) { 
			k = k << 1; 
		}
		return k;
	}
	
	public static int clampInt(int num, int min, int max) {
		return num < min ? min : num > max ? max : num;
	}
	
	public static float clampFloat(float num, float min, float max) {
		return num < min ? min : num > max ? max : num;
	}
}

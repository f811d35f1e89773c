/*
 * Shared Random that returns uniform ints from 0 up to, but not including, length; length must be
 * positive.
 */
package com.belmevia.sdk.lib.events2;

import java.util.Random;

public class RandomUtils {
	
	private static Random random = new Random();	

	public static int randomInt(int length) {
		return random.nextInt(length);
	}
}

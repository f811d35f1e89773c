/*
 * Plain mutable holder for a pixel size: the no-argument constructor leaves both values at 0, and
 * toString prints for example 640x480.
 */
package com.belmevia.sdk.pub.util;

/**
 * Width and height in pixels.
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}

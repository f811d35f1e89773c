package com.belmevia.sdk.pub.util;

/**
 * Holder for a value a method hands back besides its result.
 */
public class Out<T> {
	public T value;

	public Out() {
	}

	public Out(T value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}

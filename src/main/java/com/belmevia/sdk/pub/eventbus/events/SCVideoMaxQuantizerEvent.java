package com.belmevia.sdk.pub.eventbus.events;

/**
 * The maximum video quantizer changed.
 */
public class SCVideoMaxQuantizerEvent extends SCSingleValueEvent<Integer> {

	public SCVideoMaxQuantizerEvent(Integer value) {
		super(value);
	}
}

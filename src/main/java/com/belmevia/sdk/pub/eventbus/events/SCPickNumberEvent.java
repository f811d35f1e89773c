/*
 * Immutable event holding a picked phone number and its name, plus a tag string that is passed in
 * with them and returned unchanged by getTag().
 */
package com.belmevia.sdk.pub.eventbus.events;

/**
 * A phone number was picked.
 */
public class SCPickNumberEvent extends SCBaseEvent {
	private final String _tag;
	private final String _number;
	private final String _name;

	public SCPickNumberEvent(String tag, String number, String name) {
		_tag = tag;
		_number = number;
		_name = name;
	}

	public String getTag() {
		return _tag;
	}

	public String getNumber() {
		return _number;
	}

	public String getName() {
		return _name;
	}
}

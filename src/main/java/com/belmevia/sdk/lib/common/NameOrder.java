/*
 * Lists the name display orders with stable integer codes; fromValue maps a code back to its
 * constant and returns None for any code that matches none, for example 7.
 */
package com.belmevia.sdk.lib.common;

public enum NameOrder {
	None(-1),
	FirstSecond(0),
	SecondFirst(1),
	SecondCommaFirst(2);
	;
	private int value;
	public static NameOrder fromValue(int value) {
		for(NameOrder item: values()) {
			if (item.getValue() == value) 
				return item;
		}
		return None;
	}
	
	NameOrder(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}

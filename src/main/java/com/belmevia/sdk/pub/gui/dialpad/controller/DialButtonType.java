/*
 * Lists the dialpad's keys: the ten digits plus the plus sign, delete, history, call and assist
 * keys, with a None value for no key. toString gives each key a short text, which for a digit key
 * is the digit itself, and createNumber and isNumber convert between digits and constants.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

public enum DialButtonType {
	None,
	Button0,
	Button1,
	Button2,
	Button3,
	Button4,
	Button5,
	Button6,
	Button7,
	Button8,
	Button9,
	ButtonAddSign,
	ButtonDelete,
	ButtonHistory,
	ButtonCall,
	ButtonAssist;	
			
	@Override
	public String toString() {
		switch(this) {
		case Button0:
			return "0";
		case Button1:
			return "1";
		case Button2:
			return "2";
		case Button3:
			return "3";
		case Button4:
			return "4";
		case Button5:
			return "5";
		case Button6:
			return "6";
		case Button7:
			return "7";
		case Button8:
			return "8";
		case Button9:
			return "9";
		case ButtonAddSign:
			return "+";
		case ButtonDelete:
			return "delete";
		case ButtonHistory:
			return "clear";
		case ButtonCall:
			return "call";
		case ButtonAssist:
			return "history";
		}
		
		// None has no case above, so its text is null.
		return null;
	}
	
	/**
	 * Any value outside 0 to 9 yields None rather than null; for example, createNumber(12) returns
	 * None.
	 */
	public static DialButtonType createNumber(int number) {
		switch(number) {
		case 0:
			return Button0;
		case 1:
			return Button1;
		case 2:
			return Button2;
		case 3:
			return Button3;
		case 4:
			return Button4;
		case 5:
			return Button5;
		case 6:
			return Button6;
		case 7:
			return Button7;
		case 8:
			return Button8;
		case 9:
			return Button9;
		}
		
		return None;
	}
	
	/**
	 * True for Button0 through Button9 only, so isNumber on createNumber(n) is true exactly when n
	 * is from 0 to 9.
	 */
	public boolean isNumber() {
		switch(this) {
		case Button0:		
		case Button1:		
		case Button2:		
		case Button3:		
		case Button4:		
		case Button5:		
		case Button6:		
		case Button7:		
		case Button8:		
		case Button9:		
			return true;
		}
		return false;
	}
}

/*
 * Lists the dialer keypad buttons, each with an integer code from value() and, through toString,
 * the key character it stands for.
 */
package com.belmevia.sdk.pub.gui.core.common;

public enum SCDtmfButtonType{
	None(-1),
	Button0(0),
	Button1(1),
	Button2(2),
	Button3(3),
	Button4(4),
	Button5(5),
	Button6(6),
	Button7(7),
	Button8(8),
	Button9(9),
	ButtonAsterisk(11),
	/**
	 * Star and sharp have codes 11 and 10, which do not follow declaration order, so use value()
	 * and not ordinal() to get a button's code.
	 */
	ButtonSharp(10);
	
	private int _value;
	
	private SCDtmfButtonType(int value){
		_value = value;
	}
	
	public int value(){ 
		return _value;
	}
	
	@Override
	public String toString(){
		String val = null;
		// None has no case, so toString returns null for it.
		switch(this){
			case Button0:
				val = "0";
				break;
			case Button1:
				val = "1";
				break;
			case Button2:
				val = "2";
				break;
			case Button3:
				val = "3";
				break;
			case Button4:
				val = "4";
				break;
			case Button5:
				val = "5";
				break;
			case Button6:
				val = "6";
				break;
			case Button7:
				val = "7";
				break;
			case Button8:
				val = "8";
				break;
			case Button9:
				val = "9";
				break;
			case ButtonAsterisk:
				val = "*";
				break;
			case ButtonSharp:
				val = "#";
				break;
		}
		
		return val;
	}
}

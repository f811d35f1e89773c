/*
 * Maps scaling modes to integer codes, returning None for unknown codes. next cycles Original,
 * FillRatio, FillScreen, then Original again, and None also moves to Original.
 */
package com.belmevia.sdk.pub.video;

public enum ScaleMethod {
	None(-1),
	Original(0),
	FillRatio(1),
	FillScreen(2);
	
	private int _value;
	
	public static ScaleMethod getDefault(){
        return Original;
	}
	
	public static ScaleMethod create(int value){
		for(ScaleMethod t : values()){
			if(t._value == value){
				return t;
			}			
		}
		return None;
	}
	
	ScaleMethod(int value){
		_value = value;
	}
	
	public int value(){
		return _value;
	}
	
	public ScaleMethod next(){
		final int v = (_value + 1) % (values().length - 1);
		return create(v);
	}
}

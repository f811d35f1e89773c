/*
 * Maps integer video option codes to enum constants. create scans values() and returns None when
 * no code matches.
 */
package com.belmevia.lib.android.nativevideo.core;

public enum VideoIntOption {
	None(0),
	Width(1),
	Height(2),
	Fps(3)	
	;
	
	private int _value=0;
	
	public int value(){
		return _value;
	}
	
	private VideoIntOption(int value){
		_value = value;
	}
	
	public static VideoIntOption create(int value){
		for (VideoIntOption option : VideoIntOption.values()){
			if (value == option.value()){
				return option;
			}
		}
		return VideoIntOption.None;
	}	
}

/*
 * Maps the color model codes used by native video calls to enum constants. create returns None for
 * any unknown code. __staticValues caches values(), which would otherwise copy the array on each
 * call.
 */
package com.belmevia.lib.android.nativevideo.core;

public enum ColorModel {
	None(0),
	RGB(1),
	BGR(2),
	YV12(3),;
	
	private int _value=0;
	
	public int value(){
		return _value;
	}
	
	private ColorModel(int value){
		_value = value;
	}
	
	private static final ColorModel[] __staticValues = ColorModel.values();
	
	public static ColorModel create(int value){
		for (ColorModel colorModel : __staticValues){
			if (value == colorModel.value()){
				return colorModel;
			}
		}
		return ColorModel.None;
	}
}

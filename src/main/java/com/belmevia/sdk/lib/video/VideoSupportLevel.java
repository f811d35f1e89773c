/*
 * Maps numeric video support codes to levels, giving None for an empty, non-numeric or unknown
 * value.
 */
package com.belmevia.sdk.lib.video;

import com.belmevia.sdk.lib.contact2.StringExtra2;

public enum VideoSupportLevel {
	None(-1), 
	Unsupported(0),
	FullSupported(1), 
	Untested(2), 
	;
	

	private int value;
	
	VideoSupportLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	public static VideoSupportLevel fromString(String value) {
		VideoSupportLevel res = None;
		if(StringExtra2.isEmpty(value))
			return res;
		
		try{
			int intValue = Integer.parseInt(value);
			// "1" gives FullSupported, "7" gives None, and "-1" gives None by matching None
			// itself.
			res = fromValue(intValue);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	public static VideoSupportLevel fromValue(int value) {
		for (VideoSupportLevel it : values()) {
			if(it.getValue() == value)
				return it;
		}
		return None;
	}	
	

}

/*
 * Reads the display-name order from its string preference once, when the singleton is created, and
 * afterwards serves that cached NameOrder, so later preference changes are not picked up.
 */
package com.belmevia.sdk.lib.events2;

import android.content.Context;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class DisplayNameStyleHolder {
	private static final DisplayNameStyleHolder instance = new DisplayNameStyleHolder();
	private NameOrder nameStyle;
	
	public static final DisplayNameStyleHolder getInstance(){
		return instance;
	}
	
	public DisplayNameStyleHolder(){
		int displayOrder = 0;
		try{
			Context cxt = C2CallSdk.instance().getContext();
			
			// The preference stores a number as text and defaults to "0". Any failure, such as a
			// non-numeric value or no context yet, leaves displayOrder at 0 for
			// NameOrder.fromValue.
			displayOrder = Integer.parseInt(PreferenceHelper.getStringPref(cxt, cxt.getString(R.string.key_displayNameStyle), "0"));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		this.nameStyle = NameOrder.fromValue(displayOrder);
	}
	
	public NameOrder getNameStyle(){
		return nameStyle;	
	}
}

/*
 * Reads SDK settings from Android resources through the SDK's application context, with typed
 * helpers for integers, strings and booleans. A boolean is stored as a string resource and counts
 * as true only when its text is "true" in any letter case.
 */
package com.belmevia.sdk.pub.core;

import android.content.res.Resources;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;

import com.belmevia.sdk.lib.contact2.ResourceHelper;

public final class C2callConfig {

	public final static int VIDEO_API_LEVEL = 2;
	
	private C2callConfig(){
	}
	
	/**
	 * A missing resource is printed and the default is returned, so getInt(id, 5) with no such
	 * integer yields 5.
	 */
	public static int getInt(@IntegerRes int resid, int deflt) {
		int rv = deflt;
		try{
			rv = C2CallSdk.context().getResources().getInteger(resid);
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
		return rv;
	}
	
	public static String getString(@StringRes int resid) {
		return C2CallSdk.context().getString(resid);
	}
	
	public static boolean getBool(@StringRes int resid) {
		final String str = C2CallSdk.context().getString(resid);
		return "true".equalsIgnoreCase(str);
	}
	
	public static boolean getBool(String resname) {
		// Finds the string resource by name at runtime; an id of 0 means no such resource, so a
		// missing name reads as false instead of throwing.
		final int resid = ResourceHelper.lookupResourceId(resname, "string");
		if(resid == 0)
			return false;
		final String str = getString(resid);
		return "true".equalsIgnoreCase(str);
	}
	
}

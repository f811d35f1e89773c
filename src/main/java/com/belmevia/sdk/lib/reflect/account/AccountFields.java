/*
 * Looks up the public name and type fields of android.accounts.Account by reflection and reads an
 * account's name through them. The static initializer loads the class by name and looks up the
 * fields only if that load succeeds. Otherwise the cached fields stay null and getAccountName
 * returns null.
 */
package com.belmevia.sdk.lib.reflect.account;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.reflect.base.ReflectionHelper;

import java.lang.reflect.Field;

public class AccountFields extends ReflectionHelper
{
	//================================================================================
	// Class
	//================================================================================
	private static Class __accountClass = null;	
	static {
		try {
			__accountClass = Class.forName("android.accounts.Account");
		}
		catch(Exception e) {
			Ln.e("fc_error", "* * * Class AccountManager not found");
		}
		if(__accountClass != null) {
			initField();
		}
	}	
	
	//================================================================================
	// Field
	//================================================================================
	// No initializer, so the values set by the static block above are kept
	private static Field __fieldName;
	private static Field __fieldType;
	
	private static void initField() {
		__fieldName = findField(__accountClass, "name");
		__fieldType = findField(__accountClass, "type");
	}
	
	/**
	 * Accepts any object and returns null when the name field was not found, when the object lacks
	 * it, or when the value is not a String, because every failure is caught here or in
	 * getFieldValue.
	 */
	public static String getAccountName(Object account) {
		String result = null;
		try {
			result = (String)getFieldValue(account, __fieldName);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Reaches android.accounts.AccountManager by reflection. The static initializer loads the class by
 * name and, only if it loads, caches its static get(Context) method and its instance getAccounts()
 * method. getAccounts chains the two: it first obtains the manager for a Context, then calls
 * getAccounts on it, and returns null at any step that fails.
 */
package com.belmevia.sdk.lib.reflect.account;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.reflect.base.ReflectionHelper;

import java.lang.reflect.Method;

public class AccountManagerReflect extends ReflectionHelper
{
	//================================================================================
	// Class
	//================================================================================
	private static Class __accountManagerClass = null;	
	static {
		try {
			__accountManagerClass = Class.forName("android.accounts.AccountManager");
		}
		catch(Exception e) {
			Ln.e("fc_error", "* * * Class AccountManager not found");
		}
		if(__accountManagerClass != null) {
			initMethod();
		}
	}	
	
	//================================================================================
	// Method
	//================================================================================
	// No initializer, so the values set by the static block above are kept
	private static Method __methodGetAccounts;
	private static Method __methodGetAccountManager;
	
	private static void initMethod() {
		__methodGetAccounts = findMethod(__accountManagerClass, "getAccounts", new Class[]{});
		__methodGetAccountManager = findMethod(__accountManagerClass, "get", Context.class);
	}
	
	/**
	 * get is static, so the receiver passed to invokeMethod is null. The result is null if the
	 * lookup failed or the call threw.
	 */
	public static Object getAccountManager(Context context) {
		Object result = null;
		if(__methodGetAccountManager != null && __accountManagerClass != null) {
			result = invokeMethod(__methodGetAccountManager, null, context);
		}
		return result;
	}
	
	public static Object[] getAccounts(Context context) {
		Object[] accounts = null;
		try {
			Object am = getAccountManager(context);

			if(am != null) {
				// The platform returns an Account array, which the cast to Object[] accepts. If
				// getAccounts was not found, invokeMethod returns null instead of throwing.
				accounts = (Object[])invokeMethod(__methodGetAccounts, am);
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return accounts;
	}
	
}

/*
 * Holds the lookup and call helpers that the reflection wrappers share. Subclasses cache a Method
 * or Field once with findMethod or findField, then use invokeMethod, invokeBooleanMethod or
 * getFieldValue on each call. Every helper catches the failure, logs it and returns null or false,
 * so callers check results instead of handling exceptions.
 */
package com.belmevia.sdk.lib.reflect.base;

import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper
{
	
	//================================================================================
	// Methods
	//================================================================================
	protected static Method findMethod(Class<?> clazz, String methodName, Class<?> ... params) {
		Method result = null;
		try {
			result = clazz.getMethod(methodName, params);
		}
		catch(Exception e) {
			logDebug("Invalid value in initMethod");
			e.printStackTrace();
		}
		return result;
	}
	
	//================================================================================
	// Fields
	//================================================================================
	protected static Field findField(Class<?> clazz, String fieldName) {
		Field field = null;
		try {
			field = clazz.getField(fieldName);
		}
		catch(Exception e) {
			logDebug("Invalid value in initField");
			e.printStackTrace();
		}
		return field;
	}
	
	/**
	 * For an instance field, a null or unrelated container makes get throw; that is caught, so the
	 * result is null.
	 */
	protected static Object getFieldValue(Object container, Field field) {
		Object result = null;
		if(field == null) {
			logDebug("Invalid value in invokeMethodString");
		}
		else {
			try {
				result = field.get(container);
			}
			catch(Exception e) {
				logDebug("Invalid value in getFieldValue");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	//================================================================================
	// Utils
	//================================================================================
	protected static Object invokeMethod( Method method, Object source, Object ... params) {
		Object obj = null;
		if(method==null) {
			logDebug("Invalid value in invokeMethod");
		}
		else {
			try {
				obj = method.invoke(source, params);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	protected static boolean invokeBooleanMethod(Method method, Object source, Object ... params) {
		boolean b = false;
		if(method != null) {
			Object obj;
			try {
				obj = invokeMethod( method, source, params);
				// A null result and a non-Boolean result both give false; the ClassCastException
				// from the latter is caught.
				b = obj != null ? (Boolean )obj : false;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	//================================================================================
	// Logging(for debugging only)
	//================================================================================
	private static void logDebug(Object ... msg) {
		Ln.d("fc_backward", msg);
	}
}

/*
 * Process-wide singleton map from a controller class to its scanned binding lists, so later binds
 * of the same class can skip the reflection scan. It uses a ConcurrentHashMap and drops entries
 * only through clear().
 */
package com.belmevia.sdk.pub.viewbinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SCViewBinderCache {
	// Private members
	// ------------------------------------------------------------------------
	private static final SCViewBinderCache __instance = new SCViewBinderCache();
	private Map<Class<?>, SCViewBinderStruct> _data = new ConcurrentHashMap<Class<?>, SCViewBinderStruct>();
	
	// Constructor
	// ------------------------------------------------------------------------
	public static final SCViewBinderCache instance(){
		return __instance;
	}
	
	private SCViewBinderCache(){
	}
	
	// public methods
	// ------------------------------------------------------------------------
	public void clear(){
		_data.clear();
		
	}
	/**
	 * ConcurrentHashMap rejects null keys and values, so a null class or struct throws
	 * NullPointerException here.
	 */
	public void put(Class<?> c, SCViewBinderStruct s){
		_data.put(c, s);
	}
	public SCViewBinderStruct get(Class<?> c){
		return _data.get(c);
	}
}

/*
 * Process-wide map from user id to count, reached through getInstance because the constructor is
 * private.
 */
package com.belmevia.sdk.lib.messages;

import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.util.HashMap;

public class CounterMap extends HashMap<String, Integer>{
	
	/**
	 * Routed through putCount so that both ways of writing behave the same.
	 */
	@Override
	public Integer put(String key, Integer value){
		return putCount(key, value);
	}
	private static final CounterMap instance;
	
	static{
		instance = new CounterMap();
	}
	
	public static CounterMap getInstance(){
		return instance;
	}
	
	private CounterMap(){
		
	}
	
	/**
	 * Returns null for an empty user id or for one with no stored count.
	 */
	public Integer getCount(String userId){
		Integer result = null;
		if(StringExtra2.isEmpty(userId))
			;
		else
			result = this.get(userId);
		
		return result;		
	}
	
	public Integer putCount(String userId, Integer count){
		return super.put(userId, count);
	}
	
}

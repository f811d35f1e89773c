/*
 * Builds a Generic event from the given source and string pairs, turning the pairs into a
 * key-to-value map that can be read whole or by key.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.util.StringPair;

import java.util.HashMap;

public class GenericEvent extends SCEvent {
	private HashMap<String, String> _params;
	
	public GenericEvent(SCEventSource source, StringPair... params) {
		super(C2CallEventType.Generic, source);
		// With no pairs the map stays null, so getParams returns null and getParam returns null
		// for any key.
		if(params != null && params.length > 0){
			_params = new HashMap<String, String>();
			// If two pairs share a first value, the later pair's second value wins.
			for(StringPair sp : params) {
				_params.put(sp.first, sp.second);
			}
		}
	}
	
	public HashMap<String, String> getParams() {
		return _params;
	}
	
	public String getParam(String key) {
		return _params == null ? null : _params.get(key);
	}
}

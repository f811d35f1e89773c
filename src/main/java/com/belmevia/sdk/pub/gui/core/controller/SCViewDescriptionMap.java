/*
 * A TreeMap of view descriptions keyed by integer, whose get returns a default description when
 * the key is missing or mapped to null.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import java.util.TreeMap;

public class SCViewDescriptionMap extends TreeMap<Integer, SCViewDescription>{

	private static final long serialVersionUID = -6713222717407444382L;

	private SCViewDescription _defaultViewDescription;
	
	public SCViewDescriptionMap() {
		
	}
	
	public void setDefaultViewDescription(SCViewDescription vd) {
		_defaultViewDescription = vd;
	}
	
	public SCViewDescription getDefaultViewDescription() {
		return _defaultViewDescription;
	}
	
	@Override
	public SCViewDescription get(Object key) {
		SCViewDescription ret = super.get(key);
		// Only get applies the fallback; containsKey, entrySet and the other TreeMap methods see
		// just the stored entries.
		return ret == null ? _defaultViewDescription : ret;
	}


}

/*
 * Keeps an integer counter for each ad space, keyed by the space's string id. It converts itself
 * to and from XML through the Simple XML annotations and a shared serializer.
 */
package com.belmevia.sdk.core.management.ads;

import com.belmevia.sdk.lib.events2.XmlSerializer;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name="AdMemory", strict=false)
public class AdMemory {

	/**
	 * Each entry is written inline as an ad element with the id as an attribute. strict=false on
	 * the root lets unknown elements be skipped when reading.
	 */
	@ElementMap(attribute=true,entry="ad",key="id", inline=true)
	private Map<String,Integer> _adSpaces;
	
	
	/**
	 * Creates the map on first use, since a new or deserialized object may hold null. getAdSpaces
	 * can still return null before any counter method runs.
	 */
	private void ensureAdSpacesInitialized() {
		if(_adSpaces == null) {
			_adSpaces = new HashMap<String, Integer>();
		}
	}
	
	public Map<String, Integer> getAdSpaces() { return _adSpaces; }
	public void setAdSpaces(Map<String, Integer> adSpaces) {  _adSpaces = adSpaces; }
	
	public int getCount(AdSpaceId adSpaceId) {
		ensureAdSpacesInitialized();
		
		Integer v = _adSpaces.get(adSpaceId.value());
		return v != null ? v.intValue() : 0;
	}

	
	public void resetCount(AdSpaceId adSpaceId) {
		ensureAdSpacesInitialized();
		_adSpaces.put(adSpaceId.value(), 0);
	}
	
	
	public int incCount(AdSpaceId adSpaceId) {
		ensureAdSpacesInitialized();
		// Example: an unseen id reads as 0, is stored as 1, and 1 is returned.
		int c = getCount(adSpaceId);
		_adSpaces.put(adSpaceId.value(), ++c);
		return c;
	}
	
	public String toXml() {
		return XmlSerializer.toXml(this);
	}
	
	public static AdMemory fromXml(String xml) {
		// A null string gives an empty memory without parsing.
		return xml != null ? XmlSerializer.fromXml(AdMemory.class, xml) : new AdMemory();
	}
}

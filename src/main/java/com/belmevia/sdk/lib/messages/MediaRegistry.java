/*
 * Keeps media details per key in one shared map and answers lookups for the media and thumb
 * fields, returning null from either getter when the key is missing.
 */
package com.belmevia.sdk.lib.messages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaRegistry {
	
	/**
	 * Fields are set directly; toString prints all three.
	 */
	public static class MediaInfo {
		public String media;
		public String thumb;
		public String text;
		
		@Override
		public String toString(){
			return String.format("media: %s; thumb: %s; text: %s", media, thumb, text);
		}
		
	}

		
	private static MediaRegistry instance = new MediaRegistry();
	
	public static MediaRegistry getInstance(){
		return instance;
	}
	
	/**
	 * Wrapped with synchronizedMap so single gets and puts from different threads do not race.
	 */
	private final Map<String, MediaInfo> entries = Collections.synchronizedMap(new HashMap<String, MediaInfo>());
	
	private MediaRegistry(){
		
	}
	
	public String getMedia(String key){
		MediaInfo e = entries.get(key);
		return e != null ? e.media : null;
	}
	
	public String getThumb(String key){
		MediaInfo e = entries.get(key);
		return e != null ? e.thumb : null;
	}
}

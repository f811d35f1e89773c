/*
 * Describes each kind of rich-message attachment: how it is downloaded, its key and URI-style
 * prefix (the key plus ://), a numeric container type, whether thumbnails exist and their size,
 * and whether it downloads at all or automatically. Static create methods resolve a type from a
 * message key, from its number or from an AwsBucket, and each returns null when nothing matches.
 * Other helpers strip a header from a key and test whether one key names the thumbnail of another.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

public enum SCRichMessageType {
	Image 			(SCDownloadType.Image, "image", 1, true, true, true),
	Video 			(SCDownloadType.Video, "video", 2, true, true, false),
	Audio 			(SCDownloadType.Audio, "audio", 3, false, true, true),
	Location 		(SCDownloadType.None, "loc", 4, false, false, false),
	VCard 			(SCDownloadType.File, "vcard", 5, false, true, true),
	Friend			(SCDownloadType.Image, "friend", 6, false, false, false),
	UserImage		(SCDownloadType.Image, "userimage", 7, true, true, true, 36, 36),
    File            (SCDownloadType.File, "file", 8, false, true, false),
	;

	private final boolean _isDownloadable;
	private final SCDownloadType _downloadType;
	private final String _prefix;
	
	private final String _key;
	private final boolean _isThumbAvailable;
	private final int _intValue;
	private final boolean _automaticDownload;
	private final int _thumbWidth;
	private final int _thumbHeight;
	
	/**
	 * Uses the default 90 by 120 thumbnail size; only UserImage passes its own 36 by 36.
	 */
	private SCRichMessageType(SCDownloadType downloadType, String key, int containerType, boolean isThumbAvailable, boolean downloadable, boolean automaticDownload){
		this(downloadType, key, containerType, isThumbAvailable, downloadable, automaticDownload, 90, 120);
	}
	
	private SCRichMessageType(SCDownloadType downloadType, String key, int containerType, boolean isThumbAvailable, boolean downloadable, boolean automaticDownload, int thumbWidth, int thumbHeight){
		_key = key;
		_intValue = containerType;
		_prefix = key + "://";
		_isThumbAvailable = isThumbAvailable;
		_isDownloadable = downloadable;
		_downloadType = downloadType;
		_automaticDownload = automaticDownload;
		_thumbWidth = thumbWidth;
		_thumbHeight = thumbHeight;
	}
	
	public int intValue(){
		return _intValue;
	}

	public boolean isAutomaticDownload() {
		return _automaticDownload;
	}

	public String getKey(){
		return _key;
	}
	
	public String getPrefix() {
		return _prefix;
	}
	
	public boolean isThumbAvailable() {
		return _isThumbAvailable;
	}

	public boolean isDownloadable() {
		return _isDownloadable;
	}
	
	public SCDownloadType getDownloadType() {
		return _downloadType;
	}
	
	public int getThumbWidth(){
		return _thumbWidth;
	}

	public int getThumbHeight() {
		return _thumbHeight;
	}

	/**
	 * Caches values() so lookups don't copy the array each time; every caller gets the same array
	 * instance and must not modify it.
	 */
	private static SCRichMessageType[] cachedArray = null;
	public static SCRichMessageType[] toArray(){
		if(cachedArray == null)
			cachedArray = SCRichMessageType.values();
		
		return cachedArray;
	}
	
	public static SCRichMessageType create(String key){
		SCRichMessageType result = null;
		
		if(key == null)
			return result;
		
		key = getRichMediaKey(key);
		if(key == null)
			return result;
		
		for(SCRichMessageType type : toArray()){
			if(key.startsWith(type._prefix)){
				result = type;
				break;
			}
		}
			
		return result;
	}
	
	public static String getRichMediaKey(String key){
		if(key == null)
			return key;
		
		int pos = key.indexOf(":\r\n");
		if(pos >= 0){
			key = key.substring(pos + ":\r\n".length());
		}
		
		return key;
	}
	
	/**
	 * Not symmetric: other may be the thumbnail of key but not the reverse, and a null or empty
	 * input is never related.
	 */
	public static boolean isRelatedKey(String key, String other){
		if(StringExtra2.isAnyEmpty(key, other))
			return false;
		
		return key.equals(other) ||
				isThumbKey(key, other);
	}
	
	public static boolean isThumbKey(String key, String other){
		if(StringExtra2.isAnyEmpty(key, other))
			return false;
		
		int pos = key.indexOf("://");
		if(pos >= 0){
			String proto = key.substring(0, pos);
			String file = key.substring(pos + "://".length());
			String thumb = String.format("%s://thumb-%s", proto, file);
			return thumb.equals(other);
		}
		
		return false;
		
	}
	
	/**
	 * Matches the numeric container type, from 1 for Image to 8 for File.
	 */
	public static SCRichMessageType create(Integer type){
		SCRichMessageType result = null;
		
		if(type == null)
			return result;
	
		for(SCRichMessageType v : toArray()){
			if(type.intValue() == v.intValue()){
				result = v;
				break;
			}
		}
		
		return result;
	}

	/**
	 * A bucket without a case here gives null; Location and Friend have no bucket.
	 */
	public static SCRichMessageType create(AwsBucket bucket) {
		SCRichMessageType result = null;
		
		if(bucket == null)
			return result;
		
		switch(bucket){
		case Audio: result = Audio; break;
		case Image: result = Image; break;
		case Vcard: result = VCard; break;
		case Video: result = Video; break;
		case File: result = File; break;
		case UserImage: result = UserImage; break;
		}
		
		return result;
	}
}

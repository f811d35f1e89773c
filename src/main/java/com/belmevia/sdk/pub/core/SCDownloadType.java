/*
 * Lists the kinds of download, with doCreateMediaLink true only for Image, Video and Audio.
 */
package com.belmevia.sdk.pub.core;

public enum SCDownloadType {
	None(false),

	Thumb(false),
	Image(true),
	Video(true),
	Audio(true),
	File(false),
	Generic(false),

	UserImage(false);
	
	private boolean _doCreateMediaLink = false; 
	
	private SCDownloadType(boolean doCreateMediaLink) {
		_doCreateMediaLink = doCreateMediaLink;				
	}
	
	public boolean doCreateMediaLink() {
		return _doCreateMediaLink;
	}
}

package com.belmevia.sdk.pub.db.core;

/**
 * Entity that has a user picture.
 */
public interface ImageOwner {
	long getImageModTime();

	String getImage(boolean bigPic);
}

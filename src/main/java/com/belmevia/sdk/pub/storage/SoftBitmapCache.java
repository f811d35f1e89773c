package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Second-level bitmap cache: soft references the garbage collector may clear.
 */
public class SoftBitmapCache extends Cache<String, SoftReference<Bitmap>> {

	private static final long serialVersionUID = 1L;

	public SoftBitmapCache(int cacheSize) {
		super(cacheSize);
	}
}

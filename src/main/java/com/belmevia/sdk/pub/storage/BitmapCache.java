package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmaps of local files, kept by path (the most recent ones).
 */
public class BitmapCache extends Cache<String, Bitmap> {

	private static final long serialVersionUID = 1L;

	private static final BitmapCache __instance = new BitmapCache(30);

	public static BitmapCache instance() {
		return __instance;
	}

	private BitmapCache(int cacheSize) {
		super(cacheSize);
	}

	public synchronized Bitmap get(String key) {
		return super.get(key);
	}

	/**
	 * The cached bitmap of the file, else the file decoded (and cached); null if it can't be read.
	 */
	public synchronized Bitmap getLocalBitmap(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bmp = super.get(path);
		if (bmp == null) {
			bmp = BitmapFactory.decodeFile(path);
			if (bmp != null) {
				put(path, bmp);
			}
		}
		return bmp;
	}
}

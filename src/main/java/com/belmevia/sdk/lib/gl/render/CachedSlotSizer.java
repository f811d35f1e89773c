/*
 * Caches texture handles by resolution. createTexture looks the width and height up in a TreeMap
 * that callers may share between instances. It builds a new texture through the base class only on
 * a miss, then stores that handle.
 */
package com.belmevia.sdk.lib.gl.render;

import android.content.Context;

import com.belmevia.sdk.pub.common.SCResolution;

import java.util.TreeMap;

public class CachedSlotSizer extends GlTextureRectangle {
	
	private final TreeMap<SCResolution, Integer> sizeCache;

	public CachedSlotSizer(int resDrawable, TreeMap<SCResolution, Integer> sizeCache) {
		super(resDrawable);
		// A null cache gives this instance its own empty map, so nothing is shared with other
		// slots.
		this.sizeCache = sizeCache != null ? sizeCache : new TreeMap<SCResolution, Integer>();
	}

	@Override
	protected int createTexture(Context context, int width, int height) {
		SCResolution res = new SCResolution(width, height);
		Integer cached = sizeCache.get(res);
		if(cached != null){
			return cached.intValue();
		}
		else{
			int handle = super.createTexture(context, width, height);
			sizeCache.put(res, handle);
			return handle;
		}
	}
}

/*
 * Frees cached buffers: releaseMemory empties the VP8 frame byte-array depot, the video decoding
 * buffer depot and the shared ByteArrayDepot, then requests garbage collection.
 */
package com.belmevia.sdk.lib.contact2;

import com.telnevex.util.ByteArrayDepot;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.sdk.pub.video.VideoDecodingBufferDepot;

public class MemoryUtils {
	private static Object lock = new Object();
	private static long maxMemory = Runtime.getRuntime().maxMemory();
	
	/**
	 * Returns true whatever size is requested.
	 */
	public static boolean hasEnoughMemory(long requested) {
		return true;
	}
	
	public static void releaseMemory() {
		VP8Frame.getByteArrayDepot().clear();
		VideoDecodingBufferDepot.instance().clear();
		ByteArrayDepot.instance().clear();
		// Requested last, so the arrays just dropped from the depots can be collected.
		System.gc();
	}

	
}

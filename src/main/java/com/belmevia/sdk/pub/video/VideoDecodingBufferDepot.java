package com.belmevia.sdk.pub.video;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Keeps frame buffers that are no longer drawn, up to a fixed number, until cleared.
 */
public class VideoDecodingBufferDepot {

	private static final int MAX_BUFFERS = 8;
	private static final VideoDecodingBufferDepot __instance = new VideoDecodingBufferDepot();

	private final ArrayDeque<ByteBuffer> _buffers = new ArrayDeque<ByteBuffer>();

	public static VideoDecodingBufferDepot instance() {
		return __instance;
	}

	public synchronized void deposit(ByteBuffer buffer) {
		if (buffer != null && _buffers.size() < MAX_BUFFERS) {
			_buffers.add(buffer);
		}
	}

	public synchronized void clear() {
		_buffers.clear();
	}
}

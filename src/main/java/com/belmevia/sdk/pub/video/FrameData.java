package com.belmevia.sdk.pub.video;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;

import java.nio.ByteBuffer;

/**
 * One video frame: the pixel buffer, its description, the rotation to show it with, the stream
 * (ssrc) it came from and the native context that owns the buffer (null for buffers made here).
 */
public class FrameData {
	public ByteBuffer data;
	public FrameInfo info;
	public int orientation;
	public long ssrc;
	public NativeRtpContext nativeContext;

	public FrameData(ByteBuffer data, FrameInfo info, int orientation) {
		this.data = data;
		this.info = info;
		this.orientation = orientation;
	}

	public FrameData(byte[] data, FrameInfo info, int orientation) {
		this(data != null ? ByteBuffer.wrap(data) : null, info, orientation);
	}

	public int getWidth() {
		return info != null ? info.getWidth() : 0;
	}

	public int getHeight() {
		return info != null ? info.getHeight() : 0;
	}
}

package com.belmevia.sdk.pub.video;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativevideo.core.ColorModel;

import java.nio.ByteBuffer;

/**
 * The three planes of a planar YUV 4:2:0 frame for texture upload. y is the frame's own buffer
 * (so it can be handed back to its owner); u and v are views of it. YV12 frames store V before U.
 */
public class YuvTextureData {
	public final ByteBuffer y;
	public final ByteBuffer u;
	public final ByteBuffer v;
	public final NativeRtpContext nativeContext;

	public YuvTextureData(FrameData frame) {
		y = frame.data;
		nativeContext = frame.nativeContext;
		final int ySize = frame.getWidth() * frame.getHeight();
		final int cSize = ySize / 4;
		final ByteBuffer first = plane(frame.data, ySize, cSize);
		final ByteBuffer second = plane(frame.data, ySize + cSize, cSize);
		final boolean yv12 = frame.info != null && frame.info.getColorModel() == ColorModel.YV12;
		u = yv12 ? second : first;
		v = yv12 ? first : second;
	}

	private static ByteBuffer plane(ByteBuffer data, int offset, int size) {
		if (data == null || data.capacity() < offset + size) {
			return null;
		}
		final ByteBuffer b = data.duplicate();
		b.limit(offset + size);
		b.position(offset);
		return b.slice();
	}
}

package com.mobile.android.sdnd.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device's speaker: 16-bit samples that the app plays reach ShadowAudioTrack's listeners as
 * its bytes do (the track Robolectric gives takes bytes only). Registered for every test in
 * robolectric.properties.
 */
@Implements(AudioTrack.class)
public class HostSpeaker extends ShadowAudioTrack {
	@Implementation
	protected int native_write_short(short[] samples, int offset, int count, int format, boolean blocking) {
		ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(samples, offset, count);
		int written = native_write_byte(bytes.array(), 0, count * 2, format, blocking);
		return written < 0 ? written : written / 2;
	}
}

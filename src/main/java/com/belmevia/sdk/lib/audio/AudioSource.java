/*
 * Abstracts an audio pipeline that capture code starts, stops, feeds with frames and reads frames
 * from.
 */
package com.belmevia.sdk.lib.audio;

import com.belmevia.sdk.pub.util.Out;

public interface AudioSource {
	void start();
	void stop();
	void writeFrames(short[] buffer, int size);
	int readFrames(short[] input, short[] output, short[] mixedAecInput, Out<Boolean> hasToneGenerator);
}

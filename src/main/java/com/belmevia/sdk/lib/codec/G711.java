/*
 * Companding runs sample by sample: each encoder turns the first len shorts into one byte each,
 * and each decoder turns one byte into one short. All encoders share segment, which counts the
 * halvings of value >> 8 up to 7 to give the 3-bit exponent.
 */
package com.belmevia.sdk.lib.codec;

/**
 * G.711 A-law and u-law companding of 16-bit PCM.
 */
public class G711 {

	private static final int ULAW_BIAS = 0x84;
	/**
	 * With the 132 bias added, this clip keeps the sum at 32767 at most.
	 */
	private static final int CLIP = 32635;

	public static short[] decodeALaw(byte[] data) {
		short[] pcm = new short[data.length];
		for (int i = 0; i < data.length; i++) {
			pcm[i] = alaw2linear(data[i]);
		}
		return pcm;
	}

	public static byte[] encodeALaw(short[] pcm, int len) {
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[i] = linear2alaw(pcm[i]);
		}
		return data;
	}

	public static short[] decodeULaw(byte[] data) {
		short[] pcm = new short[data.length];
		for (int i = 0; i < data.length; i++) {
			pcm[i] = ulaw2linear(data[i]);
		}
		return pcm;
	}

	public static byte[] encodeULaw(short[] pcm, int len) {
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[i] = linear2ulaw(pcm[i]);
		}
		return data;
	}

	private static int segment(int value) {
		int seg = 0;
		for (int v = value >> 8; v > 0 && seg < 7; v >>= 1) {
			seg++;
		}
		return seg;
	}

	private static byte linear2ulaw(short sample) {
		int s = sample;
		int sign = (s >> 8) & 0x80;
		if (sign != 0) {
			s = -s;
		}
		if (s > CLIP) {
			s = CLIP;
		}
		s += ULAW_BIAS;
		int exponent = segment(s) ;
		int mantissa = (s >> (exponent + 3)) & 0x0F;
		// Example: 1000 plus the bias is 1132, segment 3, mantissa (1132 >> 6) & 15 = 1, code
		// ~0x31 = 0xCE; decoding 0xCE gives 988.
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static short ulaw2linear(byte code) {
		int u = ~code & 0xFF;
		int t = ((u & 0x0F) << 3) + ULAW_BIAS;
		t <<= (u & 0x70) >> 4;
		return (short) ((u & 0x80) != 0 ? (ULAW_BIAS - t) : (t - ULAW_BIAS));
	}

	private static byte linear2alaw(short sample) {
		int s = sample;
		int mask;
		if (s >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			// -s - 1 maps -1 to 0 and -32768 to 32767.
			s = -s - 1;
		}
		if (s > 32767) {
			s = 32767;
		}
		int seg = (s >= 256) ? segment(s) : 0;
		int aval;
		if (s < 256) {
			aval = s >> 4;
		} else {
			// Example: 1000 falls in segment 2, aval 0x20 | ((1000 >> 5) & 15) = 0x2F, code 0x2F ^
			// 0xD5 = 0xFA, which decodes to 1008.
			aval = (seg << 4) | ((s >> (seg + 3)) & 0x0F);
		}
		return (byte) (aval ^ mask);
	}

	private static short alaw2linear(byte code) {
		int a = (code & 0xFF) ^ 0x55;
		int t = (a & 0x0F) << 4;
		int seg = (a & 0x70) >> 4;
		switch (seg) {
			case 0:
				t += 8;
				break;
			case 1:
				t += 0x108;
				break;
			default:
				t += 0x108;
				t <<= seg - 1;
		}
		return (short) ((a & 0x80) != 0 ? t : -t);
	}
}

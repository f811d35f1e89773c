/*
 * Encodes a 440 Hz tone sampled at 8 kHz and decodes it again. G.711 u-law and A-law must return
 * one 160-sample frame with an SNR above 30 dB. The lossy GSM 6.10 and Speex codecs run 20
 * consecutive frames and are judged by their best correlation over a range of delays.
 */
package com.belmevia.sdk.lib.codec;

// The codec wrappers' round trip on the Java path (no native codec libraries here).

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodecRoundTripTest {

	private static short[] tone(int n, int offset) {
		short[] pcm = new short[n];
		for (int i = 0; i < n; i++) {
			// Sample i+offset of a sine with amplitude 8000. The offset keeps frames continuous:
			// with 160 samples per frame, frame 2 starts at sample 320.
			pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i + offset) / 8000.0));
		}
		return pcm;
	}

	/** Signal-to-noise ratio in dB of the decoded signal against the original. */
	private static double snr(short[] ref, short[] out) {
		double s = 0, n = 0;
		for (int i = 0; i < ref.length; i++) {
			s += (double) ref[i] * ref[i];
			n += (double) (ref[i] - out[i]) * (ref[i] - out[i]);
		}
		// Noise energy below 1 counts as 1, so an exact copy gives a large finite value instead of
		// a division by zero.
		return 10 * Math.log10(s / Math.max(n, 1));
	}

	private static double correlation(short[] a, short[] b) {
		double ab = 0, aa = 0, bb = 0;
		for (int i = 0; i < a.length; i++) {
			ab += (double) a[i] * b[i];
			aa += (double) a[i] * a[i];
			bb += (double) b[i] * b[i];
		}
		// The +1 keeps silence in either signal from dividing by zero. Values near 1 mean the two
		// waveforms match.
		return ab / Math.sqrt(aa * bb + 1);
	}

	private static void roundTripG711(Codec codec) {
		short[] pcm = tone(160, 0);
		byte[] rtp = new byte[codec.getEncodedSize()];
		assertEquals(160, codec.encode(pcm, rtp));
		short[] out = new short[160];
		assertEquals(160, codec.decode(rtp, rtp.length, out));
		assertTrue("snr " + snr(pcm, out), snr(pcm, out) > 30);
	}

	@Test
	public void uLawAndALaw() {
		roundTripG711(CodecType.ULaw.createCodec());
		roundTripG711(CodecType.ALaw.createCodec());
	}

	/** Lossy codecs: the decoded frames after the first few follow the input tone. */
	private static void roundTripFrames(Codec codec, int frames) {
		int n = codec.getSampleCount();
		short[] all = new short[n * frames];
		short[] dec = new short[n * frames];
		for (int f = 0; f < frames; f++) {
			short[] pcm = tone(n, f * n);
			byte[] rtp = new byte[codec.getEncodedSize()];
			int len = codec.encode(pcm, rtp);
			assertTrue("encoded " + len, len > 0 && len <= rtp.length);
			short[] out = new short[n];
			codec.decode(rtp, len, out);
			System.arraycopy(pcm, 0, all, f * n, n);
			System.arraycopy(out, 0, dec, f * n, n);
		}
		double best = 0;
		// the decoder may delay the signal a little
		for (int lag = 0; lag <= n; lag++) {
			// The first and last frames are left out: a starts at the second frame, and b, shifted
			// by a lag of at most n, still ends inside dec.
			short[] a = new short[all.length - 2 * n];
			short[] b = new short[a.length];
			System.arraycopy(all, n, a, 0, a.length);
			System.arraycopy(dec, n + lag, b, 0, b.length);
			best = Math.max(best, correlation(a, b));
		}
		assertTrue("correlation " + best, best > 0.8);
	}

	@Test
	public void gsmOverTritonus() {
		Codec gsm = CodecType.GSM610.createCodec();
		// A GSM 6.10 frame packs into 33 bytes.
		assertEquals(33, gsm.getEncodedSize());
		roundTripFrames(gsm, 20);
	}

	@Test
	public void speexOverJSpeex() {
		roundTripFrames(new SpeexCodec(null), 20);
	}
}

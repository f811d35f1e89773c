/* Stand-in for SIP Communicator's iLBC codec classes of this name (no package serves them). It is not
 * iLBC (RFC 3951): it keeps iLBC's 20 ms framing (160 samples of 16-bit little-endian PCM at 8 kHz
 * in 38 bytes) with an own low-rate coder (2:1 decimation, 3-bit ADPCM), so it only talks to itself. */
package net.java.sip.communicator.impl.media.codec.ilbc;

/**
 * One frame: predictor (2 bytes, big-endian), step index (1 byte), 80 3-bit ADPCM codes
 * (30 bytes) of the frame decimated to 4 kHz, 5 bytes of zeros.
 */
class FrameCoder {

	static final int PCM_BYTES = 320;
	static final int FRAME_BYTES = 38;
	private static final int CODES = 80;

	private static final int[] STEPS = new int[89];
	private static final int[] INDEX_ADJUST = { -1, -1, 2, 4 };

	static {
		for (int i = 0; i < STEPS.length; i++) {
			STEPS[i] = (int) Math.min(32767, Math.round(7 * Math.pow(1.1, i)));
		}
	}

	private int predictor;
	private int index;

	/** codes 320 PCM bytes from pcm[off] into 38 bytes at out[outOff]; the coder state goes on. */
	void encode(byte[] pcm, int off, byte[] out, int outOff) {
		out[outOff] = (byte) (predictor >> 8);
		out[outOff + 1] = (byte) predictor;
		out[outOff + 2] = (byte) index;
		java.util.Arrays.fill(out, outOff + 3, outOff + FRAME_BYTES, (byte) 0);
		for (int i = 0; i < CODES; i++) {
			int a = (short) ((pcm[off + 4 * i] & 0xff) | (pcm[off + 4 * i + 1] << 8));
			int b = (short) ((pcm[off + 4 * i + 2] & 0xff) | (pcm[off + 4 * i + 3] << 8));
			int sample = (a + b) / 2;
			int step = STEPS[index];
			int diff = sample - predictor;
			int code = 0;
			if (diff < 0) {
				code = 4;
				diff = -diff;
			}
			if (diff >= step) {
				code |= 2;
				diff -= step;
			}
			if (diff >= step / 2) {
				code |= 1;
			}
			update(code);
			int bit = 3 * i;
			for (int k = 0; k < 3; k++, bit++) {
				if ((code & (4 >> k)) != 0) {
					out[outOff + 3 + bit / 8] |= (byte) (0x80 >> (bit % 8));
				}
			}
		}
	}

	/** decodes 38 bytes from in[off] into 320 PCM bytes at pcm[pcmOff]. */
	void decode(byte[] in, int off, byte[] pcm, int pcmOff) {
		predictor = (short) (((in[off] & 0xff) << 8) | (in[off + 1] & 0xff));
		index = Math.min(STEPS.length - 1, in[off + 2] & 0xff);
		int last = predictor;
		int[] s = new int[CODES];
		for (int i = 0; i < CODES; i++) {
			int code = 0;
			int bit = 3 * i;
			for (int k = 0; k < 3; k++, bit++) {
				code = (code << 1) | (((in[off + 3 + bit / 8] & 0xff) >> (7 - bit % 8)) & 1);
			}
			update(code);
			s[i] = predictor;
		}
		for (int i = 0; i < CODES; i++) {
			int prev = (i == 0) ? last : s[i - 1];
			put(pcm, pcmOff + 4 * i, (prev + s[i]) / 2);
			put(pcm, pcmOff + 4 * i + 2, s[i]);
		}
	}

	private void update(int code) {
		int step = STEPS[index];
		int mag = code & 3;
		int delta = step / 4 + ((mag & 2) != 0 ? step : 0) + ((mag & 1) != 0 ? step / 2 : 0);
		predictor += ((code & 4) != 0) ? -delta : delta;
		predictor = Math.max(-32768, Math.min(32767, predictor));
		index = Math.max(0, Math.min(STEPS.length - 1, index + INDEX_ADJUST[mag]));
	}

	private static void put(byte[] pcm, int off, int v) {
		pcm[off] = (byte) v;
		pcm[off + 1] = (byte) (v >> 8);
	}
}

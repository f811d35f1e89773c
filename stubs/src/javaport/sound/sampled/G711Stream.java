/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sample by sample conversion between 16-bit PCM (little/big-endian), mu-law and A-law.
 */
class G711Stream extends InputStream {

	static final int PCM_LE = 0, PCM_BE = 1, ULAW = 2, ALAW = 3;

	private final InputStream source;
	private final int from;
	private final int to;
	private byte[] inBuf = new byte[0];

	G711Stream(InputStream source, int from, int to) {
		this.source = source;
		this.from = from;
		this.to = to;
	}

	static int kind(AudioFormat f) {
		AudioFormat.Encoding e = f.getEncoding();
		if (e.equals(AudioFormat.Encoding.PCM_SIGNED) && f.getSampleSizeInBits() == 16) {
			return f.isBigEndian() ? PCM_BE : PCM_LE;
		}
		if (e.equals(AudioFormat.Encoding.ULAW) && f.getSampleSizeInBits() == 8) {
			return ULAW;
		}
		if (e.equals(AudioFormat.Encoding.ALAW) && f.getSampleSizeInBits() == 8) {
			return ALAW;
		}
		return -1;
	}

	private static int size(int kind) {
		return kind <= PCM_BE ? 2 : 1;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) <= 0 ? -1 : (b[0] & 0xff);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int samples = len / size(to);
		// A len below one output sample returns 0 here, e.g. len 1 when the target is 16-bit PCM.
		// InputStream.read returns 0 only for len 0, and read() then reports -1.
		if (samples == 0) {
			return 0;
		}
		int inLen = samples * size(from);
		if (inBuf.length < inLen) {
			inBuf = new byte[inLen];
		}
		int n = source.read(inBuf, 0, inLen);
		if (n <= 0) {
			return -1;
		}
		samples = n / size(from);
		for (int i = 0; i < samples; i++) {
			short s;
			switch (from) {
			case PCM_LE: s = (short) ((inBuf[2 * i] & 0xff) | (inBuf[2 * i + 1] << 8)); break;
			case PCM_BE: s = (short) ((inBuf[2 * i + 1] & 0xff) | (inBuf[2 * i] << 8)); break;
			case ULAW: s = ulawToLinear(inBuf[i]); break;
			default: s = alawToLinear(inBuf[i]); break;
			}
			switch (to) {
			case PCM_LE: b[off + 2 * i] = (byte) s; b[off + 2 * i + 1] = (byte) (s >> 8); break;
			case PCM_BE: b[off + 2 * i + 1] = (byte) s; b[off + 2 * i] = (byte) (s >> 8); break;
			case ULAW: b[off + i] = linearToUlaw(s); break;
			default: b[off + i] = linearToAlaw(s); break;
			}
		}
		return samples * size(to);
	}

	public int available() throws IOException {
		return source.available() / size(from) * size(to);
	}

	public void close() throws IOException {
		source.close();
	}

	// G.711: segment (exponent) from the position of the highest set bit, 4 mantissa bits

	static byte linearToUlaw(short pcm) {
		int s = pcm;
		int sign = (s < 0) ? 0x80 : 0;
		if (s < 0) {
			s = -s;
		}
		if (s > 32635) {
			s = 32635;
		}
		s += 0x84;
		int exp = 7;
		for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) {
			exp--;
		}
		int mantissa = (s >> (exp + 3)) & 0x0f;
		return (byte) ~(sign | (exp << 4) | mantissa);
	}

	static short ulawToLinear(byte u) {
		int v = ~u & 0xff;
		int exp = (v >> 4) & 0x07;
		int mantissa = v & 0x0f;
		int s = (((mantissa << 3) + 0x84) << exp) - 0x84;
		return (short) ((v & 0x80) != 0 ? -s : s);
	}

	static byte linearToAlaw(short pcm) {
		int s = pcm;
		int sign = (s >= 0) ? 0x80 : 0;
		if (s < 0) {
			s = -s - 1;
		}
		if (s > 32767) {
			s = 32767;
		}
		int a;
		if (s < 256) {
			a = s >> 4;
		} else {
			int exp = 7;
			for (int mask = 0x4000; (s & mask) == 0; mask >>= 1) {
				exp--;
			}
			a = (exp << 4) | ((s >> (exp + 3)) & 0x0f);
		}
		return (byte) ((sign | a) ^ 0x55);
	}

	static short alawToLinear(byte a) {
		int v = (a ^ 0x55) & 0xff;
		int exp = (v >> 4) & 0x07;
		int mantissa = v & 0x0f;
		int s = (exp == 0) ? (mantissa << 4) + 8 : ((mantissa << 4) + 0x108) << (exp - 1);
		return (short) ((v & 0x80) != 0 ? s : -s);
	}
}

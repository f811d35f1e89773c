/* Stand-in for Tritonus' sample rate converter (org.tritonus.sampled.convert.SampleRateConversionProvider),
 * which works on javax.sound.sampled types; the project calls it under this name with
 * javaport.sound.sampled types. Only the member the project calls. */
package org.tritonus.sampled.convert.gsm;

import java.io.IOException;
import java.io.InputStream;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;

public class SampleRateConversionProvider {

	/**
	 * 16-bit PCM (or mu-law/A-law) at any rate and channel count, as 16-bit PCM in targetFormat's
	 * rate, channel count and byte order. Downsampling averages the source samples of each output
	 * sample (a simple low-pass), upsampling interpolates linearly.
	 */
	public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
		AudioFormat src = sourceStream.getFormat();
		if (!src.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
			AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, src.getSampleRate(), 16,
					src.getChannels(), 2 * src.getChannels(), src.getSampleRate(), false);
			sourceStream = AudioSystem.getAudioInputStream(pcm, sourceStream);
			src = pcm;
		}
		if (src.getSampleSizeInBits() != 16 || targetFormat.getSampleSizeInBits() != 16
				|| !targetFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)) {
			throw new IllegalArgumentException("Unsupported conversion: " + targetFormat + " from " + src);
		}
		long length = sourceStream.getFrameLength();
		if (length != -1) {
			length = (long) (length * (double) targetFormat.getSampleRate() / src.getSampleRate());
		}
		return new AudioInputStream(new Converter(sourceStream, src, targetFormat), targetFormat, length);
	}

	private static class Converter extends InputStream {

		private final InputStream in;
		private final int inChannels;
		private final boolean inBigEndian;
		private final int outChannels;
		private final boolean outBigEndian;
		private final double step;
		private final byte[] inBuf;
		private int inLen;
		private int inPos;
		private boolean eof;
		// upsampling: the two source samples around the output position t (0..1 between them)
		private int prev;
		private int next;
		private double t;
		private boolean started;
		// downsampling: source samples still owed to the next output sample
		private double owed;

		Converter(InputStream in, AudioFormat src, AudioFormat dst) {
			this.in = in;
			this.inChannels = src.getChannels();
			this.inBigEndian = src.isBigEndian();
			this.outChannels = dst.getChannels();
			this.outBigEndian = dst.isBigEndian();
			this.step = src.getSampleRate() / dst.getSampleRate();
			this.inBuf = new byte[4096 - 4096 % (2 * inChannels)];
		}

		/** next source frame mixed to one sample, or Integer.MIN_VALUE at the end. */
		private int readSample() throws IOException {
			int frame = 2 * inChannels;
			while (inLen - inPos < frame) {
				if (eof) {
					return Integer.MIN_VALUE;
				}
				System.arraycopy(inBuf, inPos, inBuf, 0, inLen - inPos);
				inLen -= inPos;
				inPos = 0;
				int n = in.read(inBuf, inLen, inBuf.length - inLen);
				if (n < 0) {
					eof = true;
				} else {
					inLen += n;
				}
			}
			int sum = 0;
			for (int c = 0; c < inChannels; c++) {
				int i = inPos + 2 * c;
				sum += inBigEndian ? (short) ((inBuf[i] << 8) | (inBuf[i + 1] & 0xff))
						: (short) ((inBuf[i + 1] << 8) | (inBuf[i] & 0xff));
			}
			inPos += frame;
			return sum / inChannels;
		}

		/** next output sample, or Integer.MIN_VALUE at the end. */
		private int nextSample() throws IOException {
			if (step > 1.0) {
				owed += step;
				long sum = 0;
				int count = 0;
				while (owed >= 1.0) {
					int s = readSample();
					if (s == Integer.MIN_VALUE) {
						return count == 0 ? s : (int) (sum / count);
					}
					sum += s;
					count++;
					owed -= 1.0;
				}
				return count == 0 ? readSample() : (int) (sum / count);
			}
			if (!started) {
				prev = readSample();
				next = readSample();
				if (prev == Integer.MIN_VALUE) {
					return prev;
				}
				if (next == Integer.MIN_VALUE) {
					next = prev;
				}
				started = true;
			}
			while (t >= 1.0) {
				int s = readSample();
				if (s == Integer.MIN_VALUE) {
					return s;
				}
				prev = next;
				next = s;
				t -= 1.0;
			}
			int out = (int) Math.round(prev + (next - prev) * t);
			t += step;
			return out;
		}

		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) <= 0 ? -1 : (b[0] & 0xff);
		}

		public int read(byte[] b, int off, int len) throws IOException {
			int frame = 2 * outChannels;
			int done = 0;
			while (len - done >= frame) {
				int s = nextSample();
				if (s == Integer.MIN_VALUE) {
					break;
				}
				for (int c = 0; c < outChannels; c++) {
					int i = off + done + 2 * c;
					b[outBigEndian ? i + 1 : i] = (byte) s;
					b[outBigEndian ? i : i + 1] = (byte) (s >> 8);
				}
				done += frame;
			}
			return (done == 0 && len >= frame) ? -1 : done;
		}

		public int available() throws IOException {
			int n = (int) ((in.available() + inLen - inPos) / (2 * inChannels) / step) * 2 * outChannels;
			return Math.max(n, 0);
		}

		public void close() throws IOException {
			in.close();
		}
	}
}

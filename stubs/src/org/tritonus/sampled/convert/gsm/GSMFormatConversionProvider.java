/* Stand-in for Tritonus' GSM 06.10 format converter of the same name, which works on
 * javax.sound.sampled types; the project calls it with javaport.sound.sampled types. The codec
 * itself is Tritonus' (org.tritonus.lowlevel.gsm). Only the member the project calls. */
package org.tritonus.sampled.convert.gsm;

import java.io.IOException;
import java.io.InputStream;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

public class GSMFormatConversionProvider {

	private static final int PCM_FRAME = 320;
	private static final int GSM_FRAME = 33;

	/**
	 * 8 kHz mono 16-bit PCM to GSM 06.10 frames (target encoding GSM0610), or GSM frames to PCM
	 * (target encoding PCM_SIGNED).
	 */
	public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
		AudioFormat src = sourceStream.getFormat();
		boolean toGsm = targetFormat.getEncoding().toString().equals("GSM0610");
		// This stub checks only the encodings, not sample rate, channel count or sample size, so
		// any PCM_SIGNED format is accepted and read as 160 16-bit samples per frame; Tritonus'
		// converter supports only 8 kHz mono 16-bit PCM and throws IllegalArgumentException for
		// other formats.
		if (toGsm == src.getEncoding().toString().equals("GSM0610")
				|| (!toGsm && !targetFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED))) {
			throw new IllegalArgumentException("Unsupported conversion: " + targetFormat + " from " + src);
		}
		long frames = sourceStream.getFrameLength();
		if (frames != -1) {
			frames = toGsm ? frames / 160 : frames * 160;
		}
		return new AudioInputStream(new GsmStream(sourceStream, toGsm,
				toGsm ? src.isBigEndian() : targetFormat.isBigEndian()), targetFormat, frames);
	}

	private static class GsmStream extends InputStream {

		private final InputStream in;
		private final boolean encode;
		private final boolean bigEndian;
		private final Encoder encoder = new Encoder();
		private final GSMDecoder decoder = new GSMDecoder();
		private final byte[] inFrame;
		private final byte[] outFrame;
		private final short[] pcm = new short[160];
		private int outPos;
		private int outLen;

		GsmStream(InputStream in, boolean encode, boolean bigEndian) {
			this.in = in;
			this.encode = encode;
			this.bigEndian = bigEndian;
			this.inFrame = new byte[encode ? PCM_FRAME : GSM_FRAME];
			this.outFrame = new byte[encode ? GSM_FRAME : PCM_FRAME];
		}

		private boolean fill() throws IOException {
			int n = 0;
			while (n < inFrame.length) {
				int r = in.read(inFrame, n, inFrame.length - n);
				if (r <= 0) {
					return false;
				}
				n += r;
			}
			if (encode) {
				for (int i = 0; i < 160; i++) {
					pcm[i] = bigEndian ? (short) ((inFrame[2 * i] << 8) | (inFrame[2 * i + 1] & 0xff))
							: (short) ((inFrame[2 * i + 1] << 8) | (inFrame[2 * i] & 0xff));
				}
				encoder.encode(pcm, outFrame);
			} else {
				try {
					decoder.decode(inFrame, 0, outFrame, 0, bigEndian);
				} catch (InvalidGSMFrameException e) {
					throw new IOException("invalid GSM frame");
				}
			}
			outPos = 0;
			outLen = outFrame.length;
			return true;
		}

		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) <= 0 ? -1 : (b[0] & 0xff);
		}

		public int read(byte[] b, int off, int len) throws IOException {
			int done = 0;
			while (done < len) {
				if (outPos == outLen && !fill()) {
					break;
				}
				int n = Math.min(len - done, outLen - outPos);
				System.arraycopy(outFrame, outPos, b, off + done, n);
				outPos += n;
				done += n;
			}
			return (done == 0 && len > 0) ? -1 : done;
		}

		public void close() throws IOException {
			in.close();
		}
	}
}

/* Stand-in for SIP Communicator's iLBC codec classes of this name (no package serves them). It is not
 * iLBC (RFC 3951): it keeps iLBC's 20 ms framing (160 samples of 16-bit little-endian PCM at 8 kHz
 * in 38 bytes) with an own low-rate coder (2:1 decimation, 3-bit ADPCM), so it only talks to itself. */
package net.java.sip.communicator.impl.media.codec.ilbc;

public class ILBCEncoder {

	private FrameCoder coder;
	private final byte[] frame = new byte[FrameCoder.PCM_BYTES];

	public void open() {
		coder = new FrameCoder();
	}

	public int getEncodedPacketSize() {
		return FrameCoder.FRAME_BYTES;
	}

	/**
	 * Codes len PCM bytes (whole 20 ms frames; a short last one padded with silence) into out;
	 * returns the bytes written, at most outLen.
	 */
	public int process(byte[] pcm, int len, byte[] out, int outLen) {
		if (coder == null) {
			open();
		}
		int written = 0;
		for (int off = 0; off < len && written + FrameCoder.FRAME_BYTES <= outLen; off += FrameCoder.PCM_BYTES) {
			int n = Math.min(FrameCoder.PCM_BYTES, len - off);
			System.arraycopy(pcm, off, frame, 0, n);
			java.util.Arrays.fill(frame, n, FrameCoder.PCM_BYTES, (byte) 0);
			coder.encode(frame, 0, out, written);
			written += FrameCoder.FRAME_BYTES;
		}
		return written;
	}
}

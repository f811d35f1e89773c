/* Stand-in for SIP Communicator's iLBC codec classes of this name (no package serves them). It is not
 * iLBC (RFC 3951): it keeps iLBC's 20 ms framing (160 samples of 16-bit little-endian PCM at 8 kHz
 * in 38 bytes) with an own low-rate coder (2:1 decimation, 3-bit ADPCM), so it only talks to itself. */
package net.java.sip.communicator.impl.media.codec.ilbc;

public class ILBCDecoder {

	private final FrameCoder coder = new FrameCoder();

	public int getMAXPacketSize() {
		return FrameCoder.FRAME_BYTES;
	}

	/**
	 * Decodes the whole 38-byte frames of in[0..len) into out; returns the PCM bytes written,
	 * at most outLen.
	 */
	public int process(byte[] in, int len, byte[] out, int outLen) {
		int written = 0;
		for (int off = 0; off + FrameCoder.FRAME_BYTES <= len && written + FrameCoder.PCM_BYTES <= outLen; off += FrameCoder.FRAME_BYTES) {
			coder.decode(in, off, out, written);
			written += FrameCoder.PCM_BYTES;
		}
		return written;
	}
}

/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

import java.io.IOException;
import java.io.InputStream;

/**
 * Audio data of a known format, read in whole frames, from a stream or from a capture line.
 */
public class AudioInputStream extends InputStream {

	private final InputStream stream;
	private final TargetDataLine line;
	protected AudioFormat format;
	protected long frameLength;
	protected int frameSize;
	protected long framePos;

	public AudioInputStream(InputStream stream, AudioFormat format, long length) {
		this.stream = stream;
		this.line = null;
		this.format = format;
		this.frameLength = length;
		this.frameSize = format.getFrameSize() > 0 ? format.getFrameSize() : 1;
	}

	public AudioInputStream(TargetDataLine line) {
		this.stream = null;
		this.line = line;
		this.format = line.getFormat();
		this.frameLength = -1;
		this.frameSize = format.getFrameSize() > 0 ? format.getFrameSize() : 1;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public long getFrameLength() {
		return frameLength;
	}

	public int read() throws IOException {
		if (frameSize != 1) {
			throw new IOException("cannot read a single byte if frame size > 1");
		}
		byte[] b = new byte[1];
		return read(b, 0, 1) <= 0 ? -1 : (b[0] & 0xff);
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Reads whole frames only, blocking until len (rounded down to frames) bytes are read or the
	 * source ends; -1 at the end.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		len -= len % frameSize;
		if (frameLength != -1) {
			long left = (frameLength - framePos) * frameSize;
			if (left <= 0) {
				return -1;
			}
			len = (int) Math.min(len, left);
		}
		if (len == 0) {
			return 0;
		}
		int done = 0;
		while (done < len) {
			int n = (line != null) ? line.read(b, off + done, len - done) : stream.read(b, off + done, len - done);
			if (n <= 0) {
				if (line != null && line.isOpen() && n == 0 && done == 0) {
					return 0;
				}
				break;
			}
			done += n;
		}
		done -= done % frameSize;
		if (done == 0) {
			return -1;
		}
		framePos += done / frameSize;
		return done;
	}

	public int available() throws IOException {
		int n = (line != null) ? line.available() : stream.available();
		if (frameLength != -1) {
			n = (int) Math.min(n, (frameLength - framePos) * frameSize);
		}
		return n - n % frameSize;
	}

	public void close() throws IOException {
		if (line != null) {
			if (line.isRunning()) {
				line.flush();
				line.stop();
			}
			line.close();
		} else {
			stream.close();
		}
	}
}

/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Playback line over android.media.AudioTrack (voice call stream).
 */
class AudioTrackLine implements SourceDataLine {

	private AudioTrack track;
	private AudioFormat format = AndroidMixer.defaultFormat();
	private int bufferSize;
	private long framesWritten;
	private boolean running;

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		if (track != null) {
			return;
		}
		AndroidMixer.checkFormat(format);
		int rate = (int) format.getSampleRate();
		int channelMask = format.getChannels() == 2 ? android.media.AudioFormat.CHANNEL_OUT_STEREO : android.media.AudioFormat.CHANNEL_OUT_MONO;
		int min = AudioTrack.getMinBufferSize(rate, channelMask, android.media.AudioFormat.ENCODING_PCM_16BIT);
		int size = Math.max(min, bufferSize);
		AudioTrack t;
		try {
			t = new AudioTrack(AudioManager.STREAM_VOICE_CALL, rate, channelMask, android.media.AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		} catch (RuntimeException e) {
			throw new LineUnavailableException("AudioTrack: " + e);
		}
		if (t.getState() != AudioTrack.STATE_INITIALIZED) {
			t.release();
			throw new LineUnavailableException("AudioTrack could not be initialized for " + format);
		}
		this.track = t;
		this.format = format;
		this.bufferSize = size;
		this.framesWritten = 0;
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, (int) format.getSampleRate() * format.getFrameSize() / 2);
	}

	public void open() throws LineUnavailableException {
		open(format);
	}

	public int write(byte[] b, int off, int len) {
		AudioTrack t = track;
		if (t == null) {
			return 0;
		}
		// A trailing partial frame is dropped silently, whereas Java Sound's SourceDataLine.write
		// throws IllegalArgumentException when len is not a whole number of frames.
		len -= len % format.getFrameSize();
		int n = t.write(b, off, len);
		if (n > 0) {
			framesWritten += n / format.getFrameSize();
		}
		return Math.max(n, 0);
	}

	public void start() {
		if (track != null && !running) {
			track.play();
			running = true;
		}
	}

	public void stop() {
		if (track != null && running) {
			track.pause();
			running = false;
		}
	}

	/** waits until what was written has been played. */
	public void drain() {
		long waited = 0;
		// Unlike Java Sound, which blocks until the buffer is empty, this wait is capped at the
		// buffer's play time plus 100 ms. Example: 4096 bytes of 2-byte frames at 8000 Hz gives
		// 256 + 100 = 356 ms.
		long maxWait = (long) (1000L * bufferSize / format.getFrameSize() / format.getSampleRate()) + 100;
		while (track != null && running && pending() > 0 && waited < maxWait) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			waited += 10;
		}
	}

	public void flush() {
		if (track != null) {
			track.flush();
			framesWritten = track.getPlaybackHeadPosition() & 0xffffffffL;
		}
	}

	public void close() {
		if (track != null) {
			if (running) {
				track.stop();
				running = false;
			}
			track.release();
			track = null;
		}
	}

	private long pending() {
		return framesWritten - (track.getPlaybackHeadPosition() & 0xffffffffL);
	}

	public boolean isOpen() {
		return track != null;
	}

	public boolean isRunning() {
		return running;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/** bytes that can be written without blocking. */
	public int available() {
		if (track == null) {
			return 0;
		}
		long free = bufferSize - pending() * format.getFrameSize();
		return (int) Math.max(0, Math.min(bufferSize, free));
	}

	public Line.Info getLineInfo() {
		return new DataLine.Info(SourceDataLine.class, format);
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Unsupported control type: " + control);
	}
}

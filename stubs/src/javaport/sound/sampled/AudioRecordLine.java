/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Capture line over android.media.AudioRecord (microphone).
 */
class AudioRecordLine implements TargetDataLine {

	private AudioRecord record;
	private AudioFormat format = AndroidMixer.defaultFormat();
	private int bufferSize;
	private boolean running;

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		if (record != null) {
			return;
		}
		AndroidMixer.checkFormat(format);
		int rate = (int) format.getSampleRate();
		int channelMask = format.getChannels() == 2 ? android.media.AudioFormat.CHANNEL_IN_STEREO : android.media.AudioFormat.CHANNEL_IN_MONO;
		int min = AudioRecord.getMinBufferSize(rate, channelMask, android.media.AudioFormat.ENCODING_PCM_16BIT);
		int size = Math.max(min, bufferSize);
		AudioRecord r;
		try {
			r = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelMask, android.media.AudioFormat.ENCODING_PCM_16BIT, size);
		} catch (RuntimeException e) {
			throw new LineUnavailableException("AudioRecord: " + e);
		}
		if (r.getState() != AudioRecord.STATE_INITIALIZED) {
			r.release();
			throw new LineUnavailableException("AudioRecord could not be initialized for " + format);
		}
		this.record = r;
		this.format = format;
		this.bufferSize = size;
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, (int) format.getSampleRate() * format.getFrameSize() / 2);
	}

	public void open() throws LineUnavailableException {
		open(format);
	}

	public int read(byte[] b, int off, int len) {
		AudioRecord r = record;
		if (r == null) {
			return 0;
		}
		int done = 0;
		// Reads any len, whole frames or not; Java Sound's TargetDataLine.read throws
		// IllegalArgumentException when len is not a whole number of frames.
		while (done < len) {
			int n = r.read(b, off + done, len - done);
			if (n <= 0) {
				break;
			}
			done += n;
		}
		return done;
	}

	public void start() {
		if (record != null && !running) {
			record.startRecording();
			running = true;
		}
	}

	public void stop() {
		if (record != null && running) {
			record.stop();
			running = false;
		}
	}

	public void close() {
		if (record != null) {
			stop();
			record.release();
			record = null;
		}
	}

	/**
	 * In this stub, drain and flush do nothing, whereas Java Sound's drain blocks until the line's
	 * buffer is empty and its flush discards the data still queued.
	 */
	public void drain() {
	}

	public void flush() {
	}

	public boolean isOpen() {
		return record != null;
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

	/** AudioRecord does not tell how much is buffered. */
	public int available() {
		return 0;
	}

	public Line.Info getLineInfo() {
		return new DataLine.Info(TargetDataLine.class, format);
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

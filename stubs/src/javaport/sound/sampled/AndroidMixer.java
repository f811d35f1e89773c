/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

/**
 * The device's audio: a capture line (AudioRecord) and a playback line (AudioTrack) at a time.
 * It has no ports and no controls.
 */
class AndroidMixer implements Mixer {

	private static class AndroidMixerInfo extends Mixer.Info {
		AndroidMixerInfo() {
			super("Android", "Android", "Microphone (AudioRecord) and speaker (AudioTrack)", "1.0");
		}
	}

	private final Mixer.Info info = new AndroidMixerInfo();
	private boolean open;

	public Mixer.Info getMixerInfo() {
		return info;
	}

	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[] { new DataLine.Info(SourceDataLine.class, null) };
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[] { new DataLine.Info(TargetDataLine.class, null) };
	}

	public boolean isLineSupported(Line.Info info) {
		Class<?> c = info.getLineClass();
		return c.isAssignableFrom(SourceDataLine.class) || c.isAssignableFrom(TargetDataLine.class);
	}

	public Line getLine(Line.Info info) throws LineUnavailableException {
		Class<?> c = info.getLineClass();
		if (c == TargetDataLine.class) {
			return new AudioRecordLine();
		}
		if (c.isAssignableFrom(SourceDataLine.class)) {
			return new AudioTrackLine();
		}
		throw new IllegalArgumentException("Line unsupported: " + info);
	}

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public boolean isOpen() {
		return open;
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

	/** Android plays and records 16-bit signed little-endian PCM, mono or stereo. */
	static void checkFormat(AudioFormat format) throws LineUnavailableException {
		if (!format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) || format.getSampleSizeInBits() != 16
				|| format.isBigEndian() || format.getChannels() < 1 || format.getChannels() > 2) {
			throw new LineUnavailableException("format not supported: " + format);
		}
	}

	static AudioFormat defaultFormat() {
		return new AudioFormat(8000f, 16, 1, true, false);
	}
}

/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public class AudioFormat {

	protected Encoding encoding;
	protected float sampleRate;
	protected int sampleSizeInBits;
	protected int channels;
	protected int frameSize;
	protected float frameRate;
	protected boolean bigEndian;

	public AudioFormat(Encoding encoding, float sampleRate, int sampleSizeInBits, int channels, int frameSize, float frameRate, boolean bigEndian) {
		this.encoding = encoding;
		this.sampleRate = sampleRate;
		this.sampleSizeInBits = sampleSizeInBits;
		this.channels = channels;
		this.frameSize = frameSize;
		this.frameRate = frameRate;
		this.bigEndian = bigEndian;
	}

	public AudioFormat(float sampleRate, int sampleSizeInBits, int channels, boolean signed, boolean bigEndian) {
		this(signed ? Encoding.PCM_SIGNED : Encoding.PCM_UNSIGNED, sampleRate, sampleSizeInBits, channels,
				(channels == -1 || sampleSizeInBits == -1) ? -1 : ((sampleSizeInBits + 7) / 8) * channels,
				sampleRate, bigEndian);
	}

	public Encoding getEncoding() {
		return encoding;
	}

	public float getSampleRate() {
		return sampleRate;
	}

	public int getSampleSizeInBits() {
		return sampleSizeInBits;
	}

	public int getChannels() {
		return channels;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	/**
	 * Always prints the channel count as "N channels" and any -1 as a plain number; the Java Sound
	 * AudioFormat writes mono or stereo and words unspecified values, so messages built from this
	 * text read differently.
	 */
	public String toString() {
		return encoding + " " + sampleRate + " Hz, " + sampleSizeInBits + " bit, " + channels + " channels, "
				+ frameSize + " bytes/frame, " + frameRate + " frames/s, " + (bigEndian ? "big-endian" : "little-endian");
	}

	public static class Encoding {

		public static final Encoding PCM_SIGNED = new Encoding("PCM_SIGNED");
		public static final Encoding PCM_UNSIGNED = new Encoding("PCM_UNSIGNED");
		public static final Encoding ULAW = new Encoding("ULAW");
		public static final Encoding ALAW = new Encoding("ALAW");

		private final String name;

		public Encoding(String name) {
			this.name = name;
		}

		public final boolean equals(Object obj) {
			return (obj instanceof Encoding) && name.equals(((Encoding) obj).name);
		}

		public final int hashCode() {
			return name.hashCode();
		}

		public final String toString() {
			return name;
		}
	}
}

/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * One mixer (the device's microphone and speaker), WAV/AU file reading, and the conversions
 * between 16-bit PCM, mu-law and A-law (G.711).
 */
public class AudioSystem {

	private static final AndroidMixer mixer = new AndroidMixer();

	public static Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { mixer.getMixerInfo() };
	}

	public static Mixer getMixer(Mixer.Info info) {
		if (info != null && info != mixer.getMixerInfo()) {
			throw new IllegalArgumentException("Mixer not supported: " + info);
		}
		return mixer;
	}

	public static boolean isLineSupported(Line.Info info) {
		return mixer.isLineSupported(info);
	}

	public static Line getLine(Line.Info info) throws LineUnavailableException {
		return mixer.getLine(info);
	}

	public static SourceDataLine getSourceDataLine(AudioFormat format) throws LineUnavailableException {
		return getSourceDataLine(format, null);
	}

	public static SourceDataLine getSourceDataLine(AudioFormat format, Mixer.Info mixerInfo) throws LineUnavailableException {
		return (SourceDataLine) getMixer(mixerInfo).getLine(new DataLine.Info(SourceDataLine.class, format));
	}

	public static TargetDataLine getTargetDataLine(AudioFormat format) throws LineUnavailableException {
		return getTargetDataLine(format, null);
	}

	public static TargetDataLine getTargetDataLine(AudioFormat format, Mixer.Info mixerInfo) throws LineUnavailableException {
		return (TargetDataLine) getMixer(mixerInfo).getLine(new DataLine.Info(TargetDataLine.class, format));
	}

	public static AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
		return getAudioInputStream(new BufferedInputStream(url.openStream()));
	}

	/**
	 * Reads the header of a WAV (RIFF) or AU (.snd) file holding PCM, mu-law or A-law audio.
	 */
	public static AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
		DataInputStream in = new DataInputStream(stream);
		byte[] magic = new byte[4];
		in.readFully(magic);
		String id = new String(magic, "ISO-8859-1");
		if (id.equals(".snd")) {
			int offset = in.readInt();
			long size = in.readInt() & 0xffffffffL;
			int enc = in.readInt();
			int rate = in.readInt();
			int channels = in.readInt();
			in.skipBytes(offset - 24);
			AudioFormat.Encoding encoding;
			int bits;
			switch (enc) {
			case 1: encoding = AudioFormat.Encoding.ULAW; bits = 8; break;
			case 2: encoding = AudioFormat.Encoding.PCM_SIGNED; bits = 8; break;
			case 3: encoding = AudioFormat.Encoding.PCM_SIGNED; bits = 16; break;
			case 27: encoding = AudioFormat.Encoding.ALAW; bits = 8; break;
			// In this stub, AU encodings other than these four throw, whereas the JDK's AU reader
			// also accepts 24- and 32-bit linear PCM.
			default: throw new UnsupportedAudioFileException("AU encoding " + enc + " not supported");
			}
			AudioFormat format = new AudioFormat(encoding, rate, bits, channels, bits / 8 * channels, rate, true);
			return new AudioInputStream(in, format, size == 0xffffffffL ? -1 : size / format.getFrameSize());
		}
		if (id.equals("RIFF")) {
			in.skipBytes(4);
			in.readFully(magic);
			if (!new String(magic, "ISO-8859-1").equals("WAVE")) {
				throw new UnsupportedAudioFileException("not a WAVE file");
			}
			AudioFormat format = null;
			while (true) {
				in.readFully(magic);
				String chunk = new String(magic, "ISO-8859-1");
				int size = Integer.reverseBytes(in.readInt());
				if (chunk.equals("fmt ")) {
					int tag = Short.reverseBytes(in.readShort());
					int channels = Short.reverseBytes(in.readShort());
					int rate = Integer.reverseBytes(in.readInt());
					in.skipBytes(4);
					int blockAlign = Short.reverseBytes(in.readShort());
					int bits = Short.reverseBytes(in.readShort());
					in.skipBytes(size - 16 + (size & 1));
					AudioFormat.Encoding encoding;
					switch (tag) {
					case 1: encoding = bits == 8 ? AudioFormat.Encoding.PCM_UNSIGNED : AudioFormat.Encoding.PCM_SIGNED; break;
					case 6: encoding = AudioFormat.Encoding.ALAW; break;
					case 7: encoding = AudioFormat.Encoding.ULAW; break;
					default: throw new UnsupportedAudioFileException("WAVE format " + tag + " not supported");
					}
					format = new AudioFormat(encoding, rate, bits, channels, blockAlign, rate, false);
				} else if (chunk.equals("data")) {
					if (format == null) {
						throw new UnsupportedAudioFileException("WAVE data before fmt chunk");
					}
					return new AudioInputStream(in, format, (size & 0xffffffffL) / format.getFrameSize());
				} else {
					in.skipBytes(size + (size & 1));
				}
			}
		}
		// Only WAV and AU headers are recognised here, so an AIFF file throws, whereas the JDK's
		// default file readers also parse AIFF.
		throw new UnsupportedAudioFileException("unknown audio file type");
	}

	/**
	 * Converts between 16-bit PCM (either byte order) and mu-law/A-law at the same rate and
	 * channel count; throws IllegalArgumentException for any other conversion.
	 */
	public static AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
		AudioFormat source = sourceStream.getFormat();
		if (source.getSampleRate() != targetFormat.getSampleRate() || source.getChannels() != targetFormat.getChannels()) {
			throw new IllegalArgumentException("Unsupported conversion: " + targetFormat + " from " + source);
		}
		int from = G711Stream.kind(source);
		int to = G711Stream.kind(targetFormat);
		// Only 16-bit signed PCM, 8-bit mu-law and 8-bit A-law are converted in this stub, whereas
		// the JDK's codecs also convert 8-bit, unsigned and byte-swapped PCM variants.
		if (from < 0 || to < 0) {
			throw new IllegalArgumentException("Unsupported conversion: " + targetFormat + " from " + source);
		}
		if (from == to) {
			return sourceStream;
		}
		return new AudioInputStream(new G711Stream(sourceStream, from, to), targetFormat,
				sourceStream.getFrameLength());
	}
}

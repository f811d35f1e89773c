/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public interface Mixer extends Line {

	public Mixer.Info getMixerInfo();

	public Line.Info[] getSourceLineInfo();

	public Line.Info[] getTargetLineInfo();

	public boolean isLineSupported(Line.Info info);

	public Line getLine(Line.Info info) throws LineUnavailableException;

	public static class Info {

		private final String name;
		private final String vendor;
		private final String description;
		private final String version;

		protected Info(String name, String vendor, String description, String version) {
			this.name = name;
			this.vendor = vendor;
			this.description = description;
			this.version = version;
		}

		public final String getName() {
			return name;
		}

		public final String getDescription() {
			return description;
		}

		public final String toString() {
			return name + ", version " + version;
		}
	}
}

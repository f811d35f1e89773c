/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public interface Port extends Line {

	public static class Info extends Line.Info {

		public static final Info MICROPHONE = new Info(Port.class, "MICROPHONE", true);
		public static final Info LINE_IN = new Info(Port.class, "LINE_IN", true);
		public static final Info SPEAKER = new Info(Port.class, "SPEAKER", false);

		private final String name;
		private final boolean isSource;

		public Info(Class<?> lineClass, String name, boolean isSource) {
			super(lineClass);
			this.name = name;
			this.isSource = isSource;
		}

		public String getName() {
			return name;
		}

		public boolean isSource() {
			return isSource;
		}

		public boolean matches(Line.Info info) {
			return super.matches(info) && (info instanceof Info)
					&& name.equals(((Info) info).getName()) && isSource == ((Info) info).isSource();
		}

		public final String toString() {
			return name + (isSource ? " source" : " target") + " port";
		}
	}
}

/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public interface Line extends AutoCloseable {

	public Line.Info getLineInfo();

	public void open() throws LineUnavailableException;

	public void close();

	public boolean isOpen();

	public Control[] getControls();

	public boolean isControlSupported(Control.Type control);

	public Control getControl(Control.Type control);

	public static class Info {

		private final Class<?> lineClass;

		public Info(Class<?> lineClass) {
			this.lineClass = lineClass;
		}

		public Class<?> getLineClass() {
			return lineClass;
		}

		/** true when info's line class is this one's or a subtype of it. */
		public boolean matches(Info info) {
			return info != null && lineClass.isAssignableFrom(info.getLineClass());
		}

		public String toString() {
			return "interface " + lineClass.getSimpleName();
		}
	}
}

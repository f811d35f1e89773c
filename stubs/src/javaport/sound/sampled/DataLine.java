/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public interface DataLine extends Line {

	public void drain();

	public void flush();

	public void start();

	public void stop();

	public boolean isRunning();

	public AudioFormat getFormat();

	public int getBufferSize();

	public int available();

	public static class Info extends Line.Info {

		private final AudioFormat format;

		public Info(Class<?> lineClass, AudioFormat format) {
			super(lineClass);
			this.format = format;
		}

		public String toString() {
			return super.toString() + (format != null ? " supporting format " + format : "");
		}
	}
}

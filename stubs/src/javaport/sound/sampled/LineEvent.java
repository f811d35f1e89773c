/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

import java.util.EventObject;

public class LineEvent extends EventObject {

	private final Type type;

	public LineEvent(Line line, Type type, long position) {
		super(line);
		this.type = type;
	}

	public final Type getType() {
		return type;
	}

	public static class Type {

		public static final Type STOP = new Type("Stop");

		private final String name;

		protected Type(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
}

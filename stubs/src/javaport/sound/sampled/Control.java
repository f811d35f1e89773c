/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public abstract class Control {

	private final Type type;

	protected Control(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public String toString() {
		return type + " Control";
	}

	public static class Type {

		private final String name;

		protected Type(String name) {
			this.name = name;
		}

		public final boolean equals(Object obj) {
			return super.equals(obj);
		}

		public final int hashCode() {
			return super.hashCode();
		}

		public String toString() {
			return name;
		}
	}
}

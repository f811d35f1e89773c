/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public abstract class BooleanControl extends Control {

	private boolean value;

	protected BooleanControl(Type type, boolean initialValue) {
		super(type);
		this.value = initialValue;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public static class Type extends Control.Type {

		public static final Type MUTE = new Type("Mute");

		protected Type(String name) {
			super(name);
		}
	}
}

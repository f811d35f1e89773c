/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public abstract class EnumControl extends Control {

	private Object value;

	protected EnumControl(Type type, Object value) {
		super(type);
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}

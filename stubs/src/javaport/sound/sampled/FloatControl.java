/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public abstract class FloatControl extends Control {

	private final float minimum;
	private final float maximum;
	private float value;

	protected FloatControl(Type type, float minimum, float maximum, float initialValue) {
		super(type);
		this.minimum = minimum;
		this.maximum = maximum;
		this.value = initialValue;
	}

	public void setValue(float newValue) {
		if (newValue < minimum || newValue > maximum) {
			throw new IllegalArgumentException("Requested value " + newValue + " outside [" + minimum + ", " + maximum + "]");
		}
		value = newValue;
	}

	public float getValue() {
		return value;
	}

	public float getMaximum() {
		return maximum;
	}

	public float getMinimum() {
		return minimum;
	}

	public static class Type extends Control.Type {

		public static final Type MASTER_GAIN = new Type("Master Gain");
		public static final Type VOLUME = new Type("Volume");
		public static final Type PAN = new Type("Pan");

		protected Type(String name) {
			super(name);
		}
	}
}

/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public abstract class CompoundControl extends Control {

	private final Control[] memberControls;

	protected CompoundControl(Type type, Control[] memberControls) {
		super(type);
		this.memberControls = memberControls;
	}

	public Control[] getMemberControls() {
		return memberControls.clone();
	}
}

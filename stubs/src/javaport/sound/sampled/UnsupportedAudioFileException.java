/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public class UnsupportedAudioFileException extends Exception {

	public UnsupportedAudioFileException(String message) {
		super(message);
	}
}

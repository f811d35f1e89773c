/* Stand-in for the Java Sound API (javax.sound.sampled) under the name javaport.sound.sampled, which
 * Android lacks: only the members the project calls; lines are backed by AudioRecord/AudioTrack. */
package javaport.sound.sampled;

public interface TargetDataLine extends DataLine {

	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException;

	public void open(AudioFormat format) throws LineUnavailableException;

	public int read(byte[] b, int off, int len);
}

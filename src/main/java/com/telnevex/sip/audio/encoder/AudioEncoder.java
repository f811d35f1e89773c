/*
 * Base class for packet encoders, holding the audio stream that subclasses read from and the
 * counters behind the silence ratio. Subclasses supply the two packet methods and may override
 * setSourceStream to wrap or inspect the stream before storing it here.
 */
package com.telnevex.sip.audio.encoder;

import javaport.sound.sampled.AudioInputStream;

public abstract class AudioEncoder {
    protected AudioInputStream sourceStream = null;
    /**
     * This field is static, so a change made through setSilenceRange applies to every encoder
     * instance at once.
     */
    protected static int silenceRange = 20;
    protected int packetCount = 0;
    protected int silenceCount = 0;
    protected boolean checkSilence = true;

    public AudioEncoder(){
        super();
    }

    public abstract byte[] getEncodedPacket();

    public abstract byte[] getSilencePacket();

    public AudioInputStream getSourceStream() {
        return this.sourceStream;
    }

    public void setSourceStream(AudioInputStream sourceStream) {
        this.sourceStream = sourceStream;
    }

    /**
     * Returns silent packets as a whole percentage of all packets, truncated: 3 silent out of 7
     * gives 42.857, stored as 42. With zero packets it returns 0 instead of dividing by zero.
     */
    public int getSilenceRatio() {
        int result = 0;

        if (this.packetCount != 0) {
            result = (int)(((double)this.silenceCount /
                    (double)this.packetCount) * 100);
        }

        return result;
    }

    public boolean isCheckSilence() {
        return this.checkSilence;
    }

    public void setCheckSilence(boolean checkSilence) {
        this.checkSilence = checkSilence;
    }

    // Default implementation does not detect silence.
    public void checkSilence(byte[] sourceBuffer) {
        if (!checkSilence) {
        }
    }

    public static int getSilenceRange() {
        return AudioEncoder.silenceRange;
    }

    public static void setSilenceRange(int silenceRange) {
        AudioEncoder.silenceRange = silenceRange;
    }
}

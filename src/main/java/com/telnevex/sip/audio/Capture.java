/*
 * Base for threads that produce outgoing RTP audio. Subclasses implement run and stopProcessing,
 * and read the shared rtpSession and the per-instance silence flag while sending. It also holds a
 * static silence setting, optional audio properties that can name a microphone mixer, and a helper
 * that unmutes a line and lifts its volume to a floor.
 */
package com.telnevex.sip.audio;

import com.telnevex.audio.AudioControl;
import com.telnevex.lib.mixer.AudioProperties;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.util.PrivateNotifier;

import javaport.sound.sampled.DataLine;

public abstract class Capture extends PrivateNotifier implements Runnable {

    /**
     * Static, so one value is shared by every Capture instance.
     */
    private static boolean globalSilence = false;
    protected RTPSession rtpSession = null;
    private float minVolume = 0.7f;
    private AudioProperties audioProperties = null;
    protected boolean silence = false;

    public static void setGlobalSilence(boolean silence) {
        Capture.globalSilence = silence;
    }

    public static boolean isGlobalSilence() {
        return Capture.globalSilence;
    }

    /**
     * The floor is minVolume, 0.7. The line is unmuted first, and a volume already at or above the
     * floor is left alone. Lines without volume support are not touched.
     */
    protected void setMinVolume(DataLine line) {
        if (AudioControl.isVolumeSupported(line)) {
            if (AudioControl.getMute(line)) {
                AudioControl.setMute(line, false);
            }
            if (AudioControl.getVolume(line) < minVolume) {
                AudioControl.setVolume(line, minVolume);
            }
        }
    }

    public AudioProperties getAudioProperties() {
        return audioProperties;
    }

    public void setAudioProperties(AudioProperties audioProperties) {
        this.audioProperties = audioProperties;
    }

    public RTPSession getRtpSession() {
        return rtpSession;
    }

    public void setRtpSession(RTPSession rtpSession) {
        this.rtpSession = rtpSession;
    }

    public abstract void stopProcessing();

    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }
}

/*
 * Holds the chosen speaker mixer, microphone mixer and microphone line as one mutable bundle, and
 * any of the three may be null. toString lists only the parts that are set and returns a fixed
 * message when none of them are.
 */
package com.telnevex.lib.mixer;

import javaport.sound.sampled.Line;
import javaport.sound.sampled.Mixer;

public class AudioProperties {
    private Mixer speakerMixer = null;
    private Mixer microphoneMixer = null;
    private Line microphoneLine = null;

    public AudioProperties(Mixer speakerMixer, Mixer microphoneMixer, Line microphoneLine) {
        super();
        this.speakerMixer = speakerMixer;
        this.microphoneMixer = microphoneMixer;
        this.microphoneLine = microphoneLine;
    }

    /**
     * Each part that is set appends to ret. When the speaker is null, the microphone text starts
     * with a newline, giving "\nMicrophone : name". The final empty-string check is how the method
     * detects that none of the three parts were set.
     */
    public String toString() {
        String ret = "";
        if (getSpeakerMixer() != null)
            ret = "Speaker : " +  getSpeakerMixer().getMixerInfo().getName(); 
        if (getMicrophoneMixer() != null)
            ret += "\nMicrophone : " + getMicrophoneMixer().getMixerInfo().getName();
        if (getMicrophoneLine() != null)
            ret += "\nLine : " + getMicrophoneLine().getLineInfo();
        
        if (ret.equals(""))
            return "No AudioProperties set!";
        return ret;
    }

    public Line getMicrophoneLine() {
        return microphoneLine;
    }

    public void setMicrophoneLine(Line microphoneLine) {
        this.microphoneLine = microphoneLine;
    }

    public Mixer getSpeakerMixer() {
        return speakerMixer;
    }

    public void setSpeakerMixer(Mixer speakerMixer) {
        this.speakerMixer = speakerMixer;
    }

    public Mixer getMicrophoneMixer() {
        return microphoneMixer;
    }

    public void setMicrophoneMixer(Mixer microphoneMixer) {
        this.microphoneMixer = microphoneMixer;
    }
}

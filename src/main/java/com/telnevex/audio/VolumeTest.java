/*
 * Opens a playback line and a capture line in the same 44.1 kHz, 16-bit stereo format, then
 * unmutes both, sets their gain to a given fraction and sets every mixer's gain to half. The
 * constructor stops at its first failure and leaves any later line null. AudioControl treats a
 * null or closed line as a no-op, so setVolume still runs after a partial setup.
 */
package com.telnevex.audio;

import com.telnevex.logger.SipLogger;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.DataLine;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.SourceDataLine;
import javaport.sound.sampled.TargetDataLine;

public class VolumeTest
{
	protected SourceDataLine source = null;
	protected TargetDataLine target = null;
	protected float masterGain = -1.0f;

	public VolumeTest()
	{
        // 44100 Hz, 16-bit samples, 2 channels, signed, little-endian.
        AudioFormat format = new AudioFormat(44100F,16,2,true,false);
        DataLine.Info info = new DataLine.Info(javaport.sound.sampled.SourceDataLine.class, format);
        
        if ( !AudioSystem.isLineSupported(info) ) {
            SipLogger.debug("Play: Line matching " + info + " not supported.");
            return;
        }
        
        try {
            source = (SourceDataLine) AudioSystem.getLine(info);

            SipLogger.debug("Play: Using Format " + source.getFormat()  + " / Buffer : " + source.getBufferSize());
            SipLogger.debug("Play: Using Mixer " + source.getClass().getSimpleName());
            // The line must be open here, because AudioControl acts only on open lines.
            source.open(format);
            
        } catch (LineUnavailableException e) {
            SipLogger.debug("Play: Unable to open the line: " + e);
            return;
        }

        info = new DataLine.Info(javaport.sound.sampled.TargetDataLine.class, format);
        	        
        if ( !AudioSystem.isLineSupported(info) ) {
            SipLogger.debug("Play: Line matching " + info + " not supported.");
            return;
        }
        
        try {
            target = (TargetDataLine) AudioSystem.getLine(info);

            SipLogger.debug("Play: Using Format " + target.getFormat()  + " / Buffer : " + target.getBufferSize());
            SipLogger.debug("Play: Using Mixer " + target.getClass().getSimpleName());
            target.open(format);
            
        } catch (LineUnavailableException e) {
            SipLogger.debug("Play: Unable to open the line: " + e);
        }
	}
	
	/**
	 * Each AudioControl call checks its own line, so a missing source does not stop the target
	 * from being set. The final call uses a fixed 0.5 for every mixer, whatever level is passed
	 * in.
	 */
	public void setVolume(float level)
	{
		AudioControl.setMute(source, false);
		AudioControl.setVolume(source, level);
		
		AudioControl.setMute(target, false);
		AudioControl.setVolume(target, level);
		
		AudioControl.setDefaultVolume(0.5F);
	}
	
	public static void main(String[] args)
	{
		(new VolumeTest()).setVolume(0.8f);
	}
}

/*
 * Abstract Runnable base for audio playback. It holds the RTP session, the audio properties and a
 * silence flag that subclasses use, and subclasses supply run and stopProcessing.
 */
package com.telnevex.sip.audio;

import com.telnevex.audio.AudioControl;
import com.telnevex.lib.mixer.AudioProperties;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import javaport.sound.sampled.DataLine;

public  abstract class Play implements Runnable
{
	
	/**
	 * Minimum Volume
	 */
	private float minVolume = 0.7f;
	
	/**
	 * AudioProperties
	 */
	private AudioProperties audioProperties = null;
	
	protected boolean silence = false;
	
	protected RTPSession rtpSession = null;
	
	/**
	 * Only acts when the line reports volume support: it unmutes the line and raises its volume to
	 * at least minVolume (0.7), never lowering it.
	 */
	protected void setMinVolume(DataLine dataLine)
	{
		
		SipLogger.debug("setMinVolume : " + minVolume);
		if(AudioControl.isVolumeSupported(dataLine))
		{
			
			if(AudioControl.getMute(dataLine))
			{
				AudioControl.setMute(dataLine,false);
			}
			
			if( AudioControl.getVolume(dataLine) < minVolume)
			{
				AudioControl.setVolume(dataLine,minVolume);
			}
		}
	}
	
	public Play()
	{
	}
	
	public abstract void stopProcessing();
	
	/**
	 * @return the audioProperties
	 */
	public AudioProperties getAudioProperties()
	{
		try
		{
			// Only logs the speaker mixer's name. A null properties object or a missing mixer is
			// caught and logged, and the field is still returned.
			SipLogger.debug("Play - Speaker : " + audioProperties.getSpeakerMixer().getMixerInfo().getName());
		}
		catch(Exception e)
		{
			SipLogger.debug("Play: AudioProperties == null!");
		}
		return audioProperties;
	}

	/**
	 * @param audioProperties the audioProperties to set
	 */
	public void setAudioProperties(AudioProperties audioProperties)
	{
		// The value is stored before the logging, so a failure while logging does not stop the
		// assignment.
		this.audioProperties = audioProperties;
		
		try
		{
			SipLogger.debug("Play - Speaker : " + audioProperties.getSpeakerMixer().getMixerInfo().getName());
		}
		catch(Exception e)
		{
			SipLogger.debug("Play: AudioProperties == null!");
		}
	}

	/**
	 * @return the rtpSession
	 */
	public RTPSession getRtpSession()
	{
		return rtpSession;
	}

	/**
	 * @param rtpSession the rtpSession to set
	 */
	public void setRtpSession(RTPSession rtpSession)
	{
		this.rtpSession = rtpSession;
	}

	/**
	 * @return the silence
	 */
	public boolean isSilence()
	{
		return silence;
	}

	/**
	 * @param silence the silence to set
	 */
	public void setSilence(boolean silence) {
		this.silence = silence;
	}

	
}

/*
 * Static helpers that read and change the master gain and mute of a DataLine, plus one that sets a
 * gain level on every mixer the AudioSystem lists. Each DataLine method applies the same guard: a
 * null line, a line without the control, or a closed line makes it return early (false, 0 or
 * nothing), logging at debug level for the last two cases. Any exception is logged and swallowed,
 * so callers never see a throw. Volume is a fraction of the gain control's range, where 0 is its
 * minimum and 1 its maximum, and no state is kept between calls.
 */
package com.telnevex.audio;

import com.telnevex.logger.SipLogger;

import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.BooleanControl;
import javaport.sound.sampled.DataLine;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.Mixer;

public class AudioControl
{
	/**
	 * Returns true only when the line is non-null, offers MASTER_GAIN and is already open, the
	 * same checks that gate getVolume and setVolume, so it predicts whether those will act.
	 */
	public static boolean isVolumeSupported(DataLine dataLine)
	{
		boolean isSupported = false;
		
		try
		{
			if ( dataLine != null )
			{
				if ( !dataLine.isControlSupported(FloatControl.Type.MASTER_GAIN) )
				{
					SipLogger.debug("MasterGain is not supported : " + dataLine.getLineInfo().getLineClass());
					return isSupported;
				}
				
				if (!dataLine.isOpen())
				{
					SipLogger.debug("Line is closed!");
					return isSupported;
				}

				isSupported = true;
			}
		}
		catch ( Exception e )
		{
			SipLogger.error("isVolumeSupported",e);
		}
		
		return isSupported;
	}
	
	/**
	 * Same three checks as isVolumeSupported, but for the MUTE control used by getMute and
	 * setMute.
	 */
	public static boolean isMuteSupported(DataLine dataLine)
	{
		boolean isSupported = false;
		
		try
		{
			if ( dataLine != null )
			{
				if ( !dataLine.isControlSupported(BooleanControl.Type.MUTE) )
				{
					SipLogger.debug("Mute is not supported : " + dataLine.getLineInfo().getLineClass());
					return isSupported;
				}
				
				if (!dataLine.isOpen())
				{
					SipLogger.debug("Line is closed!");
					return isSupported;
				}

				isSupported = true;
			}
		}
		catch ( Exception e )
		{
			SipLogger.error("isMuteSupported",e);
		}
		
		return isSupported;
	}
	
	/**
	 * Returns the gain's position within the control's range, not its decibel value. With min -80,
	 * max 6 and value -37 the result is (-37 + 80) / 86 = 0.5. Every early exit and every failure
	 * also returns 0, so 0 cannot tell a silent line from an unusable one.
	 */
	public static float getVolume(DataLine dataLine)
	{
		float fLevel = 0.0f;
		
		try
		{
			if ( dataLine != null )
			{
				if ( !dataLine.isControlSupported(FloatControl.Type.MASTER_GAIN) )
				{
					SipLogger.debug("MasterGain is not supported : " + dataLine.getLineInfo().getLineClass());
					return 0;
				}
				
				if (!dataLine.isOpen())
				{
					SipLogger.debug("Line is closed!");
					return 0;
				}
				
				FloatControl gainControl = (FloatControl) dataLine.getControl(FloatControl.Type.MASTER_GAIN);
				float fDelta = gainControl.getMaximum() - gainControl.getMinimum();
				float fLockedValue = gainControl.getValue();
				float fPercent = (fLockedValue - gainControl.getMinimum()) / fDelta;
				fLevel = fPercent;
				
				SipLogger.debug("Value : " + gainControl.getValue());
				SipLogger.debug("Volume : " + fLevel);
				SipLogger.debug("Min Value : " + gainControl.getMinimum());
				SipLogger.debug("Max Value : " + gainControl.getMaximum());
			}
		}
		catch ( Exception e )
		{
			SipLogger.error("getVolume",e);
		}
		
		return fLevel;
	}
	
	/**
	 * Inverse of getVolume: level maps linearly to min + (max - min) * level, so 0.8 on a range of
	 * -80..6 gives -80 + 86 * 0.8 = -11.2. Level is not clamped here; if setValue rejects a value
	 * outside the range, the exception is caught and logged.
	 */
	public static void setVolume(DataLine dataLine, float fLevel)
	{
		try
		{
			if ( dataLine != null )
			{
				if ( !dataLine.isControlSupported(FloatControl.Type.MASTER_GAIN) )
				{
					SipLogger.debug("MasterGain is not supported : " + dataLine.getLineInfo().getLineClass());
					return;
				}
				
				if ( !dataLine.isOpen() )
				{
					SipLogger.debug("Line is closed!");
					return;
				}
				
				FloatControl gainControl = (FloatControl) dataLine.getControl(FloatControl.Type.MASTER_GAIN);
				float fDelta = gainControl.getMaximum() - gainControl.getMinimum();
				float fAdjustVal = gainControl.getMinimum() + (fDelta * fLevel);
				
				SipLogger.debug("Value : " + gainControl.getValue());
				
				if ( gainControl != null )
				{
					SipLogger.debug("setValue : " + fAdjustVal);
					gainControl.setValue(fAdjustVal);
					SipLogger.debug("Control Value : " + gainControl.getValue());
				}
			}
		}
		catch ( Exception e )
		{
			SipLogger.error("setVolume",e);
		}
	}

	/**
	 * Applies the same fraction-to-gain mapping to the MASTER_GAIN of each mixer that has one,
	 * rather than to a single line. Mixers without the control are skipped. An exception from any
	 * mixer ends the loop, so mixers after it are left unchanged.
	 */
	public static void setDefaultVolume(float fLevel)
	{
		try
		{
			Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();// Get available mixers.
            
            for ( int cnt = 0; cnt < mixerInfos.length; cnt++ )
            {
            	Mixer mixer = AudioSystem.getMixer(mixerInfos[cnt]);
            	
            	if ( mixer != null )
            	{
            		SipLogger.debug("Mixer : " + mixer.getMixerInfo());
            		
            		if ( !mixer.isControlSupported(FloatControl.Type.MASTER_GAIN) )
            		{
            			SipLogger.debug("MasterGain is not supported : " + mixer.getLineInfo().getLineClass());
            			continue;
            		}
            		
            		// Records whether this method opened the mixer, so the finally block closes
            		// only those mixers and leaves already-open ones as it found them.
            		boolean bOpened = false;
            	    
            	    if (!mixer.isOpen())
            	    {
            	    	mixer.open();
            	    	bOpened = true;
            	    }
            	    
            		try
            		{
            	    
            		FloatControl gainControl = (FloatControl) mixer.getControl(FloatControl.Type.MASTER_GAIN);
            		float fDelta = gainControl.getMaximum() - gainControl.getMinimum();
            		float fAdjustVal = gainControl.getMinimum() + (fDelta * fLevel);
            		
            		SipLogger.debug("Value : " + gainControl.getValue());
            		
            		if ( gainControl != null )
            		{
            			SipLogger.debug("setValue : " + fAdjustVal);
            			gainControl.setValue(fAdjustVal);
            			SipLogger.debug("Control Value : " + gainControl.getValue());
            		}
            		
            		}
            		finally
            		{
            			if ( bOpened ) mixer.close();
            		}
            	}
            	else
            	{
            		SipLogger.debug("Default Mixer not found!");
            	}
            }
		}
		catch ( Exception e )
		{
			SipLogger.error("setVolume",e);
		}
	}

	/**
	 * Returns the MUTE value, or false for a null line, an unsupported or closed line, or an
	 * exception, so false also covers "could not read".
	 */
	public static boolean getMute(DataLine dataLine)
	{
		try
		{
			if ( dataLine != null )
			{
				if ( !dataLine.isControlSupported(BooleanControl.Type.MUTE) )
				{
					SipLogger.debug("Mute is not supported : " + dataLine.getLineInfo().getLineClass());
					return false;
				}
				
				if (!dataLine.isOpen())
				{
					SipLogger.debug("Line is closed!");
					return false;
				}
				
				BooleanControl muteControl = (BooleanControl) dataLine.getControl(BooleanControl.Type.MUTE);
				
				if ( muteControl != null )
				{
					SipLogger.debug("getMute : " + muteControl.getValue());
					return muteControl.getValue();
				}
			}
		}
		catch ( Exception e )
		{
			SipLogger.error("getMute",e);
		}
		
		return false;
	}
	
	/**
	 * Sets MUTE on an open line that supports it; otherwise it only logs and returns, so the
	 * caller gets no signal that nothing changed.
	 */
	public static void setMute(DataLine dataLine, boolean value)
	{
		try
		{
			if ( dataLine != null )
			{
				if ( !dataLine.isControlSupported(BooleanControl.Type.MUTE) )
				{
					SipLogger.debug("Mute is not supported : " + dataLine.getLineInfo().getLineClass());
					return;
				}
				
				if (!dataLine.isOpen())
				{
					SipLogger.debug("Line is closed!");
					return;
				}
				
				BooleanControl muteControl = (BooleanControl) dataLine.getControl(BooleanControl.Type.MUTE);
				
				if ( muteControl != null )
				{
					SipLogger.debug("setMute : " + value);
					muteControl.setValue(value);
				}
			}
		}
		catch ( Exception e )
		{
			SipLogger.error("setMute",e);
		}
	}
}

/*
 * Visits every mixer the AudioSystem reports and logs each control. While doing so it stores the
 * last MUTE, MASTER_GAIN, PAN and VOLUME controls it meets in fields that the getters and setters
 * use later. The constructor opens each mixer, walks its source and then its target lines, and
 * opens each line just long enough to list its controls before closing it. Discovery therefore
 * leaves those lines closed, which is why the gain accessors reopen portLine first. Because each
 * later match overwrites an earlier one, the kept controls come from whichever mixer and line is
 * visited last.
 */
package com.telnevex.audio;

import com.telnevex.logger.SipLogger;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.BooleanControl;
import javaport.sound.sampled.CompoundControl;
import javaport.sound.sampled.Control;
import javaport.sound.sampled.DataLine;
import javaport.sound.sampled.EnumControl;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.Line;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.Port;
import javaport.sound.sampled.TargetDataLine;

public class AudioControls
{
	/**
	 * Line that owned the MASTER_GAIN control now held in masterGain; printControl sets it
	 * together with that control.
	 */
	protected Line portLine = null;

	/**
	 * Set only in printControl and null until a matching control is found, so callers need a
	 * successful discovery before using the matching accessor.
	 */
	protected FloatControl masterGain = null;

	protected FloatControl pan = null;

	protected FloatControl volume = null;

	protected BooleanControl mute = null;

	/**
	 * A LineUnavailableException from mixer.open or from getLine propagates out and stops
	 * discovery at that mixer. The finally block still closes the mixer first.
	 */
	public AudioControls() throws LineUnavailableException
	{
		SipLogger.debug("MixerTest()");
        
		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();// Get available mixers.
		
		SipLogger.debug("MixerInfos : " + mixerInfo.length);

		for (Mixer.Info info : mixerInfo)
		{
			SipLogger.debug("--------------------------------");
			SipLogger.debug("MixerInfo : " + info.getName());
			
			Mixer mixer = AudioSystem.getMixer(info);
			
			// Get the controls in the Mixer
            printMixerControls(mixer);
            mixer.open();
            try
            {
            
			Line.Info[] lineInfo = mixer.getSourceLineInfo();
			
			SipLogger.debug("LineInfos : " + lineInfo.length);
			
			for (Line.Info lInfo : lineInfo)
            {
				SipLogger.debug("LineInfo : " + lInfo.toString());

				if (lInfo instanceof Port.Info)
				{
					printPortControls(mixer.getLine((Port.Info)lInfo));
				}
				else
				{
					printPortControls(mixer.getLine(lInfo));
				}
            }
			
			lineInfo = mixer.getTargetLineInfo();

			SipLogger.debug("Target LineInfos : " + lineInfo.length);

			for (Line.Info lInfo : lineInfo)
            {
				SipLogger.debug("LineInfo : " + lInfo.toString() + " / " + lInfo.getLineClass());

				if (lInfo instanceof Port.Info)
				{
					SipLogger.debug("Port.Info : " + lInfo.toString() + " / " + lInfo.getLineClass());
					printPortControls(mixer.getLine((Port.Info)lInfo));
				}
				else
				{
					SipLogger.debug("Port.Line : " + lInfo.toString() + " / " + lInfo.getLineClass());
					printPortControls(mixer.getLine(lInfo));
				}
            }
			}
			finally
			{
				mixer.close();
			}
			SipLogger.debug("--------------------------------");
        }
	}
	
	/**
	 * Passes the current portLine rather than a mixer line, so a MASTER_GAIN found on a mixer
	 * itself is paired with whichever line was recorded before (null for the first mixer). Errors
	 * are ignored so the mixer's lines are still visited.
	 */
	private void printMixerControls(Mixer mixer) throws LineUnavailableException
	{
		try
        {
			mixer.open();
			Control[] controls = mixer.getControls();
			
	        SipLogger.debug("Mixer Controls : " + controls.length);
	        
	        for (Control control : controls)
	        {
	        	printControl(portLine, control);
	        }
            mixer.close();
        }
        catch (Exception e)
        {
        	// Ignore
        }
	}

	/**
	 * Opens the line, lists its controls, then closes it. Errors, including a failed open, are
	 * ignored, so a line that cannot be opened adds no controls.
	 */
	public void printPortControls(Line line) throws LineUnavailableException
	{
        try
        {
        	line.open();
        	Control[] controls = line.getControls();
            SipLogger.debug("Controls : " + controls.length);

            for (Control control : controls)
            {
            	printControl(line, control);
            }
            line.close();
        }
        catch (Exception e)
        {
        	// Ignore
        }
	}

	/**
	 * Dispatches on the control's class and records matching types in the fields. Compound
	 * controls are walked recursively with the same line, so their member controls are attributed
	 * to that line.
	 */
	public void printControl(Line portLine, Control control)
	{
		if (control instanceof BooleanControl)
		{
			BooleanControl bc = (BooleanControl) control;
			
			if ( bc.getType() == BooleanControl.Type.MUTE)
			{
				mute = bc;
			}
			SipLogger.debug("BC :" + bc+": "+bc.getValue());
		}
		else
		if (control instanceof FloatControl)
		{
			FloatControl fc = (FloatControl) control;
			
			if ( fc.getType() == FloatControl.Type.MASTER_GAIN)
			{
				// portLine is recorded only alongside MASTER_GAIN, because only the gain accessors
				// reopen a line.
				this.portLine = portLine;
				masterGain = fc;
			}
			if ( fc.getType() == FloatControl.Type.PAN)
			{
				pan = fc;
			}
			if ( fc.getType() == FloatControl.Type.VOLUME)
			{
				volume = fc;
			}
			SipLogger.debug("FC :" + fc+": "+fc.getValue());
		}
		else if (control instanceof EnumControl)
		{
			EnumControl ec = (EnumControl) control;
			SipLogger.debug("EC :" + ec+": "+ec.getValue());
		}
		else if (control instanceof CompoundControl)
		{
			CompoundControl cc = (CompoundControl) control;
			SipLogger.debug(cc+"");
			
			Control[] controls = cc.getMemberControls();
            
			for (Control memberControl : controls)
            {
				printControl(portLine, memberControl);
            }
		}
	}
	
    /**
     * Manual check: prints gain before and after setting it to 30 percent, lists the mixers that
     * support a capture line in the format below, then tries to read the LINE_IN volume.
     */
    public static void main(String[] argv)
    {
		try
		{
			AudioControls controls = new AudioControls();
		
			SipLogger.debug("MasterGain : "+controls.getMasterGain());
	        controls.setMasterGain(30);
			SipLogger.debug("MasterGain : "+controls.getMasterGain());
	       
	        Class<TargetDataLine> targetLineClass = TargetDataLine.class;
	        
	        // Signed PCM at 8000 Hz, 16-bit samples, one channel, 2-byte frames at 8000 frames per
	        // second, little-endian.
	        AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000, 16, 1, 2, 8000, false);
	        DataLine.Info lineInfo = new DataLine.Info(targetLineClass, format);
	        
	        Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
	        
	        SipLogger.debug("Found Mixer : " + mixerInfo.length);
	        
	        for ( int cnt = 0; cnt < mixerInfo.length; cnt++ )
	        {
		        SipLogger.debug("Mixer : " + mixerInfo[cnt].getName().toString()+" / "+mixerInfo[cnt].getDescription());
		        
		        Mixer mixer = AudioSystem.getMixer(mixerInfo[cnt]);
		        
		        if ( mixer.isLineSupported(lineInfo) )
		        {
			        SipLogger.debug("Supported Line : " + lineInfo.toString());
		        }
	        }
	        
	        FloatControl volCtrl;
	        
			try {
				// lineIN is a Port object. You have to convert it to a Port 
				
				Mixer sysMixer = AudioSystem.getMixer(null);
				// If no LINE_IN line exists or the result is not a Port, the exception is caught
				// below and volCtrl becomes null.
				Port lineIN = (Port) sysMixer.getLine(Port.Info.LINE_IN);
				// open the line
				lineIN.open();
				System.out.println("**************");
				// printPortControls closes lineIN after listing, which is why it is opened again
				// before getControl.
				controls.printPortControls(lineIN);
				System.out.println("**************");
				lineIN.open();
				volCtrl = (FloatControl) lineIN.getControl(FloatControl.Type.VOLUME);
			} catch (Exception e) {
				System.out.println("Failed trying to find LINE_IN " +
					"VOLUME control: exception = " + e);
				volCtrl = null;
			}
	        
	        if ( volCtrl != null )
	        {
	        	System.out.println("volCtrl = " + volCtrl.getValue());
	        }
	        else
	        {
	        	System.out.println("volCtrl == null");
	        }
		}
		catch (LineUnavailableException e)
		{
			e.printStackTrace();
		}

    }

	/**
	 * Maps a percentage onto the gain range, so 30 on a range of -80..6 gives 0.3 * 86 - 80 =
	 * -54.2. The level is not clamped, so values outside 0..100 give a gain outside the range.
	 */
	public void setMasterGain(int level)
    {
    	try
        {
			if ( portLine != null && !portLine.isOpen())
			{
				portLine.open();
			}
        }
        catch (LineUnavailableException e)
        {
	        e.printStackTrace();
        }
    	float inputLevel = level;
		
		// inputLevel is already a float, so 30 becomes 0.3; integer division of level would have
		// truncated it to 0.
		inputLevel = inputLevel/100;
		
		SipLogger.debug("Setting Level : "+level+" / "+inputLevel);
		
		float minDB = masterGain.getMinimum();
		
		float db = ((masterGain.getMaximum() - masterGain.getMinimum())*inputLevel)+minDB;
		
		SipLogger.debug("Setting DB : "+db);
		
		masterGain.setValue(db);
    	
    }
    /**
     * Inverse of setMasterGain, returning a percentage: -54.2 on a range of -80..6 gives (25.8 *
     * 100) / 86 = 30.
     */
    public float getMasterGain()
    {
    	try
        {
			if ( portLine != null && !portLine.isOpen())
			{
				portLine.open();
			}
        }
        catch (LineUnavailableException e)
        {
	        e.printStackTrace();
        }
    	
    	float db = masterGain.getValue();
    	
    	//   inputLevel = 100(db-minDB)/(maxDB-minDB)
		float level = (((db - masterGain.getMinimum())*100)/(masterGain.getMaximum() - masterGain.getMinimum()));

		SipLogger.debug("Getting Level : "+level);

    	SipLogger.debug("Getting DB : "+db);
    	
    	SipLogger.debug("Getting minDB : "+masterGain.getMinimum());
		SipLogger.debug("Getting maxDB : "+masterGain.getMaximum());

	    return level;
    }
	
	/**
	 * Uses the PAN control kept from discovery and does not reopen its line, unlike the gain
	 * accessors.
	 */
	public void setPAN(float value)
    {
    	pan.setValue(value);
    }
    public float getPAN()
    {
	    return pan.getValue();
    }

	/**
	 * Uses the last MUTE control found during discovery, which may belong to a different line than
	 * masterGain.
	 */
	public void setMute(boolean value)
    {
    	mute.setValue(value);
    }
    public boolean getMute()
    {
	    return mute.getValue();
    }
}

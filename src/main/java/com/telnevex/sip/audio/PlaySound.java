/*
 * Plays a sound stored as a classpath resource. play reads the whole clip into memory, writes it
 * to a SourceDataLine opened for the clip's format, waits until it has played, then closes
 * everything. soundFile must be set through the constructor or setSoundFile before play, and with
 * null play does nothing. update wakes threads waiting on this object when a line stops.
 */
package com.telnevex.sip.audio;

import java.io.InputStream;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.LineEvent;
import javaport.sound.sampled.LineListener;
import javaport.sound.sampled.SourceDataLine;

public class PlaySound implements LineListener {
	protected  	String	soundFile = null;
	
    public PlaySound() {
    	
    }
    
    public PlaySound(String soundFile) {
    	this.soundFile = soundFile;
    }
    
    /**
     * Play a sound. soundFile is the name of a resource! 
     */
    public void play() {
    	if (soundFile != null) {
    		try {
    			InputStream is;
    			
    			is = getClass().getClassLoader().getResourceAsStream(soundFile);
    			AudioInputStream ais = AudioSystem.getAudioInputStream(is);
    			AudioFormat format = ais.getFormat();
    			SourceDataLine source = AudioSystem.getSourceDataLine(format);
    			// The buffer holds the whole clip: frame size times frame count, e.g. 2-byte
    			// frames × 8000 frames = 16000 bytes. The line is opened with the same buffer
    			// size.
    			int size = (int) (format.getFrameSize() * ais.getFrameLength());
    			byte[] audio = new byte[size];
    			ais.read(audio, 0, size);
    			source.open(format, size);
    			source.start();
    			source.write(audio, 0, size);
    			// drain blocks until all queued audio has played, so play returns only after the
    			// sound ends.
    			source.drain();
    			source.flush();
    			source.stop();
    			source.close();
    			is.close();
    			ais.close();
    		} catch (Exception e) {
    			// Any exception, such as a missing resource, an unsupported format or an
    			// unavailable line, is printed and not rethrown.
    			e.printStackTrace();
    		}
    	}
    }

	/* (non-Javadoc)
	 * @see javaport.sound.sampled.LineListener#update(javaport.sound.sampled.LineEvent)
	 */
	public void update(LineEvent event) {
		System.out.println("Evnt : "+event.getType());
		if (event.getType() == LineEvent.Type.STOP) {
		    synchronized (this) {
		        this.notify();
		    }
		}
	}  
	
    public static void main(String[] args) {
    }    
    
    /**
	 * @return
	 */
	public String getSoundFile() {
		return soundFile;
	}

	/**
	 * @param string
	 */
	public void setSoundFile(String string) {
		soundFile = string;
	}

}

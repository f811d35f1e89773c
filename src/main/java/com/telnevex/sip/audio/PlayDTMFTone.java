/*
 * Plays DTMF key tones from .au resources on the class path, one new thread per request.
 * playNumber and playTone turn keys into resource paths, queue that list in pending and start a
 * thread. Each run polls one list, opens a single line with the first found clip's format, and
 * plays the clips in order.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;

import java.net.URL;
import java.util.LinkedList;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.SourceDataLine;

public class PlayDTMFTone implements Runnable{

	protected LinkedList<String> soundFiles = new LinkedList<String>();
	
	// One list per started thread; each thread takes its own list.
	private final LinkedList<LinkedList<String>> pending = new LinkedList<LinkedList<String>>();
	
	public PlayDTMFTone() {
	}
	
	public void playNumber(String oriNumber) {
		// Non-digits are stripped, so "+491234" becomes "491234", which maps to codes 4, 9, 1, 2,
		// 3 and 4.
		String number = oriNumber.replaceAll("[^0-9]*","");
		soundFiles = new LinkedList<String>();
		for(int i=0;i<number.length();i++) {
			int code =  number.charAt(i);
			// Subtracting 48, the code of '0', turns a digit character into its value.
			code -= 48;
			String key = getRessourceForTone(code);
			soundFiles.add(key);
		}
		// The list is queued before the thread starts, so every started thread finds a list to
		// poll.
		synchronized(pending) { pending.add(soundFiles); }
		Thread play = new Thread(this);
		play.start();
	}
	
	
	
	
	public void playTone(int code) {
		soundFiles = new LinkedList<String>();
		String key = getRessourceForTone(code);
		soundFiles.add(key);
		synchronized(pending) { pending.add(soundFiles); }
		Thread play = new Thread(this);
		play.start();

	}
	
	
	protected String getRessourceForTone(String code) {
		return getRessourceForTone(Integer.parseInt(code));
	}
	
	/**
	 * Codes up to 9 name a digit file, 10 selects star and 11 selects hash. Any other code returns
	 * the bare prefix, which does not load as a resource.
	 */
	protected String getRessourceForTone(int code) {
		String key = "com/telnevex/sip/audio/dtmftones/Dtmf-";
		if(code<=9) key = "com/telnevex/sip/audio/dtmftones/Dtmf-"+code+".au";
		if(code==10) key += "star.au";
		if(code==11) key += "hash.au";
		return key;
	}

	//com/telnevex/sip/audio/dtmftones/Dtmf-?.au
	public static void main(String[] args) {
		PlayDTMFTone pp = new PlayDTMFTone();
		pp.playNumber("+491234");
	}

	@Override
	public void run() {

		SourceDataLine line = null;
		try {
			LinkedList<String> files;
			synchronized(pending) { files = pending.poll(); }
			for(String key : files) {
				URL url = this.getClass().getClassLoader().getResource(key);
				if(url!=null) {
					AudioInputStream stream = AudioSystem.getAudioInputStream(url);
					AudioFormat format = stream.getFormat();
					// The whole clip is read at once: frame size times frame count, for example 2
					// × 1600 = 3200 bytes.
					int size = (int) (format.getFrameSize()* stream.getFrameLength());
					byte stbuffer[] = new byte[size];
					stream.read(stbuffer,0,size); 
					stream.close();
					if(line==null) {
						line = AudioSystem.getSourceDataLine(format);
						line.open(format, 10000);
						line.start();
					}
					line.write(stbuffer,0,size);
					// drain after each clip means the tones play one after another rather than
					// overlapping.
					line.drain();
				}
				else {
					SipLogger.debug("PlayDTMFTone: SoundFile not found : "+key);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(line!=null) {
				line.flush();
				line.stop();
				line.close();
			}
		}
		System.out.println("Exit Thread!");
	}
}

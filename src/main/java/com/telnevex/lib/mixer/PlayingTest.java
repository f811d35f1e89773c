/*
 * Plays a short sound once on a background thread. It reads audio from a fixed URL, converts it to
 * AudioUtil's 8 kHz PCM format and buffers into memory whatever is read within five seconds. It
 * then writes that buffer to a SourceDataLine, either on the default device or on the line mixer
 * that matches the given speaker port mixer. A static flag shared by all instances lets only one
 * playback run at a time, and a thread that finds the flag already set does nothing.
 */
package com.telnevex.lib.mixer;

import com.telnevex.sip.audio.AudioUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.SourceDataLine;
import javaport.sound.sampled.UnsupportedAudioFileException;

import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;

public class PlayingTest extends Thread {
    private AudioControl audioControl;
    private Mixer speakerMixer;
    /**
     * Set by claimRunning and cleared on each early return in run and at the end of playback.
     */
    private static volatile boolean isRunning = false;
    
    public PlayingTest(AudioControl audioControl, Mixer speakerMixer) {
        this.audioControl = audioControl;
        this.speakerMixer = speakerMixer;
    }
    
    /**
     * The test and the set happen under the class lock, so two threads started together cannot
     * both see false and both play.
     */
    private static synchronized boolean claimRunning() {
        if (isRunning) {
            return false;
        }
        isRunning = true;
        return true;
    }
    
    public void run() {
        /* Open an audio input stream. */
        if (claimRunning()) {
            
            AudioInputStream audioInputStream = null;
            try {
                audioInputStream = AudioSystem.getAudioInputStream(
                        new URL("http://media.example/audio/ringtone.au"));
      } catch (UnsupportedAudioFileException uafe) {
                    uafe.printStackTrace();
      } catch (IOException ioe) {
                    ioe.printStackTrace();
      }
            // A fetch error leaves the stream null. The flag has to be cleared here, or no later
            // playback could ever start.
            if (audioInputStream == null) {
                isRunning = false;
                return;
            }
            
                // conversion
            AudioFormat pcm = AudioUtil.getPCMFormat8000();
            final int BUFFERSIZE = AudioUtil.getPCMBufferSize(pcm);
            
            
            ByteArrayOutputStream temp = new ByteArrayOutputStream(10000);
            // The five-second limit bounds the time spent reading, not the length of the audio, so
            // a slow source produces a shorter clip.
            long stopTime = System.currentTimeMillis() + 5000L;
            final byte[] buffer = new byte[BUFFERSIZE];
                        
            // now, sample rate conversion is needed
            AudioInputStream converter = new SampleRateConversionProvider().getAudioInputStream(pcm, audioInputStream);
                       
            int packets = 0;
            
            // Reading stops at end of stream (-1), on the first read error, or when the deadline
            // passes.
            while (System.currentTimeMillis() < stopTime) {
                try {
                    int len = converter.read(buffer, 0, BUFFERSIZE);
                    if (len == - 1) {
                        break;
                    }
                    temp.write(buffer, 0, len);
                    packets++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
            try {
                converter.close();
                audioInputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
    
            SourceDataLine sline = null;
            final int BUFFERSIZE2 = AudioUtil.getPCMBufferSize(pcm);
            
            try
            {
                AudioFormat format = pcm;
                // With no speaker mixer the system default line is used. Otherwise the port mixer
                // has to map to a source-data-line mixer, and playback is skipped if none matches.
                if (speakerMixer == null) {
                    sline = AudioSystem.getSourceDataLine(format);
                } else {
                    Mixer linemixer = audioControl.getLineMixerbyPortMixer(speakerMixer, audioControl.getSourceDLMixers());
                    if (linemixer != null)
                        sline = AudioSystem.getSourceDataLine(format, linemixer.getMixerInfo());
                    else {
                        isRunning = false;
                        return;
                    }
                }
                // The line's internal buffer is four read buffers long, which gives the line room
                // to absorb the writes below.
                sline.open(format, BUFFERSIZE2 * 4);
            }
            catch (LineUnavailableException lue) {
              lue.printStackTrace();
              isRunning = false;
              return;
            }
            catch (SecurityException se) {
              se.printStackTrace();
              isRunning = false;
              return;
            }
            catch (Exception e)   {
              e.printStackTrace();
              isRunning = false;
              return;
            } 
            ByteArrayInputStream input = new ByteArrayInputStream(temp.toByteArray());
                           
            final byte[] buffer2 = new byte[BUFFERSIZE2];
            
            sline.start();
            // Write the buffered audio to the SourceDataLine
            for (int i = 0; i < 1 ; i++) {
                while (input.available() > 0) {   
                    try
                    {
                        int len = input.read(buffer2);
                        if (len >= 0) {
                            int outLen = len;
                            // write may accept fewer bytes than asked, so the loop advances offset
                            // until the whole chunk is out; for example, 320 bytes might go as 200
                            // and then 120.
                            for (int offset = 0; outLen > 0;) {
                                int written = sline.write(buffer2, offset, outLen);
                                offset += written;
                                outLen -= written;
                            }
                        }
                    }
                    catch (Exception e)  {
                         e.printStackTrace();
                    }
                }
            }
    
            // drain blocks until the queued audio has played, so close does not cut off the end of
            // the clip.
            sline.drain();
            sline.close();
            
            isRunning = false;
        }
    }
}

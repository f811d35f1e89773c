/*
 * Plays incoming RTP audio on a speaker line, choosing a path by the session's payload type. Type
 * 98 goes to playILBC and 97 goes to playSpeex. Types 0, 3 and 8 are wrapped as μ-law, GSM or
 * A-law streams and converted to PCM in run itself. Each path opens a SourceDataLine on the
 * configured speaker mixer or, failing that, on the default. It then loops, reading from the
 * shared rtpStream and writing to the line until active is cleared or the stream ends, and its
 * finally block drains and closes the line. stopProcessing clears active and closes the conversion
 * streams.
 */
package com.telnevex.sip.audio;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;

import java.io.IOException;
import java.io.StreamCorruptedException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.SourceDataLine;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder;

import org.tritonus.sampled.convert.gsm.GSMFormatConversionProvider;
import org.xiph.speex.NbEncoder;
import org.xiph.speex.SbEncoder;
import org.xiph.speex.SpeexDecoder;

public class PlayAudio extends Play   {

	protected SourceDataLine sourceLine = null;
	
	/**
	 * Cleared by stopProcessing. It is volatile so that the loop in run, playSpeex or playILBC
	 * sees a change made from a different thread.
	 */
	protected volatile boolean active = true;
	
	/**
	 * Wraps rtpStream in the encoded format. It is kept as a field, like targetInputStream, so
	 * stopProcessing and run's finally block can close it.
	 */
	protected AudioInputStream playbackInputStream = null;
	/**
	 * The PCM conversion of playbackInputStream that run reads from. It stays null on the Speex
	 * and iLBC paths.
	 */
	protected AudioInputStream targetInputStream = null;
	
	/**
	 * Multiplier on one PCM chunk when opening the line: a chunk of N bytes gives a line buffer of
	 * 8N bytes.
	 */
	protected int bufferFactor = 8;
	
	/**
	 * Passed to AudioUtil.checkSilence when deciding whether to drop a chunk while the line is
	 * backed up.
	 */
	protected int silenceRange = 20;
	
    /**
     * Source of the encoded payload bytes for all three playback paths. It stays null if the
     * constructor's RTPStream creation fails.
     */
    protected RTPStream rtpStream;
       
	public PlayAudio(RTPSession socketRTP) {
    	super();
        	// This is a JVM-wide system property, so it holds for every component that reads it,
        	// not only this player.
        	System.setProperty("TraceAudioConverter","true");
        	setRtpSession(socketRTP);
        	try {
        		rtpStream = new RTPStream(socketRTP);
        	}
        	catch (IOException e) {
        		// The object is still built with rtpStream left null. Only the error is logged.
        		SipLogger.error("PlayAudio", e);
        	}
        }
       
      
        @Override
        public void run() {
            SipLogger.debug("PlayAudio()");
            // get codec information
            int codecId = rtpSession.getPayloadType();
           
            // iLBC and Speex are handled before the shared set-up below because those methods open
            // their own line and decode packets themselves.
            if(codecId == 98) {
            	playILBC();
            	return;
            }
            if(codecId == 97) {
            	playSpeex();
            	return;
            }
            // determine source/target audioformat
            AudioFormat pcmFormat = null, codecFormat = null;
           
            // Stays 0 for GSM. It is the byte written over every read byte while silence is set.
            int silenceChar = 0;
            sourceLine = null;
            try {
                if (codecId ==0 ) {
                   pcmFormat = AudioUtil.getULAWFormat();
                   silenceChar = 0xFF;
                }
                if (codecId ==3 ) {
                   pcmFormat = AudioUtil.getGSM610Format();
                }
                if (codecId ==8 ) {
                   pcmFormat = AudioUtil.getALAWFormat();
                   silenceChar = 0xD5;
                }
               
                // Any other payload type ends here. The finally block then finds sourceLine null
                // and does nothing.
                if(pcmFormat == null) {
                    SipLogger.debug("Play: Payload Type not supported : " + codecId );
                    return;}
               
                // lets decide which sound format we want to play
                codecFormat = AudioUtil.getPCMFormat8000();
                // The size of one PCM chunk in the target format. The line is opened with
                // bufferFactor times this size.
                int bufferSize = AudioUtil.getPCMBufferSize(codecFormat);
                SipLogger.debug("Play: TargetFormat : " + codecFormat);
               
                try {
                    // A configured speaker mixer is tried first. If getting a line from it throws,
                    // sourceLine is reset to null so the default mixer below is used instead.
                    if(this.getAudioProperties()!= null && this.getAudioProperties ().getSpeakerMixer()!=null) {
                        try {
                            sourceLine =  AudioControl.getSourceDataLine(this.getAudioProperties ().getSpeakerMixer(), codecFormat);
                        }
                        catch (Exception e) {
                            sourceLine = null;
                            SipLogger.error("getSourceDataLine", e);
                        }
                    }
                    if (sourceLine == null) {
                        SipLogger.debug("Play: Using Default Mixer!");
                        sourceLine = AudioSystem.getSourceDataLine(codecFormat);
                    }
                    // open fixes both the format and the buffer size before the line is started.
                    sourceLine.open(codecFormat, bufferSize * bufferFactor);
                    SipLogger.debug("Play: Using Format " + sourceLine.getFormat() + " / Buffer : " + sourceLine.getBufferSize());
                    SipLogger.debug("Play: Using Mixer " + sourceLine.getClass().getSimpleName());
                   
                   
                }
                catch (LineUnavailableException e) {
                    // Returning here leaves sourceLine non-null, so the finally block still runs
                    // drain, stop, flush and close on it.
                    SipLogger.debug("Play: Unable to open the line: " + e);
                    return;
                }
 
                setMinVolume(sourceLine);
               
                targetInputStream = null;
                if(codecId == 0) {
                    // The -1 length leaves the stream unbounded, so reads go on until rtpStream
                    // reports end of data.
                    playbackInputStream = new AudioInputStream(rtpStream, pcmFormat,
                                                               -1L);
                    targetInputStream = AudioSystem.getAudioInputStream(codecFormat,
                        playbackInputStream);
                }
                if(codecId == 3) {
                    // GSM is converted by this provider directly rather than through AudioSystem's
                    // lookup, which is used for types 0 and 8.
                    GSMFormatConversionProvider gsmformatPro = new GSMFormatConversionProvider();
                    playbackInputStream = new AudioInputStream(rtpStream, pcmFormat,
                                                               -1L);
                    targetInputStream =gsmformatPro.getAudioInputStream(codecFormat,
                                                                        playbackInputStream);
                }
                if(codecId ==8) {
                    playbackInputStream = new AudioInputStream(rtpStream, pcmFormat,
                         -1L);
                    targetInputStream = AudioSystem.getAudioInputStream(codecFormat,
                         playbackInputStream);
                                         }
               
                // Null here means none of the three branches produced a converted stream.
                if(targetInputStream == null) {
                    SipLogger.debug("Play: Unable to convert stream of format " + pcmFormat + " to format " + codecFormat);
                    return;
                }
               
                // The chunk size comes from the encoded format. Each loop pass asks the PCM stream
                // for at most this many bytes.
                int readLength = AudioUtil.getPCMBufferSize(pcmFormat);
                byte[] readBuffer = new byte[readLength];
                SipLogger.debug("Play: Starting Source Data Line : " + readBuffer.length + " / " + readLength);
               
                // The line is started only after both streams exist, so no early return leaves a
                // started line behind.
                sourceLine.start();
   
                // Counts consecutive failed passes. It is reset only after a chunk has been fully
                // written.
                int errorCount = 0;
                while (active) {
                	
                    try {
                    	int readed = 0;
                    		// This read may block until RTP data arrives or a stream is closed.
                    		readed = targetInputStream.read(readBuffer, 0, readLength);
                        if(readed == -1) {
                            SipLogger.debug("Play: Audio Data Read : EOF");
                            // End of stream ends playback. The finally block still drains what was
                            // already queued.
                            return;
                            
                        }
                        boolean writeData = true;
                        if(silence) { // If we want to play silence, just fill the buffer with
                            	//   empty characters
                            	for(int i=0; i<readed; i++) readBuffer[i] = (byte)silenceChar;
                        	}
                            else {    // Skip the data if the line is backed up and the data is silence
                           	 // Example: 320 bytes are read, only 100 bytes are free on the line
                           	 // and checkSilence reports silence, so the chunk is dropped and the
                           	 // line's backlog does not grow.
                           	 if(readed > sourceLine.available())
                                	if(AudioUtil.checkSilence(readBuffer,silenceRange)) writeData = false;
                        	}
                       
                       
                        if( writeData ) {
                            int offset = 0;
                            int bytesToWrite = readed;
                            try {
                                // write may accept fewer bytes than offered, so the loop advances
                                // offset until the whole chunk has been written.
                                while (bytesToWrite > 0) {
                                    int nBytesWritten = sourceLine.write(readBuffer,
                                            offset, bytesToWrite);
                                    offset += nBytesWritten;
                                    bytesToWrite -= nBytesWritten;
                                }
                            }
                            catch (Exception e) {
                                // a failed write is counted by the outer handler
                                throw e;
                            }
                            // a completed write resets the error count
                            errorCount = 0;
                    }
                   
                    }
                    catch (Exception e) {
                        // Logs only on counts 0, 10, 20 and so on, which keeps a run of repeated
                        // failures from flooding the log.
                        if(errorCount % 10 == 0) {
                            SipLogger.debug("Play: Audio Error : " + e.getMessage());
                            SipLogger.error("run", e);
                        }
                        // After 1001 failed passes without a completed write in between, playback
                        // gives up.
                        if(++errorCount> 1000) return;
                    }
                }
            }
            catch (Exception e) {
                SipLogger.error("run", e);
            }
            finally {
            	// Clean-up runs whenever a line was obtained, including after the early returns
            	// that follow line set-up.
            	if(sourceLine!=null) {
            		SipLogger.debug("Play: Closing Source Data Line...");
            		// drain comes before stop so that audio already queued plays out. Stream close
            		// errors are ignored because stopProcessing may already have closed the
            		// streams.
            		sourceLine.drain();
            		sourceLine.stop();
            		sourceLine.flush();
            		sourceLine.close();
            		sourceLine=null;
            		try {playbackInputStream.close();} catch(Exception e) {}
            		playbackInputStream=null;
            		try {targetInputStream.close();} catch(Exception e) {}
            		targetInputStream = null;
            		SipLogger.debug("Play: ...done!");
            	}
            }
        }

		@Override
		public void stopProcessing() {
			SipLogger.debug("Play: StopProcessing()");
			// active is cleared before the streams are closed. A read that fails because of the
			// close is then caught, and the loop ends at its next check instead of retrying.
			active = false;
			if(targetInputStream!=null) {
				try {
					SipLogger.debug("Play: stopping targetInputStream...");
					targetInputStream.close();
					SipLogger.debug("Play: ...done!");
				}
				catch (IOException e) {
				}
			}
			if(playbackInputStream!=null) {
				try {
					SipLogger.debug("Play: stopping playbackInputStream...");
					playbackInputStream.close();
					SipLogger.debug("Play: ...done!");
				}
				catch (Exception e) {
				}
			}
		}
	
	/**
	 * Decodes Speex packets read straight from rtpStream and writes the PCM to a line opened the
	 * same way as in run. It has no conversion streams and no error counter: a read error or end
	 * of stream ends the loop, while a corrupt packet is only logged.
	 */
	protected void playSpeex() {
		try {
			SipLogger.debug("Play: Using Speex Audio Codec!");
			sourceLine = null;
			AudioFormat pcmFormat = AudioUtil.getPCMFormat8000();
			int pcmBufferSize = AudioUtil.getPCMBufferSize(pcmFormat);
			try {
			    if(this.getAudioProperties()!= null && this.getAudioProperties ( ).getSpeakerMixer()!=null) {
			        try {
			            sourceLine =  AudioControl.getSourceDataLine(this.getAudioProperties ().getSpeakerMixer(), pcmFormat);
			        }
			        catch (Exception e) {
			            sourceLine = null;
			            SipLogger.error("getSourceDataLine", e);
			        }
			    }
			    if (sourceLine == null) {
			        SipLogger.debug("Play: Using Default Mixer!");
			        sourceLine = AudioSystem.getSourceDataLine(pcmFormat);
			    }
			    SipLogger.debug("Play: SourceDataLine : " + sourceLine.getLineInfo());
			    sourceLine.open(pcmFormat, pcmBufferSize * bufferFactor);
			}
			catch (LineUnavailableException e) {
				SipLogger.error("playSpeex", e);
				return;
			}
			catch (SecurityException e) {
				SipLogger.error("playSpeex", e);
				return;
			}
			
			setMinVolume(sourceLine);

			//---- Speex stuff---
			// mode 0: narrowband, 1: wideband, 2: ultra-wideband
			int mode;
			
			// The mode follows the sample rate: below 12000 gives 0, below 24000 gives 1, and
			// anything higher gives 2.
			if(pcmFormat.getSampleRate() <12000) mode = 0;
			else if(pcmFormat.getSampleRate() <24000) mode = 1;
			else mode = 2;
			// prepare write buffer

			byte[] speexData = new byte[500];
			SpeexDecoder decoder = new SpeexDecoder();
			
			SipLogger.debug("Play: Using mode: " + mode + ", sampleRate: " + pcmFormat.getSampleRate() + ", channels: " + pcmFormat.getChannels() + ", quality: 8");
			decoder.init(mode, (int)pcmFormat.getSampleRate(),pcmFormat.getChannels(), true);
			
			int bodybytes = 0;
			int stereoBytes = 2;
			
			
			// bodybytes sums the frame bit sizes at quality index 8 for each band the mode uses.
			// stereoBytes is the extra byte count added when there is more than one channel.
			switch (mode) {
			case 0:
				bodybytes = NbEncoder.NB_FRAME_SIZE[NbEncoder.NB_QUALITY_MAP[8]];
				stereoBytes = pcmFormat.getChannels()>1?1:0;
				break;
			case 1:
				bodybytes = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[8]] + SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[8]];
				if(pcmFormat.getChannels()<=1) stereoBytes = 0;
				break;
			case 2:
				bodybytes = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[8]] + SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[8]] + SbEncoder.SB_FRAME_SIZE[SbEncoder.UWB_QUALITY_MAP[8]];
				stereoBytes = pcmFormat.getChannels()>1?3:0;
				break;
			default:
				stereoBytes = 0;
				break;
			}
			
			 // header and body bits, then bits to bytes
			bodybytes = 7 + bodybytes;
			bodybytes = bodybytes >> 3;

			if(pcmFormat.getChannels()>1) {
				bodybytes += stereoBytes;
			}
			

			
			SipLogger.debug("Bodybytes : " + bodybytes + " / " + mode);
			
			// ----- Speex stuff
			
			sourceLine.start();
			
			int bufferSize =  AudioUtil.getPCMBufferSize(pcmFormat);
			byte buffer[] = new byte[bufferSize];
			
			while(active) {
			    
			    int readed = 0;
			    try {
			    	// Each read takes up to 500 bytes of one RTP payload into speexData.
			    	readed = rtpStream.read(speexData, 0, speexData.length);
			        if(readed == -1) break;
			    } catch (IOException e) {
			    	SipLogger.error("playSpeex", e);
			    	break;
			    }
			    try {
			    	// After a corrupt packet the decoder is still asked for output below, so
			    	// whatever it yields is written.
			    	decoder.processData(speexData, 0, readed);
			    } catch (StreamCorruptedException e) {
			       SipLogger.error("playSpeex", e);
			    }
			    
			    // readed2 is the number of decoded PCM bytes placed at the start of buffer.
			    int readed2 = decoder.getProcessedData(buffer, 0);
			    boolean writeData = true;
			      if(silence) { // If we want to play silence, just fill the buffer with
			            	//   empty characters
					  	for(int ii=0; ii<readed2; ii++) buffer[ii] =  0;
			        	}
			        	else {    // Skip the data if the line is backed up and the data is silence
			        		// This is the same backlog rule as in run: a silent chunk is dropped
			        		// only when it would not fit in the line's free space.
			        		if( readed2 > sourceLine.available()) {
			        			if ( AudioUtil.checkSilence(buffer,silenceRange)) writeData = false;
			        		}
			        		
			        	}
			    if( writeData ){

			        		int offset = 0;
			                
			                int nBytesWritten = 0;
			                int bytesToWrite = readed2;
			                while (bytesToWrite > 0) {
			                	nBytesWritten=0;
			                    nBytesWritten = sourceLine.write(buffer,
			                                       offset, bytesToWrite);
			                    offset += nBytesWritten;
			                    bytesToWrite -= nBytesWritten;
			                }
			    }
			}
		}
		catch (Exception e) {
			SipLogger.error("playSpeex", e);
		}
		finally {
			if(sourceLine!=null) {
				SipLogger.debug("Play: Closing Source Data Line...");
				sourceLine.drain();
				sourceLine.stop();
				sourceLine.flush();
				sourceLine.close();
				sourceLine=null;
				// Only the fields are cleared. This path never creates the conversion streams, so
				// there is nothing here to close.
				playbackInputStream = null;
				targetInputStream = null;
				SipLogger.debug("Play: ...done!");
			}
		}
        
	}
	
	/**
	 * Decodes iLBC packets from rtpStream and writes the PCM to a line opened as in run. A read
	 * error or end of stream ends the loop, while a decode exception skips only that packet.
	 */
	protected void playILBC() {
		try {
			SipLogger.debug("Play: Using iLBC Audio Codec!");
			sourceLine = null;
			AudioFormat pcmFormat = AudioUtil.getPCMFormat8000();
			int pcmBufferSize= AudioUtil.getPCMBufferSize(pcmFormat);
			try {
			    if(this.getAudioProperties()!= null && this.getAudioProperties ( ).getSpeakerMixer()!=null) {
			        try {
			            sourceLine =  AudioControl.getSourceDataLine(this.getAudioProperties ().getSpeakerMixer(), pcmFormat);
			        }
			        catch (Exception e) {
			            sourceLine = null;
			            SipLogger.error("getSourceDataLine", e);
			        }
			    }
			    if (sourceLine == null) {
			        SipLogger.debug("Play: Using Default Mixer!");
			        sourceLine = AudioSystem.getSourceDataLine(pcmFormat);
			    }
			    SipLogger.debug("Play: SourceDataLine : " + sourceLine.getLineInfo());
			    sourceLine.open(pcmFormat, pcmBufferSize * bufferFactor);

			}
			catch (LineUnavailableException e) {
			    SipLogger.error("playILBC", e);
				return;
			}
			catch (SecurityException e) {
			    SipLogger.error("playILBC", e);
				return;
			}
			
			setMinVolume(sourceLine);

			ILBCDecoder decoder = new ILBCDecoder();
			
			// ----- iLBC stuff
			
			sourceLine.start();
			byte[] data = new byte[AudioUtil.getPCMBufferSize(pcmFormat)];
			// The buffer is sized to the decoder's largest packet, so one read can hold a whole
			// packet.
			byte[] buffer = new byte[decoder.getMAXPacketSize()];
			
			    int read;
			    while (active) {
			        try {
			        	// read holds the packet length here, and after decoding it holds the PCM
			        	// byte count.
			        	read = rtpStream.read(buffer, 0, buffer.length);
			            if(read == -1) break;
			        } catch (IOException e) {
			        	SipLogger.error("playILBC", e);
			        	break;
			        }

			        try {
	                    // On an exception the packet is skipped and nothing is written for it.
	                    read = decoder.process(buffer, read, data, data.length);
			        } catch (Exception e) {
			           SipLogger.error("playILBC", e);
			           continue;
			        }

			        boolean writeData = true;
			        if(silence) { // If we want to play silence, just fill the buffer with
			            	//   empty characters
			            	for(int ii=0; ii<read; ii++) data[ii] =  0;
			        	}
			        	else {    // Skip the data if the line is backed up and the data is silence
			        		// This is the same backlog rule as in run: silent PCM is dropped only
			        		// when the line cannot take it all.
			        		if( read > sourceLine.available())
			                    	if(AudioUtil.checkSilence(data,silenceRange)) writeData = false;
			        	}
			        if( writeData ) {
				           
			        	int offset = 0;

			            int nBytesWritten = 0;
		                int bytesToWrite = read;
		                while (bytesToWrite > 0) {
		                    nBytesWritten = sourceLine.write(data,
		                                       offset, bytesToWrite);
		                    offset += nBytesWritten;
		                    bytesToWrite -= nBytesWritten;
		                }    
			        }
			        
			}
		}
		catch (Exception e) {
		    SipLogger.error("playILBC", e);
		}
		finally {
			if(sourceLine!=null) {
				SipLogger.debug("Play: Closing Source Data Line...");
				sourceLine.drain();
				sourceLine.stop();
				sourceLine.flush();
				sourceLine.close();
				sourceLine=null;
				playbackInputStream = null;
				targetInputStream = null;
				SipLogger.debug("Play: ...done!");
			}
		}
        
	}

}

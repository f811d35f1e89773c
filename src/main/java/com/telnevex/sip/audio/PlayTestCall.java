/*
 * Records a test call from an RTP session. run picks a decoder by payload type: 97 is Speex, 98 is
 * iLBC, and any other type stops the session. The loop then reads packets from rtpStream, decodes
 * them to PCM and writes the audio that arrives inside a fixed time window to a temporary file.
 * After the window closes, the file goes to captureTestCall. setCaptureTestCall must come before
 * run, since the first packet calls startMessage. stopProcessing ends the loop from another
 * thread, and a file never handed off is deleted.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder;

import org.xiph.speex.NbEncoder;
import org.xiph.speex.SbEncoder;
import org.xiph.speex.SpeexDecoder;

/**
 * Play sound calls when a TestCall is received ...
 */
public class PlayTestCall extends Play {

	/**
	 * Volatile so that a call to stopProcessing from another thread is seen by the read loop on
	 * its next pass.
	 */
	protected volatile boolean 			active = true;
	protected AudioInputStream		voicePlayback = null;
	protected CaptureTestCall		captureTestCall = null;
	
	/**
	 * Created in the constructor. If that fails it stays null, and the first read throws, which
	 * the catch in playSpeex or playiLBC logs.
	 */
	protected RTPStream				rtpStream;
	
	public PlayTestCall(RTPSession rtpSession) {
		System.setProperty("TraceAudioConverter", "true");
		setRtpSession(rtpSession);
		try {
			rtpStream = new RTPStream(rtpSession);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starting the audio player thread ... 
	 */
	public void run() {
		SipLogger.debug("PlayAudio()");

		int payloadType = rtpSession.getPayloadType();
		
		/* We only play speex (payload type 97) and iLBC (payload type 98).
		 * The audio format used is the one specified in AudioUtil (PCM 8000).
		 */
		if (payloadType == 97) {
			playSpeex();
		} else if (payloadType == 98) {
			playiLBC();
		} else {
			SipLogger.debug("For speex/iLBC codec only!");
			rtpSession.stopSession();
		}		
		
	}

	/**
	 * Stop playing
	 *
	 */
	public void stopProcessing() {
		SipLogger.debug("Play: StopProcessing()");
		this.active = false;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// protected methods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Used when Speex was detected!
	 */
	protected void playSpeex() {
    	byte[]					b;
    	byte[]					packetData;
    	org.xiph.speex.SpeexDecoder	speexDecoder;
    	int 					dataLength = 0;
    	File					file = null;
    	FileOutputStream		fs = null;
    	
		try {

			SipLogger.debug("Play: Using Speex Audio Codec!");
			// Get audio format
			AudioFormat audioFormat = AudioUtil.getPCMFormat8000();
			AudioUtil.getPCMBufferSize(audioFormat);

			int sampleRate = (int)audioFormat.getSampleRate();
			int channels = audioFormat.getChannels();
			// Use the sample rate to choose the decoding mode
			int mode;
			// The sample rate picks the Speex band. For example, 8000 Hz is below 12000, so it
			// gives mode 0 (narrowband), and 16000 Hz gives mode 1.
			if (sampleRate < 12000) {
				// 0: NB: less than 12kHz
				mode = 0;
			} else if (sampleRate < 24000) {
				// 1: WB default: less than 24kHz
	    		mode = 1;
	    	} else {
	    		// 2: UWB
	    		mode = 2;
	    	}
			
	    	int bodyBits = 0;		
	    	// the number of extra bytes in stereo sends
	    	int extraStereoBytes = 0;

	    	// Buffer for the speex packets
			packetData = new byte[65536];
			
			// Get decoder
			speexDecoder = new SpeexDecoder();
			speexDecoder.init(mode, sampleRate, channels, true);

			// Index into the encoder quality maps. Changing it changes bodyBits and so the number
			// of bytes each read requests.
			int encoderVersion = 8;
			
			switch (mode) {
				// Narrowband
				case 0:
					bodyBits = NbEncoder.NB_FRAME_SIZE[NbEncoder.NB_QUALITY_MAP[encoderVersion]];
					if (channels > 1) {
						extraStereoBytes = 1;
					}
					break;
				// Wideband												
				case 1:
					bodyBits = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[encoderVersion]]
							+ SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[encoderVersion]];
					if (channels > 1) {
						extraStereoBytes = 2;
					}
					break;
				// UltraWideband				
				case 2:
					bodyBits = SbEncoder.NB_FRAME_SIZE[SbEncoder.NB_QUALITY_MAP[encoderVersion]]
							+ SbEncoder.SB_FRAME_SIZE[SbEncoder.WB_QUALITY_MAP[encoderVersion]]
							+ SbEncoder.SB_FRAME_SIZE[SbEncoder.UWB_QUALITY_MAP[encoderVersion]];
					if (channels > 1) {
						extraStereoBytes = 3;
					}
					break;
			}
			// Get bytes from bits
			int bodyBytes = (bodyBits + 7) >> 3;
			// Bits are rounded up to whole bytes, e.g. 20 bits gives (20+7)>>3 = 3. For stereo,
			// the extra bytes chosen in the switch are added.
			if (channels > 1) {
				bodyBytes += extraStereoBytes;
				SipLogger.debug("Bodybytes : "+bodyBytes+" / "+mode);
			}
	    	
			b = new byte[50000];
			
			// Receives the raw decoded PCM. The finally block deletes it unless it has been handed
			// to captureTestCall.
			file = File.createTempFile("aanswer", "wav", new File("/tmp"));
			fs = new FileOutputStream(file);
			
			// The window is counted from this moment, not from the first packet: only audio
			// decoded after start and before stop is written.
			long start = System.currentTimeMillis()+15594;
			long stop  = System.currentTimeMillis()+25662;
			
			boolean first = true;
			
			// Get recorded data ...
			SipLogger.debug("Play: Starting player!");
			
			// totalBytes is a done flag (0 until the file is handed off, then 1), alreadyRecorded
			// makes the start message log only once, and playStartedBytes counts the PCM bytes
			// written.
			int totalBytes = 0;
			int playStartedBytes = 0;
			int alreadyRecorded = 0;
			int nr;
			
			while (this.active) {
				try {
					// Asks for at most bodyBytes, one encoded frame. A return of -1 or an
					// IOException ends the loop.
					nr = rtpStream.read(packetData, 0, bodyBytes);
				} catch (IOException e1) {
					e1.printStackTrace();
					break;
				}
				if (nr == -1) {
					break;
				}

				if (first) { // Start session right now!
					captureTestCall.startMessage();
					first = false;
				}
				

				try {
					// A corrupted packet is only printed. The loop still fetches the decoder's
					// output and goes on.
					speexDecoder.processData(packetData, 0, nr);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				}
				
				dataLength = speexDecoder.getProcessedData(b, 0);
	
								
				/* Write to file!
				 * 
				 */
				if ((System.currentTimeMillis() > start) && (System.currentTimeMillis() < stop)) {
					// Write file!
					if (alreadyRecorded == 0) {
						SipLogger.debug("Play: Starting Audio recording!");
						alreadyRecorded = 1;					
					}
				
					fs.write(b, 0, dataLength);
					playStartedBytes += dataLength;
				}
				// This runs at most once. Once stop has passed, the stream is closed and the file
				// passed on, and nulling file keeps the finally block from deleting it. If the
				// loop ends before stop, the file is deleted.
				if ((System.currentTimeMillis() > stop) && (totalBytes == 0)) {
					SipLogger.debug("Play: Creating voice playback : "+playStartedBytes);
					// Save file
					fs.flush();
					fs.close();
					captureTestCall.setPlaybackFile(file, audioFormat);
					file = null;
					totalBytes = 1;
				}
			}
			
		} catch (Exception e) {
		    SipLogger.error("Play: ", e);
		} finally {
		    deleteUnsaved(file, fs);
		    SipLogger.debug("Play: Closing Source Data Line...");
		    SipLogger.debug("Play: ...done!");
		}		
	}

	/**
	 * Used when iLBC was detected!
	 */
	protected void playiLBC() {
		byte[] 			packetData;
		byte[]			b;
		ILBCDecoder   	iLBCDecoder;
		File			file = null;
		FileOutputStream	fs = null;
    	
		try {

			SipLogger.debug("Play: Using iLBC Audio Codec!");
			// Get audio format
			AudioFormat audioFormat = AudioUtil.getPCMFormat8000();
			AudioUtil.getPCMBufferSize(audioFormat);

	    	// Get decoder			
	    	iLBCDecoder = new ILBCDecoder();
				
	    	// Each read asks for the decoder's largest packet size, so it always fits this buffer.
	    	packetData = new byte[iLBCDecoder.getMAXPacketSize()];

			b = new byte[5000];
			
			file = File.createTempFile("aanswer", "wav", new File("/tmp"));
			fs = new FileOutputStream(file);

			long start = System.currentTimeMillis()+15594;
			long stop  = System.currentTimeMillis()+25662;
			
			boolean first = true;
			
			// Get recorded data ...
			SipLogger.debug("Play: Starting player!");
			
			int totalBytes = 0;
			int playStartedBytes = 0;
			int alreadyRecorded = 0;
			int nr;
			
			while (active) {
				try {
					nr = rtpStream.read(packetData, 0, iLBCDecoder.getMAXPacketSize());
				} catch (IOException e1) {
					e1.printStackTrace();
					break;
				}
				if (nr == -1) {
					break;
				}

				if (first) { // Start session right now!
					captureTestCall.startMessage();
					first = false;
				}
				

				// On a decoding error nr is set to 0, so nothing is written
				try {
					// process returns the number of PCM bytes written into b, which replaces the
					// encoded length in nr for the write below.
					nr = iLBCDecoder.process(packetData, nr, b, b.length);
				} catch (Exception e) {
					SipLogger.error("Play iLBC : wrong data!");
					nr = 0;
				}
	
				/* Write byte length to file!
				 * 
				 */
				if ((System.currentTimeMillis() > start) && (System.currentTimeMillis() < stop)) {
					// Write file!
					if (alreadyRecorded == 0) {
						SipLogger.debug("Play: Starting Audio recording!");
						alreadyRecorded = 1;					
					}
					
					fs.write(b, 0, nr);
					playStartedBytes += nr;
				}
				if ((System.currentTimeMillis() > stop) && (totalBytes == 0)) {
					SipLogger.debug("Play: Creating voice playback : "+playStartedBytes);
					// Save file
					fs.flush();
					fs.close();
					captureTestCall.setPlaybackFile(file, audioFormat);
					file = null;
					totalBytes = 1;
				}
			}
		} catch (Exception e) {
		    SipLogger.error("Play: ", e);
		} finally {
		    deleteUnsaved(file, fs);
		    SipLogger.debug("Play: Closing Source Data Line...");
		    SipLogger.debug("Play: ...done!");
		}		
	}
	
	/**
	 * 
	 * @param captureTestCall
	 */	
	public void setCaptureTestCall(CaptureTestCall captureTestCall) {
		// Must be set before run reads its first packet, because both decode loops call
		// startMessage and setPlaybackFile on it.
		this.captureTestCall = captureTestCall;
	}


	/** Closes and deletes a recording that never reached setPlaybackFile; file is null once it did. */
	private static void deleteUnsaved(File file, FileOutputStream fs) {
		if (file != null) {
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			file.delete();
		}
	}
}

/*
 * Streams a scripted test call over an RTP session: a start message, then a playback file that
 * callers supply, then an end message, each encoded and sent frame by frame. run picks Speex or
 * iLBC from the session's payload type, and both capture methods walk the same three phases. The
 * capture thread waits through waitGroup, and startMessage, setPlaybackFile and stopProcessing
 * wake it through notifyGroup. The canStart, userMessage and active fields carry the hand-off
 * between the callers and that thread. Whatever phase is reached, the capture ends by closing its
 * streams and terminating the RTP session.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder;

import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;
import org.xiph.speex.SpeexEncoder;

public class CaptureTestCall extends Capture
{
	protected AudioInputStream fileStream = null;
	protected AudioInputStream userMessage = null;
	
	/**
	 * Checked at the top of every loop pass. It is cleared by stopProcessing and at the end of
	 * capture, and setPlaybackFile reads it to close a file that arrives too late.
	 */
	protected volatile boolean active=true;
	protected InputStream startMessage = null;
	protected InputStream endMessage = null;
	protected File playbackFile = null;
	
	protected String monitor = "monitor";
	
	/**
	 * Set once the start message may be sent
	 */
	protected boolean canStart = false;
	
	/**
	 * The streams are only stored here and read once run starts. The start message must be in a
	 * format AudioSystem can parse, and the end message is later read as raw bytes in that same
	 * format.
	 */
	public CaptureTestCall(RTPSession rtpSession, InputStream startMessage, InputStream endMessage)
	{
		this.rtpSession = rtpSession;
		this.startMessage = startMessage;
		this.endMessage = endMessage;
	}

	@Override
	public void stopProcessing()
	{
		SipLogger.debug("Capture: StopProcessing()");
		active = false;
		// Wakes both the group waiters and any thread waiting on this object, so a capture thread
		// blocked in waitGroup gets to see active cleared.
		notifyGroup();
		synchronized(this)
		{
			notify();
		}
	}
	
	@Override
	public void run()
	{
		SipLogger.debug("CaptureFile()");
		// Payload type 97 is sent as Speex and 98 as iLBC. For any other type, run returns without
		// sending anything and without terminating the session.
		if(rtpSession.getPayloadType() == 97)
			captureSpeex();
		else if (rtpSession.getPayloadType() == 98)
			captureiLBC();
		else
			SipLogger.debug("For speex/iLBC codec only!");
	}

	protected void captureSpeex()
	{
		SipLogger.debug("Capture: Capture Speex Codec!");
		
		// The deadline the finally block waits for. It stays 0 unless a phase sets it, and then
		// the final wait is skipped.
		long waitTime = 0;

		try
		{
			/**
			 * Filestream
			 */
			fileStream = AudioSystem.getAudioInputStream(startMessage);
			// Kept so that the end message can later be read with the start message's format.
			AudioFormat fileFormat = fileStream.getFormat();
			
			/**
			 * General preparations
			 */
			AudioFormat audioFormat = AudioUtil.getPCMFormat8000();
						
			float samplerate = audioFormat.getSampleRate();
			int channels = audioFormat.getChannels();
			
			// The mode follows the sample rate: 8000 Hz gives mode 0, 16000 Hz gives mode 1, and
			// 32000 Hz gives mode 2.
			int mode = 2;
	        if (samplerate < 12000) mode = 0;
	        else if (samplerate < 24000) mode = 1;
			   
			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(mode, 8, (int)samplerate, channels);
			encoder.getEncoder().setComplexity(7);
			encoder.getEncoder().setVad(false);
			encoder.getEncoder().setDtx(false);
			
			/**
			 * Buffersize is calculated from the PCM format
			 */

			int buffersize = AudioUtil.getPCMBufferSize(audioFormat);
			SipLogger.debug("Capture: Speex Framesize : " + buffersize + " / " + encoder.getFrameSize());
			
			/**
			 * getting Stream
			 */
			SampleRateConversionProvider rateProvider = new SampleRateConversionProvider();
			// Frames are read from this converted 8000 Hz PCM stream, not from fileStream
			// directly.
			AudioInputStream audioInputStream = rateProvider.getAudioInputStream(audioFormat, fileStream);
			
			byte[] buffer = new byte[buffersize];
			int read =0;
			
			// The integer division runs before the cast. For example, a 320-byte buffer with
			// 2-byte frames at 8000 frames/s gives 160 / 8000 * 1000 = 20 ms.
			float msperpacket = (float) (buffersize/audioFormat.getFrameSize())/audioFormat.getFrameRate() * 1000f;
			SipLogger.debug("MS per Packet : " + msperpacket + " / " + ((long)msperpacket -2));
			
			/**
			 * write to net-buffer
			 * The captured data
			 */

			long nexttime = System.currentTimeMillis();
			long timeout = 0;
			// Phase 0 sends the start message, phase 1 the playback file and phase 2 the end
			// message. Each end of stream moves one phase on.
			int phase = 0;
			int seq = 0;
			int wait = 20;
			
			/**
			 * Schedule a playback
			 * Wait visual confirmation / timeout after playbackfile
			 */
			long endTime = 0;
			
			for(;;)
			{
				if(!active) break;
				
				try
				{
					read = audioInputStream.read(buffer,0,buffersize);
					
					// The frame read before the start signal is not discarded; it is encoded and
					// sent once waiting ends with canStart set.
					if (!canStart)
					{
						SipLogger.debug("Capture: Wait for StartMessage!");
						waitGroup(60000L); // Wait max 1 minute for startup!
						// endTime is counted from the moment the start wait returns, and it later
						// sets the earliest start of the end message.
						endTime = System.currentTimeMillis() + 36662;
						nexttime = System.currentTimeMillis();
					}
				}
				catch (Exception e)
				{
					SipLogger.error("Capture: read()", e);
					// A read failure is handled like an end of stream, so the capture moves to the
					// next phase instead of stopping.
					read = -1;
				}
				
				// If the wait returned without startMessage being called, capture ends here and
				// the finally block still terminates the session.
				if (!canStart)
				{
					SipLogger.debug("Capture: No start message, terminating!");
					break;
				}
				
				if (read == -1)
				{
					
					SipLogger.debug("Capture: Stream END reched!");

					
					/**
					 * First end of input stream
					 */
					if (phase == 0)
					{
						audioInputStream.close();
						fileStream.close();
						fileStream = null;
						phase++;
						
						// The playback file may already have been supplied; otherwise this waits
						// for setPlaybackFile. If none arrives, waitTime is set to now so the
						// finally block does not wait.
						if (userMessage == null)
						{
							SipLogger.debug("Capture: Wait for playback!");
							waitGroup(60000L); //Wait for a minute to show files.
						}

						// The playback stream skips the rate converter, so its bytes reach the
						// encoder in whatever format setPlaybackFile was given.
						audioInputStream = userMessage;
						
						if(audioInputStream == null)
						{
							SipLogger.debug("Capture: No playback!");
							waitTime = System.currentTimeMillis();
							break;
						}
						else
						{
							SipLogger.debug("Capture: Starting playback : " + audioInputStream.available());
						}
						
						nexttime = System.currentTimeMillis();
						
					}
					else
					{
						/**
						 * First - End Message
						 */
						if (phase == 1)
						{
							phase ++;
							
							// If the playback already ran past endTime, the timeout is zero or
							// negative and the end message starts at once.
							timeout = endTime - System.currentTimeMillis();
							if(timeout > 0)
							{
								SipLogger.debug("Wait to start EndMessage : " + timeout);
								waitGroup(timeout);
							}
							audioInputStream.close();
							// The end message is wrapped with the format parsed from the start
							// message, and its length is taken from available().
							fileStream = new AudioInputStream(endMessage, fileFormat, endMessage.available());
							audioInputStream = rateProvider.getAudioInputStream(audioFormat, fileStream);
							wait += 20;
							// The finally block waits until 20 s after the end message begins, so
							// the session is not terminated mid-message.
							waitTime = System.currentTimeMillis() + 20000; // 20 seconds
							nexttime = System.currentTimeMillis();
						}
						/**
						 * End of all messages
						 */
						else
						{
							break;
						}
					}
				}
				else
				{
					try
					{
						encoder.processData(buffer, 0, read);
					}
					catch (Exception e)
					{
						SipLogger.debug("Capture: wrong data!");
						continue;
					}
					
					// The encoded size can differ per frame, so the array is sized only after
					// processing.
					byte[] data = new byte[encoder.getProcessedDataByteSize()];
					encoder.getProcessedData(data, 0);
					rtpSession.sendRTPPacket(data);
					seq++;
					// The schedule advances 20 ms per packet. While it is ahead of the clock, the
					// thread sleeps before reading the next frame.
					nexttime += 20;
					if(nexttime > System.currentTimeMillis())
					{
						Thread.sleep(100);
					}
				}
			}
		}
		catch (Exception e)
		{
			SipLogger.error("CaptureTestCall", e);
		}
		finally
		{
			// This runs on every exit path: it waits out any remaining end-message time, closes
			// the streams and terminates the session.
			long timeout = waitTime - System.currentTimeMillis();
			if(timeout > 0)
			{
				SipLogger.debug("Capture: Wait to finish EndMessage : " + timeout);
				waitGroup(timeout);
			}
			active = false;
			SipLogger.debug("Capture: Closing FileStream...");
			try
			{
				if(fileStream != null)
					fileStream.close();
				if(userMessage != null)
					userMessage.close();
			}
			catch (IOException e)
			{
			}
			fileStream = null;
			SipLogger.debug("Capture: ...done!");

			rtpSession.terminateSession();
		}
	}

	/**
	 * Follows the same three phases as captureSpeex. Here every frame is encoded into a packet of
	 * the encoder's fixed size.
	 */
	protected void captureiLBC()
	{
		SipLogger.debug("Capture: Capture iLBC Codec!");
		
		long waitTime = 0;

		try
		{
			/**
			 * Filestream
			 */
			fileStream = AudioSystem.getAudioInputStream(startMessage);
			AudioFormat fileFormat = fileStream.getFormat();
			
			/**
			 * General preparations
			 */
			AudioFormat audioFormat = AudioUtil.getPCMFormat8000();
						
			float samplerate = audioFormat.getSampleRate();
			int channels = audioFormat.getChannels();
			
			ILBCEncoder encoder = new ILBCEncoder();
			encoder.open();
			
  
			/**
			 * Buffersize is calculated from the PCM format
			 */

			int buffersize = AudioUtil.getPCMBufferSize(audioFormat);
			SipLogger.debug("Capture: Speex Framesize : " + buffersize + " / " +encoder.getEncodedPacketSize());
			
			/**
			 * getting Stream
			 */
			SampleRateConversionProvider rateProvider = new SampleRateConversionProvider();
			AudioInputStream audioInputStream = rateProvider.getAudioInputStream(audioFormat, fileStream);
			
			byte[] buffer = new byte[buffersize];
			int read =0;
			
			float msperpacket = (float) (buffersize/audioFormat.getFrameSize())/audioFormat.getFrameRate() * 1000f;
			SipLogger.debug("MS per Packet : " + msperpacket + " / " + ((long)msperpacket -2));
			
			/**
			 * write to net-buffer
			 * The captured data
			 */

			long nexttime = System.currentTimeMillis();
			long timeout = 0;
			int phase = 0;
			int seq = 0;
			int wait = 20;
			
			/**
			 * Schedule a playback
			 * Wait visual confirmation / timeout after playbackfile
			 */
			long endTime = 0;
			
			for(;;)
			{
				if(!active) break;
				
				try
				{
					read = audioInputStream.read(buffer,0,buffersize);
					
					if (!canStart)
					{
						SipLogger.debug("Capture: Wait for StartMessage!");
						waitGroup(60000L); // Wait max 1 minute for startup!
						endTime = System.currentTimeMillis() + 36662;
						nexttime = System.currentTimeMillis();
					}
				}
				catch (Exception e)
				{
					SipLogger.error("Capture: read()", e);
					read = -1;
				}
				
				if (!canStart)
				{
					SipLogger.debug("Capture: No start message, terminating!");
					break;
				}
				
				if (read == -1)
				{
					
					SipLogger.debug("Capture: Stream END reached!");

					
					/**
					 * First end of input stream
					 */
					if (phase == 0)
					{
						
						audioInputStream.close();
						fileStream.close();
						fileStream = null;
						phase++;
						
						if (userMessage == null)
						{
							SipLogger.debug("Capture: Wait for playback!");
							waitGroup(60000L); //Wait for a minute to show files.
						}

						audioInputStream = userMessage;
						
						if(audioInputStream == null)
						{
							SipLogger.debug("Capture: No playback!");
							waitTime = System.currentTimeMillis();
							break;
						}
						else
						{
							SipLogger.debug("Capture: Starting playback : " + audioInputStream.available());
						}
						
						nexttime = System.currentTimeMillis();
						
					}
					else
					{
						/**
						 * First - End Message
						 */
						if (phase == 1)
						{
							phase ++;
							
							timeout = endTime - System.currentTimeMillis();
							if(timeout > 0)
							{
								SipLogger.debug("Wait to start EndMessage : " + timeout);
								waitGroup(timeout);
							}
							audioInputStream.close();
							fileStream = new AudioInputStream(endMessage, fileFormat, endMessage.available());
							audioInputStream = rateProvider.getAudioInputStream(audioFormat, fileStream);
							wait += 20;
							waitTime = System.currentTimeMillis() + 20000; // 20 seconds
							nexttime = System.currentTimeMillis();
						}
						/**
						 * End of all messages
						 */
						else
						{
							break;
						}
					}
				}
				else
				{
					byte[] data = new byte[encoder.getEncodedPacketSize()];
					try
					{
						// If encoding or sending throws, the frame is dropped and the schedule is
						// not advanced.
						encoder.process(buffer, read, data, data.length);
						rtpSession.sendRTPPacket(data);
					}
					catch (Exception e)
					{
						SipLogger.error("Capture iLBC : wrong data");
						continue;
					}
					
					seq++;
					nexttime += 20;
					if(nexttime > System.currentTimeMillis())
					{
						Thread.sleep(80);
					}
				}
			}
		}
		catch (Exception e)
		{
			SipLogger.error("CaptureTestCall", e);
		}
		finally
		{
			long timeout = waitTime - System.currentTimeMillis();
			if(timeout > 0)
			{
				SipLogger.debug("Capture: Wait to finish EndMessage : " + timeout);
				waitGroup(timeout);
			}
			active = false;
			SipLogger.debug("Capture: Closing FileStream...");
			try
			{
				if(fileStream != null)
				fileStream.close();
				if(userMessage != null)
					userMessage.close();
			}
			catch (Exception e)
			{
			}
			fileStream = null;
			SipLogger.debug("Capture: ...done!");

			rtpSession.terminateSession();
		}
	}
	
	public static void main(String[] args)
	{
	}

	/**
	 * Wraps the raw file bytes in the given format as the phase-1 playback stream.
	 */
	public void setPlaybackFile(File playbackFile, AudioFormat format)
	{
		SipLogger.debug("Capture: setPlaybackFile");
		
		this.playbackFile = playbackFile;

		try
		{
			userMessage = new AudioInputStream(new FileInputStream(playbackFile), format, playbackFile.length());
			// If capture has already stopped, its finally block may have run already, so the new
			// stream is closed here.
			if(!active)
				userMessage.close();
		}
		catch (Exception e)
		{
			SipLogger.error("Capture: setFileStream", e);
		}
		
		// Wakes a capture thread waiting for the playback file at the end of phase 0.
		notifyGroup();
	}
	
	public void startMessage()
	{
		SipLogger.debug("Capture: startMessage");
		
		// Releases the initial start wait. Without this call, capture gives up once that wait
		// returns.
		canStart = true;
		notifyGroup();
	}
}

package com.telnevex.sip.audio.streams;

import com.telnevex.logger.SipLogger;
import com.telnevex.sip.audio.AudioUtil;

import java.io.IOException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

/**
 * The SilenceAudioInputStream creates PCM audio that has no sound at all.
 * It must deliver data until closed, e.g. it always has data.
 * On closing no more audio will be delivered.
 **/
public class SilenceAudioInputStream extends AudioInputStream
{
	protected boolean open;

	public SilenceAudioInputStream()
	{
		super(new SilenceInputStream(), AudioUtil.getPCMFormat8000(), 0);
		open=true;
		
		SipLogger.debug("SilenceAudioInputStream : " + AudioUtil.getPCMFormat8000().getFrameSize());
	}
	
	/**
	 * Reports a fixed large count because the stream is meant to always have data.
	 */
	@Override
	public int available() throws IOException
	{
		return 10000000;
	}
	
	@Override
	public int read() throws IOException
	{
		// Returns a zero byte for as long as the stream is open, and -1 (end of stream) after
		// close().
		if (open)
			return 0;
		
		SipLogger.debug("SilenceAudioInputStream:read() : EOF");
		return -1;
	}
	
	@Override
	public void close() throws IOException
	{
		SipLogger.debug("SilenceAudioInputStream:Close()");
		
		// Cleared before the superclass close so that read() reports end of stream from here on.
		open=false;
		super.close();
	}
	
	@Override
	public long getFrameLength()
	{
		return 160;
	}
	
	@Override
	public AudioFormat getFormat()
	{
		return AudioUtil.getPCMFormat8000();
	}
	
	/**
	 * Fills every one of the len bytes through read() and returns len while open, so a caller never
	 * sees a short read; after close() it returns -1 (end of stream).
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int l = 0;

		for (int i = 0; i < len; i++) {
			int c = read();
			if (c == -1)
				return (l == 0) ? -1 : l;
			b[(off + i)] = ((byte) c);
			l++;
		}
		return l;
	}

	/**
	 * This calls the three-argument read override above, so it delivers silence until closed.
	 */
	@Override
	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}
}

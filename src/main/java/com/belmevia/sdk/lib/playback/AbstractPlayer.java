/*
 * Base for RTP audio playback threads that owns an AudioTrack, a jitter buffer reading the RTP
 * session, and a codec set by subclasses. run hands the work to playToSink when a sink exists, or
 * to playToTrack otherwise, and always releases the track afterwards. Subclass loops poll
 * isPlaying, which stopProcessing clears from another thread. samplesWritten and the track's
 * playback head together give the buffered count used for drop decisions.
 */
package com.belmevia.sdk.lib.playback;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Play;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.audio.AudioSource;
import com.belmevia.sdk.lib.codec.Codec;
import com.belmevia.sdk.lib.rtp.AudioJitterBuffer;
import com.belmevia.sdk.pub.core.C2CallSdk;

public abstract class AbstractPlayer extends Play{
	public interface Listener{

	}

	/**
	 * Static, so the run bodies of all players in the process execute one at a time.
	 */
	private static Object lock = new Object();

	private AudioTrack audioTrack;
	private AudioSource sink;
	private final AudioJitterBuffer reader;
	private final int streamType;
	private final int sampleRate;
	private final int channelConfig;
	private final int audioFormat;
	private int bufferSize;
	/**
	 * Running total of samples the track has accepted, compared with the playback head in
	 * getBufferedSamples.
	 */
	private int samplesWritten;
	private final short frameBuffer[] = new short[160];
	private Codec codec;

	private volatile boolean playing = true;
	private Listener listener = null;

	public AbstractPlayer(RTPSession rtpSession, int streamType, int sampleRate, int channelConfig, int audioFormat, int bufferMultiplier) {
		// The session must be set before the jitter buffer, which reads it back through
		// getRtpSession. The buffer size must also be computed before createTrack uses it.
		this.setRtpSession(rtpSession);
		this.reader = new AudioJitterBuffer(getRtpSession());
		this.streamType = streamType;
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
		setBufferSize(bufferMultiplier);
		createTrack();
	}

	public AbstractPlayer(RTPSession rtpSession, int bufferMultiplier) {
		// Defaults to the voice-call stream, 8000 Hz, mono and 16-bit PCM.
		this(rtpSession, AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferMultiplier);
	}

	

	@Override
	public void setRtpSession(RTPSession rtpSession) {
		super.setRtpSession(rtpSession);
	}

	private void setBufferSize(int bufferMultiplier) {
		if(bufferMultiplier < 1)
			throw new IllegalArgumentException();
		// Scales the platform minimum for this rate, channel setup and format.
		this.bufferSize = bufferMultiplier * AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		Ln.d("fc_tmp", "Play bufferSize: %d", bufferSize);


	}

	private void createTrack() {
		try{
			// If construction throws, the error is only printed and audioTrack keeps its previous
			// value, which is null on first creation.
			this.audioTrack = new AudioTrack(getStreamType(), getSampleRate(), getChannelConfig(), getAudioFormat(), getBufferSize(), AudioTrack.MODE_STREAM);
			final AudioManager am = (AudioManager)C2CallSdk.instance().getContext().getSystemService(Context.AUDIO_SERVICE);
			am.setSpeakerphoneOn(false);
		}catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final boolean isInitialized() {
		return audioTrack.getState() == AudioTrack.STATE_INITIALIZED;
	}

	public void startTrack() {
		// A track that failed to initialize or was released is rebuilt before play.
		if(!isInitialized()){
			createTrack();
		}
		this.audioTrack.play();
	}

	public void stopTrack() {
		if(null != audioTrack && isInitialized()){		
			this.audioTrack.stop();
		}
	}

	public void startWhenIdle() {
		// The AudioTrack is started and stopped here only on the track path; with a sink set,
		// these methods do nothing.
		if(null == sink){
			startTrack();
		}
	}

	public void stopWhenIdle() {
		if(null == sink){
			stopTrack();
		}
	}

	public void release() {
		stopWhenIdle();
		this.audioTrack.release();
	}

	public AudioTrack getAudioTrack() {
		return audioTrack;
	}

	public AudioSource getSink() {
		return sink;
	}

	public AudioJitterBuffer getReader() {
		return reader;
	}

	public int getStreamType() {
		return streamType;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannelConfig() {
		return channelConfig;
	}

	public int getAudioFormat() {
		return audioFormat;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public abstract void playToTrack() throws Exception;
	public abstract void playToSink();


	public int getBufferedSamples(){
		// Example: with 8000 samples written and the head at 6400, 1600 samples are still
		// buffered.
		int nFrames = getAudioTrack().getPlaybackHeadPosition();
		return (samplesWritten - nFrames);
	}

	public int getAvailableSpace(){
		// For 16-bit PCM each sample is two bytes. For example, a 1280-byte buffer holds 640
		// samples, so 160 buffered leaves 480.
		int bytesPerSample = getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1;
		return getBufferSize() / bytesPerSample - getBufferedSamples();
	}

	public int writeSamples(short []samples, int nSamples){
		int nResult = 0;
		int offset = 0;
		int remaining = nSamples;

		// AudioTrack may accept fewer samples than requested, so writing repeats from the new
		// offset. A return of zero or less ends the loop after being added to the count.
		while(remaining > 0){
			int nWrite = getAudioTrack().write(samples, offset, remaining);
			nResult += nWrite;
			offset += nWrite;
			remaining -= nWrite;
			if(nWrite <= 0)
				break;
		}
		samplesWritten += nResult;

		return nResult;
	}

	@Override
	public synchronized void run() {
		// Holding the static lock serializes players. The release in finally runs whether playback
		// ends normally or by exception.
		synchronized (AbstractPlayer.lock) {
			try {
				Thread.currentThread().setName("PlayThread");
				if (null != sink) {
					playToSink();
				} else {
					playToTrack();
				}
			} catch (Exception e) {
				SipLogger.error("Play", e);
			} finally {
				release();
				SipLogger.debug("Play: ...done!");
			}

		}
	}

	@Override
	public void stopProcessing() {
		SipLogger.debug("Play: StopProcessing...");
		// Only clears the flag; the play loop ends at its next check.
		setPlaying(false);	
	}

	public void setCodec(Codec codec) {
		this.codec = codec;
	}

	public Codec getCodec() {
		return codec;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			super.finalize();
		}
	}

}

/*
 * Wraps an Android AudioRecord as a capture thread that encodes microphone audio and sends it over
 * an RTP session. The constructor stores the recording parameters, sizes the buffer and creates
 * the AudioRecord. run then calls the subclass's captureLoop, or captureWithSource when an
 * AudioSource is set, and always ends with closeCapture, which stops and releases the recorder.
 * The loops run while active is true, so stopProcessing ends them by clearing that flag.
 */
package com.belmevia.sdk.lib.audio.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.audio.AudioSource;
import com.belmevia.sdk.lib.codec.Codec;

public abstract class AudioCapture extends Capture implements CaptureControl {
	private boolean active;
	private Codec encoder;

	private AudioRecord record;
	/**
	 * Static, so every instance shares it: run holds it for a whole capture session, which makes a
	 * second capture's run, and its AudioRecord creation in initRecord, wait until the first
	 * session has closed its recorder.
	 */
	private static Object recordLock = new Object();

	private int audioSource;
	private int sampleRate;
	private int channelConfig;
	private int audioFormat;
	private int bufferSize;
	/**
	 * When non-null, start, stop and run go through this source instead of the AudioRecord.
	 */
	private AudioSource source;


	// ************************************************************* //
	// ******************* AudioRecorder *************************** //
	// ************************************************************* //

	public AudioCapture(RTPSession rtpSession, int audioSource, int sampleRate, int channelConfig, int audioFormat, int packetPeriodCount) {
		super();
		setRtpSession(rtpSession);
		active = true;

		this.audioSource = audioSource;
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;

		// Must run before initRecord, which passes getBufferSize() to the AudioRecord constructor.
		computeBufferSize(packetPeriodCount);

		initRecord();
	}

	public AudioCapture(RTPSession rtpSession, int packetPeriodCount) {
		this(rtpSession, MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, packetPeriodCount);
	}

	/**
	 * Multiplies the platform minimum buffer size by packetPeriodCount, so a minimum of 640 bytes
	 * with a count of 2 gives 1280; counts below 1 throw.
	 */
	private void computeBufferSize(int packetPeriodCount) {
		if(packetPeriodCount < 1)
			throw new IllegalArgumentException();

		bufferSize = AudioRecord.getMinBufferSize(getSampleRate(), getChannelConfig(), getAudioFormat()) * packetPeriodCount;

	}


	/**
	 * An exception from the AudioRecord constructor is printed and swallowed, leaving record as it
	 * was, which is null for a fresh instance.
	 */
	private void initRecord() {
		synchronized (recordLock) {
			try {
				Ln.d("AudioCapture", "initRecord()");
				record = new AudioRecord(getAudioSource(), getSampleRate(), getChannelConfig(), getAudioFormat(), getBufferSize());
				Capture.setGlobalSilence(false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void stopRecording() {
		if(record != null && isRecording()) {
			Ln.d("AudioCapture", "stopRecording()");
			record.stop();
		}
	}


	public void startRecording() {
		Ln.d("AudioCapture", "startReording()");
		if(source != null)
			source.start();
		else
			record.startRecording();
	}

	public abstract void captureLoop();
	public abstract void captureWithSource();

	public void stopCapture() {
		if(source != null) {
			source.stop();
		}
		else {
			stopRecording();
		}
	}

	public void releaseRecord() {
		if(record != null) {
			Ln.d("AudioCapture", "release()");
			record.release();
			record = null;
		}
	}

	public void closeCapture() {
		Ln.d("AudioCapture", "close()");
		stopCapture();
		releaseRecord();
	}

	/**
	 * Reports whether the AudioRecord was initialised, not whether it is currently capturing;
	 * callers use it both as a construction check and as a guard before stop.
	 */
	public boolean isRecording() {
		return record.getState() == AudioRecord.STATE_INITIALIZED;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		Ln.d("AudioCapture", "Set active: %b", active);
		this.active = active;
	}

	public AudioRecord getRecord() {
		return record;
	}

	public int getAudioSource() {
		return audioSource;
	}

	public int getBufferSize() {
		return bufferSize;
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

	@Override
	public void run() {
		synchronized (recordLock) {
			try {
				Thread.currentThread().setName("CaptureThread");
				Ln.d("AudioCapture", "start capture()");

				if(source != null) {
					captureWithSource();
				}
				else
					captureLoop();
			} catch (Exception e) {
				SipLogger.error("Capture", e);
			}
			finally {
				Ln.d("AudioCapture", "finish capture()");
				closeCapture();

				SipLogger.debug("Capture: ...done!");
			}
		}
	}
	@Override
	public void stopProcessing() {
		SipLogger.debug("Capture: StopProcessing...");
		setActive(false);
	}
	@Override
	protected void finalize() throws Throwable {
		closeCapture();
		super.finalize();
	}


	public void setEncoder(Codec encoder) {
		this.encoder = encoder;
	}

	public Codec getEncoder() {
		return encoder;
	}
	public AudioSource getSource() {
		return source;
	}


}

/*
 * Captures audio through the native audio library and sends each encoded packet over the RTP
 * session from the thread that calls run. Each run takes a fresh ID from a static counter and
 * starts native capture with it. It then loops, reading one codec frame, tuning echo cancellation,
 * encoding and sending, until running is cleared; the finally block stops native capture with the
 * same ID. stopProcessing may be called from another thread, so both flags are volatile.
 */
package com.belmevia.sdk.lib.audio.capture;

import android.content.Context;
import android.media.AudioManager;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.codec.Codec;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.callevent.CallStateNotifier;
import com.belmevia.sdk.lib.config.AppConfig;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.contact2.CpuFeatureState;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class NativeCapture extends Capture {
	/**
	 * Incremented only through the synchronized nextCaptureId, so concurrent runs get distinct IDs
	 * starting at 1.
	 */
	private static long captureId = 0;
	private final Codec encoder;
	private volatile boolean running = false;
	private volatile boolean stopRequested = false;

	private int lastAecQuality = 1;


	public NativeCapture(RTPSession rtpSession, CodecType codecType, Object... codecArgs) {
		super();
		encoder = codecType.createCodec(codecArgs);
		setRtpSession(rtpSession);
	}

	@Override
	public void run() {
		SipLogger.debug("Capture (native) using: " + encoder.getClass().getSimpleName());
		final long id = nextCaptureId();
		try {
			// stopRequested covers a stop that arrives before run sets running to true; otherwise
			// that stop would be overwritten and the loop would start anyway.
			running = true;
			if (stopRequested)
				running = false;
			short[] buffer = new short[encoder.getSampleCount()]; //< audio buffer
			short[] silenceBuffer = new short[encoder.getSampleCount()]; //< audio buffer
			byte[] encodedBuffer = new byte[encoder.getEncodedSize()]; //< buffer for encoded samples



			{
				// Audio recording is enabled in the native layer only if both the user preference
				// (default false) and the app config allow it.
				boolean recording = PreferenceHelper.getBoolPref(C2CallSdk.instance().getContext(), C2CallSdk.instance().getContext().getString(R.string.key_recordAudio), false);
				recording = recording && AppConfig.audioRecordingEnabled;
				logDebug("[Set] enable audio recording: " + recording);
				AudioJNI.instance().enableAudioRecording(recording ? 1 : 0);
				AudioJNI.instance().start(id, false, false);
				Ln.x("fc_native", "AEC TYPE: %d, Cores: %d", CpuFeatureState.getNeonFlag(), CpuFeatureState.getFeatureLevel());
			}


			setGlobalSilence(false);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			int counter = 0;

			final AudioManager am = (AudioManager) C2CallSdk.instance().getContext().getSystemService(Context.AUDIO_SERVICE);
			boolean highAggression = DeviceInfo.isXLargeScreen(C2CallSdk.instance().getContext());

			while(running) {
				AudioJNI.instance().readShorts(buffer, buffer.length);

				// Every 20th packet re-checks the speakerphone; extra-large screens always use
				// high-aggression echo cancellation.
				if(counter % 20 == 0) {

					final boolean speaker = highAggression || am.isSpeakerphoneOn();
					AudioJNI.instance().setHighAggressionAec(speaker);
				}
				updateAecQuality(counter);

				// During global silence an all-zero frame is encoded, so packets keep flowing
				// without microphone audio.
				short[] packetBuffer = isGlobalSilence() ? silenceBuffer : buffer;
				int encoded = encoder.encode(packetBuffer, encodedBuffer);

				// A negative encoder result is logged and that packet is dropped.
				if(encoded >= 0)
					getRtpSession().sendRTPPacket(encodedBuffer, encoded);
				else
					Ln.e("fc_audio", "* * * * Error: NativeCapture - encoded returned: %d", encoded);
				counter++;
			}
		}
		finally {
			try {
				AudioJNI.instance().stop(id);
				setGlobalSilence(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			running = false;

		}
		logDebug("done.");		
	}

	/**
	 * Pushes the native echo-cancellation quality to the call state when it changes or on every
	 * 500th packet, such as counters 0, 500 and 1000. The push is skipped while the speaker or
	 * Bluetooth is on, but the value is still logged and remembered.
	 */
	private void updateAecQuality(int counter) {
		int quality = AudioJNI.instance().getAecQuality();
		if(quality != lastAecQuality || counter % 500 == 0) {
			if(!AudioUtils.isSpeakerOrBluetoothOn(C2CallSdk.instance().getContext())) {
				CallStateNotifier.getInstance().setState(quality, true);
			}
			Ln.d("fc_audio", "AudioQuality: %d", quality);
		}
		lastAecQuality = quality;

	}

	@Override
	public void stopProcessing() {
		logDebug("stopProcessing()");
		stopRequested = true;
		setRunning(false);
	}

	private static synchronized long nextCaptureId() {
		return ++captureId;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	private void logDebug(String log) {
		Ln.d("fc_audio", log);
	}
}

/*
 * Implements the two capture loops for AudioRecord-based capture: captureLoop reads the recorder
 * directly, while captureWithSource reads processed frames from an AudioSource. Each iteration
 * reads one codec frame, encodes it and sends it over RTP until the capture is deactivated or a
 * read returns a negative value.
 */
package com.belmevia.sdk.lib.audio.capture;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.belmevia.enhance.EchoCancellation;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.cache.ShortRingBuffer;
import com.belmevia.sdk.pub.util.Out;

public class SoftwareCapture extends AudioCapture {
	public SoftwareCapture(RTPSession rtpSession, CodecType codecType, Object... codecArgs) {

		// A packet period count of 1 sizes the AudioRecord buffer at the platform minimum.
		super(rtpSession, 1);

		// The base constructor swallows AudioRecord failures, so this check turns an unusable
		// recorder into an exception before the encoder is set.
		if(!isRecording()) {
			throw new IllegalStateException("AudioRecord could not be initialized!");
		}

		setEncoder(codecType.createCodec(codecArgs));
	}

	private final ShortRingBuffer firstBuffer = new ShortRingBuffer();
	private final ShortRingBuffer secondBuffer = new ShortRingBuffer();

	@Override
	public synchronized void captureWithSource() {
		try
		{
			SipLogger.debug("Capture using: " + getEncoder().getClass().getSimpleName());
			short[] inputBuffer = new short[getEncoder().getSampleCount()]; //< audio buffer
			short[] outputBuffer = new short[getEncoder().getSampleCount()]; //< audio buffer
			short[] mixedAecInputBuffer = new short[getEncoder().getSampleCount()]; //< audio buffer
			byte[] encodedBuffer = new byte[getEncoder().getEncodedSize()]; //< buffer for encoded samples

			SipLogger.debug("Capture: Starting Audio Capture!");
			SipLogger.debug("Capture: Packet size (shorts): " + inputBuffer.length);

			logDebug("start()");
			startRecording();
			Out<Boolean> hasToneGenerator = new Out<Boolean>();
			firstBuffer.reset();
			secondBuffer.reset();
			// Echo cancellation is reinitialised for the codec frame size at the start of each
			// session.
			EchoCancellation.instance().init(getEncoder().getSampleCount(), 800);

			while(isActive()) {

				int result = getSource().readFrames(inputBuffer, outputBuffer, mixedAecInputBuffer, hasToneGenerator);
				if(result < 0) {
					Ln.d("audio", "Capture - EOF");
					SipLogger.debug("Capture - EOF");
					return;
				}
				// While silence is set no packet is sent at all, unlike global silence in
				// captureLoop, which sends encoded zeros.
				if(!isSilence()) {
					short[] buffer = null;
					// The tone generator's output buffer is sent only when the source reports one;
					// a null flag counts as false.
					if(hasToneGenerator.value != null && hasToneGenerator.value.booleanValue())
						buffer = outputBuffer;
					else
						buffer = inputBuffer;
					int encoded = getEncoder().encode(buffer, encodedBuffer);
					getRtpSession().sendRTPPacket(encodedBuffer, encoded);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			logDebug("stop()");
		}
	}

	@Override
	public synchronized void captureLoop() {
		try
		{
			SipLogger.debug("Capture using: " + getEncoder().getClass().getSimpleName());
			short[] shortBuffer = new short[getEncoder().getSampleCount()]; //< audio buffer
			short[] silenceBuffer = new short[getEncoder().getSampleCount()]; //< audio buffer
			byte[] encodedBuffer = new byte[getEncoder().getEncodedSize()]; //< buffer for encoded samples


			SipLogger.debug("Capture: Starting Audio Capture!");
			SipLogger.debug("Capture: Packet size (shorts): " + shortBuffer.length);


			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			logDebug("start()");
			startRecording();
			while(isActive()) {
				if(getRecord().read(shortBuffer, 0, shortBuffer.length) < 0) {
					SipLogger.debug("Capture - EOF");
					return;
				}

				if(!isSilence()) {
					short[] buffer = isGlobalSilence() ? silenceBuffer : shortBuffer;
					int encoded = getEncoder().encode(buffer, encodedBuffer);
					getRtpSession().sendRTPPacket(encodedBuffer, encoded);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logDebug(e.getMessage());
		}
		finally {
			logDebug("stop()");
			// Stops recording here as well; run's closeCapture repeats the stop before releasing,
			// and stopRecording only calls stop on an initialised recorder.
			stopCapture();
		}
	}

	private static void logDebug(String debug) {
		Ln.d("AudioCapture", debug);
	}


}

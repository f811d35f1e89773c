/*
 * Plays an RTP audio stream through the native AudioJNI output. run pulls packets from a jitter
 * buffer, decodes each with a codec chosen by CodecType, and writes the PCM natively. It stops
 * when stopProcessing clears running or the stream closes. The finally block closes the jitter
 * buffer and sets it to null, so a second run finds no reader.
 */
package com.belmevia.sdk.lib.playback;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.telnevex.sip.audio.Play;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.codec.Codec;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.rtp.AudioJitterBuffer;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.cache.ShortArrayPool;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Out;

public class NativePlayer extends Play {
	/**
	 * Volatile, so a stopProcessing call from another thread is seen by the loop.
	 */
	private volatile boolean running = false;
	private AudioJitterBuffer reader;
	private Codec codec;

	public NativePlayer(RTPSession rtpSession, CodecType codecType, Object ...codecArgs) {
		setRtpSession(rtpSession);
		this.reader = new AudioJitterBuffer(rtpSession);
		this.codec = codecType.createCodec(codecArgs);
	}

	@Override
	public void run() {
		SipLogger.debug("Play (native) using: " +  this.codec.getClass().getSimpleName());

		try {
			running = true;

			onStart();

			final Out<Boolean> streamClosed = new Out<Boolean>();
			final Out<Integer> rtpDataLength = new Out<Integer>();
			

			// One pooled buffer of one frame's samples is reused for every packet.
			final short []pcmBuffer = ShortArrayPool.getInstance().acquire(this.codec.getSampleCount());

			int count = 0;
			AudioUtils.setSpeakerphoneOn(C2CallSdk.instance().getContext(), false);
			while (running) {
				byte []rtpData = readPacket(rtpDataLength, streamClosed);
				
				// readPacket sets this flag on both its normal and stream-closed paths, so it
				// holds a value here.
				if(streamClosed.value){
					logStatus("PlayStream is closed.");
					break;
				}

				if (null != rtpData) {
					codec.decode(rtpData, rtpDataLength.value, pcmBuffer);
					// Writes the whole buffer, not the count that decode returns.
					AudioJNI.instance().writeShorts(pcmBuffer, pcmBuffer.length);
					// The packet array goes to ByteArrayDepot only after decoding and output have
					// used it.
					ByteArrayDepot.instance().deposit(rtpData);
					count++;
				}
			}


		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		finally {
			SipLogger.debug("Playing stopped.");
			logStatus("Playing stopped.");
			AudioUtils.setSpeakerphoneOn(C2CallSdk.instance().getContext(), false);
			try {
				this.reader.close();
				this.reader = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onStart() {
	}

	

	/**
	 * Returns the packet's data, or null on timeout or when the stream has closed, and the out
	 * parameters report the data length and closed state. Reads that take longer than 80 ms are
	 * logged with the buffer's fill level.
	 */
	public byte[] readPacket(final Out<Integer> rtpDataLength, final Out<Boolean> streamClosed) {
		RTPPacket p = null;
		byte []data = null;

		try {
			final long start = System.currentTimeMillis();
			p = this.reader.read();
			final long duration = System.currentTimeMillis() - start;			
			if (duration > 80) {
				logStatus("Late packet: " + duration + ", available: " + this.reader.available());
			}

			if (null != streamClosed) {
				streamClosed.value = false;
			}
		}
		catch (RTPStreamV2.StreamClosedException e) {
			SipLogger.debug("Stream has been closed!");
			if (null != streamClosed) {
				streamClosed.value = true;
			}
			RtpPacketDepot.instance().deposit(p);			
			return data;
		}

		if (null == p) {
			logStatus("Timeout receiving data!");
		} else {
			// The packet object goes back to RtpPacketDepot here, but its data array is still
			// returned to the caller.
			RtpPacketDepot.instance().deposit(p);
			if (null != rtpDataLength) {
				rtpDataLength.value = p.getDataLength();
			}
			data = p.getData();
		}
		return data;
	}

	@Override
	public void stopProcessing() {
		logStatus("stopProcessing()");
		running = false;
	}

	private void logStatus(String message) {
		Ln.d("AudioPlay", message);
	}
}

/*
 * Plays an RTP audio stream on a Java thread through AbstractPlayer, with a buffer of one
 * platform-minimum size. Both loops read a packet from the jitter buffer, decode it, and drop the
 * frame when the output lacks room and the frame is silent. playToTrack writes to the AudioTrack
 * and playToSink writes to the sink. Each loop runs until isPlaying turns false or the stream
 * closes.
 */
package com.belmevia.sdk.lib.playback;

import android.os.Process;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.cache.ShortArrayPool;
import com.belmevia.sdk.pub.util.Out;

public class SyncPlayer  extends AbstractPlayer {
	private final Object lock = new Object();

	public SyncPlayer(RTPSession rtpSession, CodecType codecType, Object ...codecArgs) {
		super(rtpSession, 1);
		setCodec(codecType.createCodec(codecArgs));
	}
	@Override
	public void playToSink() {
		try{
			SipLogger.debug("Play (sync) using: " +  getCodec().getClass().getSimpleName());
			Ln.d("AudioPlay", "Play (sync) using: " +  getCodec().getClass().getSimpleName());
			final Out<Integer> rtpDataLength = new Out<Integer>();
			final Out<Boolean> streamClosed = new Out<Boolean>();

			// -19 is Android's urgent-audio thread priority.
			Process.setThreadPriority(-19);

			while(isPlaying()){
				final byte []rtpData = readPacket(rtpDataLength, streamClosed);

				if(streamClosed.value){
					Ln.d("AudioPlay", "PlayStream is closed.");
					break;			
				}

				if(null != rtpData){
					int nRead = rtpDataLength.value;
					// Takes a pooled buffer for each packet, unlike playToTrack, which reuses a
					// single buffer.
					final short []pcmBuffer = ShortArrayPool.getInstance().acquire(getCodec().getSampleCount());
					int nDecoded = getCodec().decode(rtpData, nRead, pcmBuffer);

					// drop quiet frames when the output buffer cannot take them
					if(getAvailableSpace() < nDecoded && isSilence(pcmBuffer, nDecoded, 35)){
						Ln.d("AudioPlay", "Dropping Silence Packet!");
						continue;
					}
					getSink().writeFrames(pcmBuffer, pcmBuffer.length);					
					ByteArrayDepot.instance().deposit(rtpData);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			SipLogger.debug("Playing stopped.");
			Ln.d("AudioPlay", "Playing stopped.");
		}
	}

	@Override
	public void playToTrack() {
		try{
			SipLogger.debug("Play using: " +  getCodec().getClass().getSimpleName());

			// Allocated once and reused for every packet.
			final short []pcmBuffer = new short[getCodec().getSampleCount()];
			final short []pcmBufferSilence = new short[getCodec().getSampleCount()];
			final Out<Integer> rtpDataLength = new Out<Integer>();
			final Out<Boolean> streamClosed = new Out<Boolean>();

			Process.setThreadPriority(-19);

			// Starts the track unless a sink is set.
			startWhenIdle();

			while(isPlaying()){
				final byte []rtpData = readPacket(rtpDataLength, streamClosed);

				if(streamClosed.value){
					// Returning still runs finally, which stops the track.
					return;			
				}

				if(null != rtpData){
					int nRead = rtpDataLength.value;
					int nDecoded = getCodec().decode(rtpData, nRead, pcmBuffer);

					if(getBufferedSamples() == 0){
						Ln.d("AudioPlay", "AudioTrack buffer is empty!");
						Ln.d("AudioPlay", "***");
					}

					// Example: with 100 samples of space, a 160-sample frame whose samples all lie
					// within ±35 is skipped. A louder frame is written anyway, and writeSamples
					// keeps writing until the track takes it.
					if(getAvailableSpace() < nDecoded && isSilence(pcmBuffer, nDecoded, 35)){
						Ln.d("AudioPlay", "Dropping Silence Packet!");
						continue;
					}

					// Writes the whole buffer length rather than nDecoded.
					writeSamples(pcmBuffer, pcmBuffer.length);
					ByteArrayDepot.instance().deposit(rtpData);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			stopWhenIdle();
			Ln.d("AudioPlay", "Playing stopped");
			SipLogger.debug("Playing stopped.");
		}
	}

	/**
	 * Same contract as NativePlayer.readPacket: returns null on timeout or a closed stream, sets
	 * the out parameters for the caller, and logs reads over 80 ms.
	 */
	public byte[] readPacket(final Out<Integer> rtpDataLength, final Out<Boolean> streamClosed) {
		RTPPacket p = null;
		byte []data = null;

		try {
			final long start = System.currentTimeMillis();
			p = getReader().read();
			final long duration = System.currentTimeMillis() - start;			
			if (duration > 80) {
				Ln.d("AudioPlay", "Late packet: " + duration + ", available: " + getReader().available());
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
			Ln.d("AudioPlay", "Timeout receiving data!");
		} else {
			RtpPacketDepot.instance().deposit(p);
			if (null != rtpDataLength) {
				rtpDataLength.value = p.getDataLength();
			}
			data = p.getData();
		}
		return data;
	}

	/**
	 * Returns true only when each of the first length samples has a magnitude at most threshold,
	 * so length 0 counts as silence. With threshold 35, {10, -35, 20} is silent and {10, -36} is
	 * not.
	 */
	public static boolean isSilence(final short []audio, int length, final int threshold) {
		boolean silence = false;
		for (int i = 0; i < length; i++) {
			if (Math.abs(audio[i]) > threshold) {
				return silence;
			}
		}
		silence = true;
		return silence;
	}

}

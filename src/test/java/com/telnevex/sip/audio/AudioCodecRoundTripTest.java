/*
 * Encodes generated tones with each SIP codec, decodes them back, and scores the result by its
 * best normalised correlation with the input over a small range of delays. The G.711 encoders are
 * decoded through AudioSystem format conversion. GSM, Speex and iLBC go packet by packet, each
 * packet wrapped in an RTPPacket, into their decoder. codecSingletons drives the CodecSpeex and
 * CodecILBC singletons directly with 160-sample frames. The last two tests check the RTP play
 * streams: a packet that lands just before the reader waits, and packets across the 16-bit
 * sequence wrap.
 */
package com.telnevex.sip.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmevia.codecs.CodecILBC;
import com.belmevia.codecs.CodecSpeex;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;
import com.telnevex.rtpv2.RTPStreamV2;
import com.telnevex.sip.audio.decoder.AudioDecoder;
import com.telnevex.sip.audio.decoder.GSMDecoder;
import com.telnevex.sip.audio.decoder.ILBCDecoder;
import com.telnevex.sip.audio.decoder.SPEEXDecoder;
import com.telnevex.sip.audio.encoder.ALAWEncoder;
import com.telnevex.sip.audio.encoder.AudioEncoder;
import com.telnevex.sip.audio.encoder.GSMEncoder;
import com.telnevex.sip.audio.encoder.ILBCEncoder;
import com.telnevex.sip.audio.encoder.SPEEXEncoder;
import com.telnevex.sip.audio.encoder.ULAWEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Two seconds of speech-band tones through the encoders and decoders a SIP line uses (PCMU,
 * PCMA, GSM, Speex, iLBC) and back: the result must follow the input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioCodecRoundTripTest {

	/**
	 * Two seconds at 8000 Hz; 16000 is a multiple of 160, so the input splits into exactly 100
	 * frames of 20 ms.
	 */
	private static final int SAMPLES = 16000;

	private static byte[] tones() {
		byte[] pcm = new byte[2 * SAMPLES];
		for (int i = 0; i < SAMPLES; i++) {
			double t = i / 8000.0;
			// Peaks at most 6000 + 3000 = 9000, well inside the 16-bit range; the two bytes below
			// store each sample little-endian, low byte first.
			int s = (int) (6000 * Math.sin(2 * Math.PI * 440 * t) + 3000 * Math.sin(2 * Math.PI * 1100 * t));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	private static AudioInputStream pcmStream(byte[] pcm) {
		return new AudioInputStream(new ByteArrayInputStream(pcm), AudioUtil.getPCMFormat8000(), pcm.length / 2);
	}

	private static short[] samples(byte[] pcm, int len) {
		short[] s = new short[len / 2];
		for (int i = 0; i < s.length; i++) {
			// The low byte is masked to stay unsigned, while the high byte keeps its sign, which
			// rebuilds the signed sample; an odd trailing byte is dropped.
			s[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
		}
		return s;
	}

	/** best normalised correlation of out against in over delays 0..maxLag, skipping the first 100 ms. */
	private static double correlation(short[] in, short[] out, int maxLag) {
		// Stays -1 if every lag has all-zero input or output after the skipped start.
		double best = -1;
		for (int lag = 0; lag <= maxLag; lag++) {
			double xy = 0, xx = 0, yy = 0;
			// Starts at sample 800, 100 ms at 8000 Hz, and stops at whichever array ends first
			// once the output is shifted by lag.
			for (int i = 800; i + lag < out.length && i < in.length; i++) {
				xy += in[i] * (double) out[i + lag];
				xx += in[i] * (double) in[i];
				yy += out[i + lag] * (double) out[i + lag];
			}
			if (xx > 0 && yy > 0) {
				// Gain does not matter, only shape: output equal to half the input gives 0.5·xx /
				// sqrt(xx · 0.25·xx) = 1.
				best = Math.max(best, xy / Math.sqrt(xx * yy));
			}
		}
		return best;
	}

	private static byte[] roundTrip(AudioEncoder encoder, AudioDecoder decoder, byte[] pcm) {
		encoder.setSourceStream(pcmStream(pcm));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] audio = new byte[4000];
		byte[] packet;
		int packets = 0;
		// Stops at 100 packets even if the encoder offers more; the assertion below fails if it
		// offers fewer.
		while ((packet = encoder.getEncodedPacket()) != null && packets < SAMPLES / 160) {
			RTPPacket rtp = new RTPPacket();
			rtp.setData(packet.clone(), packet.length);
			int n = decoder.decodePacket(rtp, audio);
			out.write(audio, 0, n);
			packets++;
		}
		assertEquals(SAMPLES / 160, packets);
		return out.toByteArray();
	}

	private static byte[] g711RoundTrip(AudioEncoder encoder, AudioFormat format, byte[] pcm) throws Exception {
		encoder.setSourceStream(pcmStream(pcm));
		ByteArrayOutputStream coded = new ByteArrayOutputStream();
		byte[] packet;
		while ((packet = encoder.getEncodedPacket()) != null) {
			// One byte per sample, so 100 packets of 160 give exactly the 16000 coded bytes
			// checked below.
			assertEquals(160, packet.length);
			coded.write(packet);
		}
		assertEquals(SAMPLES, coded.size());
		// Converts the μ-law or A-law bytes back to 16-bit PCM; the length is SAMPLES frames
		// because each coded frame is one byte.
		AudioInputStream back = AudioSystem.getAudioInputStream(AudioUtil.getPCMFormat8000(),
				new AudioInputStream(new ByteArrayInputStream(coded.toByteArray()), format, SAMPLES));
		byte[] decoded = new byte[2 * SAMPLES];
		int n = 0, r;
		// read may return fewer bytes than asked for, so it loops until the buffer is full or the
		// stream ends.
		while (n < decoded.length && (r = back.read(decoded, n, decoded.length - n)) > 0) {
			n += r;
		}
		assertEquals(decoded.length, n);
		return decoded;
	}

	@Test
	public void ulaw() throws Exception {
		byte[] pcm = tones();
		byte[] out = g711RoundTrip(new ULAWEncoder(), AudioUtil.getULAWFormat(), pcm);
		// Lag 0 only: the G.711 paths are compared sample for sample, with no delay allowed.
		assertTrue(correlation(samples(pcm, pcm.length), samples(out, out.length), 0) > 0.995);
	}

	@Test
	public void alaw() throws Exception {
		byte[] pcm = tones();
		byte[] out = g711RoundTrip(new ALAWEncoder(), AudioUtil.getALAWFormat(), pcm);
		assertTrue(correlation(samples(pcm, pcm.length), samples(out, out.length), 0) > 0.995);
	}

	@Test
	public void gsm() {
		byte[] pcm = tones();
		byte[] out = roundTrip(new GSMEncoder(), new GSMDecoder(), pcm);
		assertEquals(pcm.length, out.length);
		// Allows up to 200 samples, 25 ms, of decoder delay.
		double c = correlation(samples(pcm, pcm.length), samples(out, out.length), 200);
		assertTrue("GSM correlation " + c, c > 0.8);
	}

	@Test
	public void speex() throws Exception {
		// Binding port 0 yields a free UDP port, which is closed again so the RTPSession can take
		// it.
		DatagramSocket free = new DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		byte[] pcm = tones();
		byte[] out = roundTrip(new SPEEXEncoder(new RTPSession(java.net.InetAddress.getLoopbackAddress().getHostAddress(), port)), new SPEEXDecoder(), pcm);
		assertEquals(pcm.length, out.length);
		// Allows up to 400 samples, 50 ms, of delay and accepts 0.5, the loosest bounds in this
		// class.
		double c = correlation(samples(pcm, pcm.length), samples(out, out.length), 400);
		assertTrue("Speex correlation " + c, c > 0.5);
	}

	@Test
	public void ilbc() {
		byte[] pcm = tones();
		byte[] out = roundTrip(new ILBCEncoder(), new ILBCDecoder(), pcm);
		assertEquals(pcm.length, out.length);
		double c = correlation(samples(pcm, pcm.length), samples(out, out.length), 10);
		assertTrue("iLBC correlation " + c, c > 0.8);
	}

	@Test
	public void codecSingletons() {
		short[] in = samples(tones(), 2 * SAMPLES);
		short[] outSpeex = new short[SAMPLES];
		short[] outIlbc = new short[SAMPLES];
		byte[] rtp = new byte[160];
		byte[] ilbc = new byte[38];
		short[] frame = new short[160];
		short[] decoded = new short[160];
		assertNotNull(CodecSpeex.instance());
		for (int f = 0; f < SAMPLES / 160; f++) {
			System.arraycopy(in, 160 * f, frame, 0, 160);
			// n, the coded length written into rtp, is what decode reads back; each decoded frame
			// must again be 160 samples.
			int n = CodecSpeex.instance().encode(frame, rtp);
			assertTrue(n > 0);
			assertEquals(160, CodecSpeex.instance().decode(rtp, n, decoded));
			System.arraycopy(decoded, 0, outSpeex, 160 * f, 160);
			// 38 bytes per 160-sample frame is iLBC's 20 ms mode.
			assertEquals(38, CodecILBC.instance().encode(frame, ilbc));
			assertEquals(160, CodecILBC.instance().decode(ilbc, decoded));
			System.arraycopy(decoded, 0, outIlbc, 160 * f, 160);
		}
		assertTrue(correlation(in, outSpeex, 400) > 0.5);
		assertTrue(correlation(in, outIlbc, 10) > 0.8);
	}

	/** A packet that reaches the play stream between its reader's test for data and its wait still wakes the reader. */
	@Test
	public void packetBeforeTheWaitWakesTheReader() throws Exception {
		DatagramSocket free = new DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		final RTPPacket rtp = new RTPPacket();
		rtp.setSequenceNumber(1);
		rtp.setTimeStamp(160);
		rtp.setData(new byte[] {42}, 1);
		// On the first wait only, another thread delivers the packet and finishes, up to 500 ms,
		// before the real wait starts, which forces the timing the test names.
		final RTPStream stream = new RTPStream(new RTPSession(java.net.InetAddress.getLoopbackAddress().getHostAddress(), port)) {
			private boolean arrived;

			@Override
			public void waitGroup(long timeout) {
				if (!arrived) {
					arrived = true;
					Thread receiver = new Thread(() -> handleRTPEvent(rtp));
					receiver.start();
					try {
						receiver.join(500);
					} catch (InterruptedException e) {
					}
				}
				super.waitGroup(timeout);
			}
		};
		// -2 marks that read never returned.
		final int[] read = {-2};
		Thread reader = new Thread(() -> {
			try {
				read[0] = stream.read();
			} catch (java.io.IOException e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// If the reader is still blocked after 5 s, read[0] stays -2 and the assertion fails; the
		// daemon flag keeps that thread from holding the JVM open.
		reader.join(5000);
		stream.close();
		assertEquals(42, read[0]);
	}

	/** The packets after the 16-bit sequence number wraps from 65535 to 0 still reach the reader, in order. */
	@Test
	public void packetsGoOnPastTheSequenceWrap() throws Exception {
		DatagramSocket free = new DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		RTPStreamV2 stream = new RTPStreamV2(new RTPSession(java.net.InetAddress.getLoopbackAddress().getHostAddress(), port));
		stream.setTimeout(1);
		// The timestamps 160, 320, 480 and 640 keep rising, so only the sequence number wraps.
		int[] seq = {65534, 65535, 0, 1};
		for (int i = 0; i < seq.length; i++) {
			RTPPacket rtp = new RTPPacket();
			rtp.setSequenceNumber(seq[i]);
			rtp.setTimeStamp(160 * (i + 1));
			rtp.setData(new byte[] {(byte) i}, 1);
			// All four are queued before any read, so read has to place 0 and 1 after 65535 rather
			// than before 65534.
			stream.handleRTPEvent(rtp);
		}
		for (int i = 0; i < seq.length; i++) {
			RTPPacket rtp = stream.read();
			assertNotNull("packet " + i + " (sequence " + seq[i] + ")", rtp);
			// Data byte i names the packet, so the i-th read must return the i-th one sent.
			assertEquals(i, rtp.getData()[0]);
		}
		stream.close();
	}
}

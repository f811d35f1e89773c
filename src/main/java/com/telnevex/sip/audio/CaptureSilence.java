/*
 * Sends encoded audio over RTP from a queue of input streams; the constructor queues a single
 * SilenceAudioInputStream. run takes each stream from nextStream, which closes the previous one,
 * builds an encoder for the session's payload type and sends packets. It sleeps after every fifth
 * packet so that sending keeps roughly to real time. stopProcessing clears active, which ends the
 * send loop; the queue is then drained and the thread finishes.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.encoder.ALAWEncoder;
import com.telnevex.sip.audio.encoder.AudioEncoder;
import com.telnevex.sip.audio.encoder.GSMEncoder;
import com.telnevex.sip.audio.encoder.SPEEXEncoder;
import com.telnevex.sip.audio.encoder.ULAWEncoder;
import com.telnevex.sip.audio.streams.SilenceAudioInputStream;

import java.io.IOException;
import java.util.LinkedList;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

public class CaptureSilence extends Capture {

    protected AudioInputStream lowRateStream = null;
    protected LinkedList<AudioInputStream> inputStreams = new LinkedList<AudioInputStream>();
    protected volatile boolean active = true;

    public CaptureSilence(RTPSession rtpSession) {
        setRtpSession(rtpSession);
        initAudioStreams();

    }

    protected void initAudioStreams() {
        SilenceAudioInputStream stream = new SilenceAudioInputStream();
        inputStreams.addLast(stream);
    }

    /**
     * Besides clearing active, it notifies the group and wakes any thread waiting on this object's
     * monitor.
     */
    public void stopProcessing() {
        SipLogger.debug("Capture: StopProcessing()");
        active = false;
        notifyGroup();
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Closes the previously returned stream before handing out the next, so at most one queued
     * stream stays open. When the queue is empty, it closes the last stream and returns null,
     * which ends run.
     */
    protected AudioInputStream nextStream() {
        if (inputStreams.isEmpty()) {
            if (lowRateStream != null) {
                try {
                    lowRateStream.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        } else {
            if (lowRateStream != null) {
                try {
                    lowRateStream.close();
                } catch (IOException ignored) {
                }
            }
            lowRateStream = inputStreams.removeFirst();
            return lowRateStream;
        }
    }

    public void run() {
        SipLogger.debug("Capture: CaptureSilence!");
        if (rtpSession == null) {
            SipLogger.error("CaptureSilence: No RTPSession defined!");
            return;
        }
        AudioInputStream source = null;
        try {
            while (true) {
                source = nextStream();
                if (source == null) {
                    break;
                }
                javaport.sound.sampled.AudioFormat pcmFormat = source.getFormat();
                // For an 8 kHz 16-bit mono stream: 320 / 2 = 160 frames, then 160 / 8000 * 1000 =
                // 20 ms.
                float msPerPacket = AudioUtil.getPCMBufferSize(pcmFormat) / pcmFormat.getFrameSize() / pcmFormat.getFrameRate() * 1000;
                // Subtracting 2 ms per packet means five 20 ms packets are budgeted 5 * 18 = 90 ms
                // instead of 100 ms.
                long msPerPacketInt = ((long) msPerPacket) - 2;
                SipLogger.debug("MS per Packet : " + msPerPacket + " / " + msPerPacketInt);

                long time = System.currentTimeMillis();
                int loop = 0;
                AudioEncoder encoder;
                switch (rtpSession.getPayloadType()) {
                    case 8:
                        encoder = new ALAWEncoder();
                        encoder.setSourceStream(source);
                        break;
                    case 0:
                        encoder = new ULAWEncoder();
                        encoder.setSourceStream(source);
                        break;
                    case 3:
                        encoder = new GSMEncoder();
                        encoder.setSourceStream(source);
                        break;
                    case 97:
                        encoder = new SPEEXEncoder(rtpSession);
                        encoder.setSourceStream(source);
                        break;
                    // Payload type 98 has no case here. Unsupported types return, and the finally
                    // block closes the current stream.
                    default:
                        return;
                }

                while (active) {
                    byte rtp[] = encoder.getEncodedPacket();
                    // End of this stream; the outer loop moves on to the next queued one.
                    if (rtp == null) {
                        SipLogger.debug("End of Stream reached!");
                        break;
                    }
                    rtpSession.sendRTPPacket(rtp);
                    loop++;
                    // pace sending: after every 5 packets wait out the remaining time
                    if (loop % 5 == 0) {
                        // Example: with an 18 ms budget and 30 ms spent since the last checkpoint,
                        // the thread sleeps 90 - 30 = 60 ms. If more than 90 ms have passed, there
                        // is no sleep and the clock is simply reset.
                        long sleep = 5 * msPerPacketInt - (System.currentTimeMillis() - time);
                        if (sleep > 0) {
                            Thread.sleep(sleep);
                        }
                        time = System.currentTimeMillis();
                    }
                }
            }
        } catch (Exception e) {
            SipLogger.error("CaptureTestCall", e);
        } finally {
            SipLogger.debug("Capture: Closing sourceStream...");
            // After a normal finish, source is null because nextStream returned null. This close
            // therefore runs only when an exception or early return left a stream open.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            SipLogger.debug("Capture: ...done!");
        }
    }
}

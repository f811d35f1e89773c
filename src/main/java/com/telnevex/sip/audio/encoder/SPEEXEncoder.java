/*
 * Encodes PCM with the Speex encoder and adjusts its quality to the data rate measured by the RTP
 * session. setSourceStream picks a Speex mode from the sample rate, initialises the encoder and
 * starts the quality timer. Each packet call then checks that timer, re-initialises the encoder
 * with a new quality once it expires, and encodes whatever was read into a newly sized array.
 * Packets can vary in length, and null means end of stream or an IOException.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import java.io.IOException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

import org.xiph.speex.SpeexEncoder;

public class SPEEXEncoder extends AudioEncoder {
    protected RTPSession rtpSession = null;
    protected float sampleRate = 0;
    /**
     * This is only a default, because setSourceStream replaces it with the stream's channel count.
     */
    protected int channels = 2;
    protected int mode = 0;
    protected int quality = 8;
    protected SpeexEncoder speexEncoder = null;
    protected byte sourceBuffer[] = null;
    protected int bufferSize = 0;
    /**
     * Wall-clock deadline, in milliseconds, for the next quality check.
     */
    protected long qTimer = 0;

    public SPEEXEncoder(RTPSession rtpSession) {
        this.rtpSession = rtpSession;
    }

    @Override
	public byte[] getEncodedPacket() {
        byte[] result = null;

        try {
            packetCount++;

            int bytesRead = this.sourceStream.read(sourceBuffer, 0, bufferSize);

            // Update encoder quality every 5 sec
            if (System.currentTimeMillis() > qTimer) {
                int iQuality = this.getQualityByBandwith();
                // Example: at quality 4 a data rate of 16 gives iQuality 4, which matches, so
                // quality rises to 7. At the next check the same rate gives 4, which no longer
                // matches 7, so quality falls back to 4. A rate of 22 or more gives 8, and 8 then
                // stays in place.
                if (iQuality == quality &&
                        iQuality < 8) {
                    if (quality <= 5) {
                        quality = iQuality + 3;
                    } else {
                        quality = iQuality + 1;
                    }
                } else {
                    quality = iQuality;
                }
                speexEncoder.init(mode, quality, (int) sampleRate, channels);
                SipLogger.debug("Quality : " + quality);
                // After this, checks repeat every 5 s, while the first check comes 6 s after
                // setSourceStream.
                qTimer = System.currentTimeMillis() + 5 * 1000;
            }

            if (bytesRead != -1) {
                // Check silence frame
                checkSilence(sourceBuffer);

                speexEncoder.processData(sourceBuffer, 0, bytesRead);
                // A new array is made for each packet, sized to what the encoder produced.
                result = new byte[speexEncoder.getProcessedDataByteSize()];
                speexEncoder.getProcessedData(result, 0);
            }
        } catch (IOException ex) {
            result = null;
        }

        return result;
    }

    @Override
	public byte[] getSilencePacket() {
        byte[] result = null;

        try {
            packetCount++;

            int bytesRead = this.sourceStream.read(this.sourceBuffer, 0,
                    bufferSize);

            // At end of stream bytesRead is -1, so nothing is zeroed.
            for (int i = 0; i < bytesRead; i++) {
                this.sourceBuffer[i] = 0;
            }

            // Update encoder quality every 5 sec
            if (System.currentTimeMillis() > qTimer) {
                int iQuality = this.getQualityByBandwith();
                if (iQuality == quality &&
                        iQuality < 8) {
                    if (quality <= 5) {
                        quality = iQuality + 3;
                    } else {
                        quality = iQuality + 1;
                    }
                } else {
                    quality = iQuality;
                }
                speexEncoder.init(mode, quality, (int) sampleRate, channels);
                SipLogger.debug("Quality : " + quality);
                qTimer = System.currentTimeMillis() + 5 * 1000;
            }

            if (bytesRead != -1) {
                speexEncoder.processData(sourceBuffer, 0, bytesRead);
                result = new byte[speexEncoder.getProcessedDataByteSize()];
                speexEncoder.getProcessedData(result, 0);
            }
        } catch (IOException ex) {
            result = null;
        }

        return result;
    }

    @Override
	public void setSourceStream(AudioInputStream sourceStream) {
        AudioFormat audioFormat = sourceStream.getFormat();
        this.sampleRate = audioFormat.getSampleRate();
        this.channels = audioFormat.getChannels();

        this.mode = 0;
        // For example, 8000 Hz gives mode 0, 16000 Hz gives mode 1 and 32000 Hz gives mode 2.
        if (this.sampleRate < 12000) {
            this.mode = 0;
        } else if (this.sampleRate < 24000) {
            this.mode = 1;
        } else {
            this.mode = 2;
        }

        this.quality = 8;
        this.speexEncoder = new SpeexEncoder();

        SipLogger.debug("Capture: Using mode: " + this.mode + ", sampleRate: " +
                this.sampleRate + ", channels: " + this.channels +
                ", quality: " +
                this.quality);
        speexEncoder.init(this.mode, this.quality, (int) this.sampleRate,
                this.channels);
        speexEncoder.getEncoder().setComplexity(7);
        speexEncoder.getEncoder().setVad(false);
        speexEncoder.getEncoder().setDtx(false);
        // This is the byte count for one frame of 16-bit samples: with one channel and a frame
        // size of 160 it comes to 320.
        this.bufferSize = this.channels * 2 * this.speexEncoder.getFrameSize();

        SipLogger.debug("Capture: Speex Framesize : " + this.bufferSize
                + " / " + this.speexEncoder.getFrameSize());

        // The buffer is much larger than bufferSize, but every read is still limited to bufferSize
        // bytes.
        this.sourceBuffer = new byte[50000];
        qTimer = System.currentTimeMillis() + 6 * 1000;

        super.setSourceStream(sourceStream);
    }

    protected int getQualityByBandwith() {
        int result;
        // Maps the session data rate to a quality step: a rate of 20 gives 6, a rate of 14 gives
        // 2, and a rate of 13 or less gives 1.
        if (rtpSession.getDataRate() >= 22) {
            result = 8;
        } else if (rtpSession.getDataRate() > 18) {
            result = 6;
        } else if (rtpSession.getDataRate() > 15) {
            result = 4;
        } else if (rtpSession.getDataRate() > 13) {
            result = 2;
        } else {
            result = 1;
        }
        return result;
    }
}

/*
 * Passes PCM from the source stream through an iLBC encoder and returns one encoded packet per
 * call. setSourceStream creates and opens a new encoder, sizes the output buffer from the
 * encoder's packet size, and sizes the input buffer from the stream format. The packet methods
 * count every call, return null at end of stream, and log any exception before returning null.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.logger.SipLogger;
import com.telnevex.sip.audio.AudioUtil;

import javaport.sound.sampled.AudioInputStream;

public class ILBCEncoder extends AudioEncoder {
    protected net.java.sip.communicator.impl.media.
            codec.ilbc.ILBCEncoder encoder;
    protected byte sourceBuffer[] = null;
    protected int bufferSize = 0;
    /**
     * Sized to exactly one encoded packet and returned directly, so its contents change on the
     * next call and a caller must use it before then.
     */
    byte[]  outputBuffer=null;

    @Override
	public byte[] getEncodedPacket() {
        byte[] result = null;

        try {
            packetCount++;

            int bytesRead = this.sourceStream.read(sourceBuffer, 0, bufferSize);

            if (bytesRead != -1) {
                // Check silence frame
                checkSilence(sourceBuffer);
                // Only bytesRead input bytes are handed to the encoder, together with the full
                // capacity of the output buffer.
                encoder.process(sourceBuffer,
                          bytesRead, outputBuffer, outputBuffer.length);
                result = outputBuffer;
            }
        } catch (Exception ex) {
            SipLogger.error("ILBCEncoder:getEncodedPacket",ex);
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

            // At end of stream bytesRead is -1, so this loop does nothing and the check below
            // returns null.
            for (int i = 0; i < bytesRead; i++) {
                this.sourceBuffer[i] = 0;
            }
            if (bytesRead != -1) {
                encoder.process(sourceBuffer,
                        bytesRead, outputBuffer, outputBuffer.length);
                result = outputBuffer;
            }
        } catch (Exception ex) {
            SipLogger.error("ILBCEncoder:getEncodedPacket",ex);
            result = null;
        }

        return result;
    }

    @Override
	public void setSourceStream(AudioInputStream sourceStream) {
        // Every new stream gets a newly created and opened encoder instead of reusing the previous
        // one.
        encoder = new net.java.sip.communicator.
                    impl.media.codec.ilbc.ILBCEncoder();
        encoder.open();
        // The output size comes from the encoder and the input size from the stream format, and
        // the debug line below logs both values.
        outputBuffer=new byte[encoder.getEncodedPacketSize()];
        this.bufferSize = AudioUtil.getPCMBufferSize(sourceStream.getFormat());
        this.sourceBuffer = new byte[bufferSize];
        SipLogger.debug("Capture: iLBC Framesize : " + bufferSize
                + " / " + encoder.getEncodedPacketSize());

        super.setSourceStream(sourceStream);
    }
}

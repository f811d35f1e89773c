/*
 * Encodes 16-bit PCM from the source stream into fixed-size frames using the Tritonus GSM encoder.
 * Each call reads one buffer, turns its first 160 samples into shorts using the stream's byte
 * order, and encodes them into a 33-byte output array. setSourceStream must run first, because it
 * sizes the read buffer and records the endianness that the conversion depends on.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.sip.audio.AudioUtil;

import java.io.IOException;

import javaport.sound.sampled.AudioInputStream;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.share.sampled.TConversionTool;

public class GSMEncoder extends AudioEncoder {
    protected byte sourceBuffer[] = null;
    protected int bufferSize = 0;
    protected Encoder encoder;
    protected boolean isBigEndian;
    protected short[] shortBuffer;
    protected byte[] outputBuffer;

    public GSMEncoder() {
        encoder = new Encoder();
        // Both arrays are allocated once here and reused on every packet call.
        shortBuffer = new short[160];
        outputBuffer = new byte[33];
    }

    @Override
	public byte[] getEncodedPacket() {
        byte[] result = null;
        try {
            packetCount++;

            int bytesRead = this.sourceStream.read(sourceBuffer, 0, bufferSize);
            if (bytesRead != -1) {
                // Check silence frame
                checkSilence(sourceBuffer);
                // Conversion always reads bytes 0 to 319 of sourceBuffer, two bytes per sample, so
                // bufferSize must be at least 320.
                for (int i = 0; i < 160; i++) {
                    shortBuffer[i] = TConversionTool.bytesToShort16(
                            sourceBuffer, i * 2, isBigEndian);
                }
                encoder.encode(shortBuffer, outputBuffer);
                // The same outputBuffer array is returned every time, so a caller must send or
                // copy it before asking for the next packet.
                result = outputBuffer;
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
            // The whole buffer is zeroed, not just the bytesRead bytes, so every sample fed to the
            // encoder is zero.
            for (int i = 0; bytesRead != -1 && i < bufferSize; i++) {
                this.sourceBuffer[i] = 0;
            }

            if (bytesRead != -1) {
                for (int i = 0; i < 160; i++) {
                    shortBuffer[i] = TConversionTool.bytesToShort16(
                            sourceBuffer, i * 2, isBigEndian);
                }
                encoder.encode(shortBuffer, outputBuffer);
                result = outputBuffer;

            }
        } catch (IOException ex) {
            result = null;
        }

        return result;
    }

    @Override
	public void setSourceStream(AudioInputStream sourceStream) {
        // The stream is used as given, with no format conversion, so it must already supply 16-bit
        // samples.
        this.bufferSize = AudioUtil.getPCMBufferSize(sourceStream.getFormat());
        this.sourceBuffer = new byte[bufferSize];
        isBigEndian = sourceStream.getFormat().isBigEndian();
        super.setSourceStream(sourceStream);
    }
}

/*
 * Converts the source audio to A-law through a format conversion stream, then hands out each read
 * from that converted stream as a new byte array. setSourceStream must be called before either
 * packet method, because it builds the read buffer and output stream they reuse. Both packet
 * methods increment the inherited packet counter even on a call that reaches end of stream, and
 * they return null at end of stream or on an IOException.
 */
package com.telnevex.sip.audio.encoder;

import com.telnevex.sip.audio.AudioUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;

public class ALAWEncoder extends AudioEncoder {
    protected byte sourceBuffer[] = null;
    protected int bufferSize = 0;
    protected ByteArrayOutputStream baos = null;

    @Override
	public byte[] getEncodedPacket() {
        byte[] result = null;

        try {
            packetCount++;

            // A read may return fewer than bufferSize bytes, and only bytesRead bytes are copied,
            // so the last packet can be shorter than the rest.
            int bytesRead = this.sourceStream.read(sourceBuffer, 0, bufferSize);

            if (bytesRead != -1) {
                baos.reset();
                baos.write(this.sourceBuffer, 0, bytesRead);
                // toByteArray creates a new array on each call, so a caller can keep the packet
                // while sourceBuffer and baos are reused.
                result = baos.toByteArray();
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

            // Real audio is still read and then discarded, so the stream moves forward by the same
            // amount as it would for a normal packet.
            int bytesRead = this.sourceStream.read(sourceBuffer, 0, bufferSize);

            if (bytesRead != -1) {
                // Fill with A-law silence
                for (int i = 0; i < bytesRead; i++) {
                    this.sourceBuffer[i] = (byte)213;
                }
                baos.reset();
                baos.write(this.sourceBuffer, 0, bytesRead);
                result = baos.toByteArray();
            }
        } catch (IOException ex) {
            result = null;
        }

        return result;
    }

    @Override
	public void setSourceStream(AudioInputStream sourceStream) {
        // Convert to the target encoding format
        AudioFormat targetEncoding = AudioUtil.getALAWFormat();

        AudioInputStream encodedStream =
                AudioSystem.getAudioInputStream(targetEncoding, sourceStream);

        // The buffer is sized from the A-law target format, not the source format, because all
        // reads come from the converted stream.
        this.bufferSize = AudioUtil.getPCMBufferSize(targetEncoding);
        this.sourceBuffer = new byte[bufferSize];
        this.baos = new ByteArrayOutputStream(bufferSize);

        super.setSourceStream(encodedStream);
    }
}

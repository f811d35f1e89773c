/*
 * Supplies fixed AudioFormat descriptions for capture and encoding: 8 kHz mono μ-law, A-law and
 * GSM 06.10, and 16-bit signed little-endian mono PCM at 44.1 or 8 kHz. It also sizes PCM buffers
 * to whole frames holding 10, 20 or 30 ms of audio, and tests a 16-bit buffer for silence against
 * a threshold. All methods are static and keep no state.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;

import javaport.sound.sampled.AudioFormat;

public class AudioUtil {

    public static AudioFormat getULAWFormat() {
        return new AudioFormat(javaport.sound.sampled.AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);
    }

    public static AudioFormat getALAWFormat() {
        return new AudioFormat(javaport.sound.sampled.AudioFormat.Encoding.ALAW, 8000f, 8, 1, 1, 8000f, false);
    }

    public static AudioFormat getGSM610Format() {
        // GSM frames are 33 bytes at 50 frames per second; the -1 leaves the sample size
        // unspecified.
        return new AudioFormat(new AudioFormat.Encoding("GSM0610"), 8000f, -1, 1, 33, 50f, false);
    }

    public static AudioFormat getPCMFormat44100() {
        return new AudioFormat(javaport.sound.sampled.AudioFormat.Encoding.PCM_SIGNED, 44100f, 16, 1, 2, 44100f, false);
    }

    public static AudioFormat getPCMFormat8000() {
        return new AudioFormat(javaport.sound.sampled.AudioFormat.Encoding.PCM_SIGNED, 8000f, 16, 1, 2, 8000f, false);
    }

    public static int getPCMBufferSize(AudioFormat format) {
        // Worked example: for 44100 Hz with 2-byte frames, 20 * 44.1 * 2 = 1764, then 1764 / 2 =
        // 882 frames, times 2 gives 1764 bytes. At 8000 Hz the result is 320 bytes. Dividing and
        // multiplying back rounds down to a whole number of frames.
        int bufferSize = format.getFrameSize();
        bufferSize *= (((int) (20 * (format.getSampleRate() / 1000) * bufferSize)) / bufferSize);
        SipLogger.debug("PCMBufferSize : " + bufferSize);
        return bufferSize;
    }

    public static int getPCMBufferSize30ms(AudioFormat format) {
        int bufferSize = format.getFrameSize();
        bufferSize *= (((int) (30 * (format.getSampleRate() / 1000) * bufferSize)) / bufferSize);
        SipLogger.debug("PCMBufferSize : " + bufferSize);
        return bufferSize;
    }

    public static int getPCMBufferSize10ms(AudioFormat format) {
        int bufferSize = format.getFrameSize();
        bufferSize *= (((int) (10 * (format.getSampleRate() / 1000) * bufferSize)) / bufferSize);
        SipLogger.debug("PCMBufferSize : " + bufferSize);
        return bufferSize;
    }

    /**
     * Returns true only if no sample exceeds vad in magnitude. With vad 500, a sample of ±500
     * still counts as silence and 501 does not. An empty array returns true. The length is
     * expected to be even, since each step reads two bytes.
     */
    public static boolean checkSilence(byte[] data, int vad) {
        boolean silence = true;
        for (int i = 0; i < data.length; i += 2) {
            // little-endian signed 16-bit sample
            short sample = (short) ((data[i] & 0xff) | ((data[i + 1] & 0xff) << 8));
            if ((sample > vad) || (sample < -vad)) {
                silence = false;
            }
        }
        return silence;
    }
}

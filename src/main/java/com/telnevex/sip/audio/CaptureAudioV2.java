/*
 * Captures microphone audio and sends it as RTP packets. run opens a 44.1 kHz 16-bit mono line on
 * the configured microphone mixer, or on the system default, raises its volume, resamples it to 8
 * kHz and hands that stream to captureAudio. captureAudio picks an encoder by the session's
 * payload type and sends packets until stopProcessing clears active, the stream ends or the line
 * closes. Opened streams are kept in openStreams so that the finally block of run can close them,
 * then stop, flush and close the line, whichever path ended the capture.
 */
package com.telnevex.sip.audio;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.encoder.ALAWEncoder;
import com.telnevex.sip.audio.encoder.AudioEncoder;
import com.telnevex.sip.audio.encoder.GSMEncoder;
import com.telnevex.sip.audio.encoder.ILBCEncoder;
import com.telnevex.sip.audio.encoder.SPEEXEncoder;
import com.telnevex.sip.audio.encoder.ULAWEncoder;

import java.util.LinkedList;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.Control;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.TargetDataLine;

import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;

public class CaptureAudioV2 extends Capture {

    protected TargetDataLine targetLine = null;
    /**
     * Volatile because stopProcessing runs on another thread while the send loop polls this flag
     * before each packet.
     */
    protected volatile boolean active = true;
    /**
     * The line buffer holds this many 20 ms chunks: 1764 * 6 = 10584 bytes at 44.1 kHz.
     */
    protected int bufferFactor = 6;
    protected AudioControl audioControl = null;

    public CaptureAudioV2(RTPSession rtpSession) {
        SipLogger.debug("CaptureAudioV2()");
        this.rtpSession = rtpSession;
        audioControl = new AudioControl();
    }

    /**
     * Only clears the flag. The capture thread finishes its current packet, leaves the loop and
     * releases the line in the finally block of run.
     */
    public void stopProcessing() {
        SipLogger.debug("CaptureAudioV2: StopProcessing()");
        active = false;
    }
    /**
     * Filled in run with the resampling stream first and the raw line stream second, so they are
     * closed in that order.
     */
    protected LinkedList<AudioInputStream> openStreams = new LinkedList<AudioInputStream>();

    /**
     * A failed close is ignored so the remaining streams still get closed. Clearing the list
     * afterwards makes a repeated call do nothing.
     */
    protected void closeStreams() {
        for (AudioInputStream ais : openStreams) {
            SipLogger.debug("Close Stream : " + ais.toString());
            try {
                ais.close();
            } catch (Exception ignored) {
            }
        }
        openStreams.clear();
    }

    public void run() {
        targetLine = null;
        try {
            AudioFormat format = AudioUtil.getPCMFormat44100();
            // 1764 bytes, which is 20 ms of 16-bit mono audio at 44.1 kHz.
            int bufferSize = AudioUtil.getPCMBufferSize(format);
            try {
                try {
                    // A failure to get a line from the configured mixer is logged, and the code
                    // falls through to the default mixer below.
                    if ((getAudioProperties() != null) && (getAudioProperties().getMicrophoneMixer() != null)) {
                        try {
                            targetLine = AudioControl.getTargetDataLine(getAudioProperties().getMicrophoneMixer(), format);
                        } catch (Exception e) {
                            targetLine = null;
                            SipLogger.error("captureSpeex", e);
                        }
                    }
                    if (targetLine == null) {
                        SipLogger.debug("Capture: Using Default Mixer!");
                        targetLine = AudioSystem.getTargetDataLine(format);
                    }
                    try {
                        // If opening fails, the line is closed and opened once more. A second
                        // failure reaches the catch blocks below and ends run.
                        targetLine.open(format, bufferSize * bufferFactor);
                    } catch (Exception e1) {
                        SipLogger.error("capture:TargetDataLine couldn't be opened!", e1);
                        try {
                            targetLine.close();
                        } catch (Exception ignored) {
                        }
                        targetLine.open(format, bufferSize * bufferFactor);
                    }
                    SipLogger.debug("Capture: Using Line Format " + targetLine.getFormat() + " / Buffer : " + targetLine.getBufferSize());
                    SipLogger.debug("Capture: Using Mixer " + targetLine.getClass().getSimpleName());
                    // The mixer and control listings are debug output only and do not change which
                    // line is used.
                    Mixer.Info mixerInfos[] = AudioSystem.getMixerInfo();
                    SipLogger.debug("Capture: Found Mixer : " + mixerInfos.length);
                    for (Mixer.Info info : mixerInfos) {
                        SipLogger.debug("Capture: Mixer : " + info.getName().toString() + " / " + info.getDescription());
                        SipLogger.debug("Capture: Info : " + AudioSystem.getMixer(info).getLineInfo().toString());
                    }
                    Control controls[] = targetLine.getControls();
                    SipLogger.debug("Capture: Found Controls : " + controls.length);
                    for (Control control : controls) {
                        SipLogger.debug("Capture: Control : " + control.getType().toString());
                    }
                    if (targetLine.isControlSupported(FloatControl.Type.VOLUME)) {
                        FloatControl control = (FloatControl) targetLine.getControl(FloatControl.Type.VOLUME);
                        // (max - min) / 100 * 100 is the full range, so this sets the control to
                        // its maximum, truncated to an int; for example, a 0.0 to 1.0 control is
                        // set to 1.
                        control.setValue((int) (((int) control.getMinimum() + (control.getMaximum() - control.getMinimum()) / 100 * 100)));
                    }
                } catch (LineUnavailableException e2) {
                    // Returning here still runs the outer finally block, which closes whatever
                    // part of the line was opened.
                    SipLogger.error("run", e2);
                    return;
                } catch (SecurityException e3) {
                    SipLogger.error("run", e3);
                    return;
                } catch (Exception e3) {
                    SipLogger.error("run", e3);
                    return;
                }
                // Unmutes the line and applies the 0.7 volume floor from Capture.
                setMinVolume(targetLine);
                AudioInputStream stream = new AudioInputStream(targetLine);
                format = AudioUtil.getPCMFormat8000();
                // Resamples the 44.1 kHz stream to the 8 kHz 16-bit mono format handed to the
                // encoders.
                AudioInputStream convertStream = new SampleRateConversionProvider().getAudioInputStream(format, stream);
                openStreams.add(convertStream);
                openStreams.add(stream);
                targetLine.start();
                // Blocks this thread until stopProcessing, end of stream or an error; control then
                // reaches the finally block.
                captureAudio(convertStream);

                SipLogger.debug("Capture: Closing Target Data Line...");
            } catch (Exception e4) {
                SipLogger.error("run", e4);
            }
        } catch (Exception e5) {
            SipLogger.error("run", e5);
        } finally {
            // Streams are closed first, then the line is stopped, flushed and closed. Each step
            // has its own try, so a failure in one does not skip the next.
            closeStreams();
            if (targetLine != null) {
                try {
                    if (targetLine.isRunning()) {
                        targetLine.stop();
                    } else {
                        SipLogger.debug("targetLine already stopped!");
                    }
                } catch (Exception ignored) {
                }
                try {
                    targetLine.flush();
                } catch (Exception ignored) {
                }
                try {
                    if (targetLine.isOpen()) {
                        targetLine.close();
                    } else {
                        SipLogger.debug("targetLine already closed!");
                    }
                    targetLine = null;
                } catch (Exception ignored) {
                    targetLine = null;
                }
                targetLine = null;
            }
            SipLogger.debug("Capture: ...done!");
        }
    }

    protected void captureAudio(AudioInputStream sourceStream) {
        try {
            javaport.sound.sampled.AudioFormat pcmFormat = sourceStream.getFormat();
            // Worked example for the 8 kHz stream: 320 / 2 is integer division giving 160 frames,
            // and 160 / 8000 * 1000 = 20 ms.
            float msPerPacket = AudioUtil.getPCMBufferSize(pcmFormat) / pcmFormat.getFrameSize() / pcmFormat.getFrameRate() * 1000;
            SipLogger.debug("MS per Packet : " + msPerPacket + " / " + ((long) msPerPacket + 1l));

            long start = System.currentTimeMillis();
            int loop = 0;

            AudioEncoder encoder;
            // Payload types 0, 3, 8, 97 and 98 select μ-law, GSM, A-law, Speex and iLBC. Any other
            // type returns at once, and nothing is sent.
            switch (rtpSession.getPayloadType()) {
                case 8:
                    encoder = new ALAWEncoder();
                    encoder.setSourceStream(sourceStream);
                    break;
                case 0:
                    encoder = new ULAWEncoder();
                    encoder.setSourceStream(sourceStream);
                    break;
                case 3:
                    encoder = new GSMEncoder();
                    encoder.setSourceStream(sourceStream);
                    break;
                case 97:
                    encoder = new SPEEXEncoder(rtpSession);
                    encoder.setSourceStream(sourceStream);
                    break;
                case 98:
                    encoder = new ILBCEncoder();
                    encoder.setSourceStream(sourceStream);
                    break;
                default:
                    return;
            }
            // There is no sleep here, so the send rate follows how quickly the encoder returns
            // packets. The loop also stops once the line is no longer open.
            while (active && (targetLine != null) && targetLine.isOpen()) {
                byte rtp[];
                // While silence is set, the encoder supplies silence packets instead of microphone
                // audio, so packets keep being sent.
                if (!silence) {
                    rtp = encoder.getEncodedPacket();
                } else {
                    rtp = encoder.getSilencePacket();
                }
                // A null packet means the source stream ended; returning lets run clean up.
                if (rtp == null) {
                    SipLogger.debug("End of Stream reached!");
                    return;
                }
                rtpSession.sendRTPPacket(rtp);
                loop++;
            }
        } catch (Exception e2) {
            SipLogger.error("CaptureAudioV2", e2);
        } finally {
            SipLogger.debug("Capture: ...done!");
        }
    }

    public static void main(String args[]) {
    }
}

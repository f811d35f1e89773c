/*
 * Captures microphone audio, converts it and streams it over RTP. The payload type of the RTP
 * session picks the codec: 98 selects iLBC, 97 selects Speex, and 0, 3 and 8 select μ-law, GSM
 * 06.10 and A-law through stream conversion. Each path opens a target data line in the 44100 Hz
 * PCM format, using the configured microphone mixer first and the system default otherwise. It
 * then resamples to 8000 Hz, registers its streams in openStreams and sends one packet per read
 * while active is true. stopProcessing, called from another thread, closes the registered streams
 * and the line and clears active, and the path's finally block then releases whatever line is
 * still held.
 */
package com.telnevex.sip.audio;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.TargetDataLine;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder;

import org.tritonus.sampled.convert.gsm.GSMFormatConversionProvider;
import org.tritonus.sampled.convert.gsm.SampleRateConversionProvider;
import org.xiph.speex.SpeexEncoder;

/**
 * Runs as the body of a capture thread through run; the rtpSession, silence, getAudioProperties
 * and setMinVolume members it uses come from Capture.
 */
public class CaptureAudio extends Capture{
    /**
     * Shared between the capture path and stopProcessing; both may stop and close it, and either
     * may set it to null, so every later use checks for null first.
     */
    protected TargetDataLine targetLine = null;
    /**
     * Volatile so that a write from stopProcessing on another thread is seen by the next loop
     * check in whichever capture path is running.
     */
    protected volatile boolean active = true;
    /**
     * The line is opened with a buffer of bufferFactor times the 44100 Hz packet size, so six
     * packets of headroom by default.
     */
    protected int bufferFactor = 6;


    /**
     * Only used to list the audio devices in the error log when the Speex or iLBC path cannot open
     * a line; line lookup goes through the static AudioControl.getTargetDataLine.
     */
    protected AudioControl audioControl = null;

    /**
     * Holds every stream in the active conversion chain so that stopProcessing can close them from
     * another thread; all access synchronizes on the list itself.
     */
    protected LinkedList<AudioInputStream> openStreams = new LinkedList<AudioInputStream>();

    
		/**
		 * The session given here decides the codec through its payload type and receives every
		 * encoded packet.
		 */
		public CaptureAudio(RTPSession rtpSession) {
				super();
				this.rtpSession = rtpSession;
				audioControl = new AudioControl();
		}


    @Override
    public void stopProcessing() {
        SipLogger.debug("Capture: StopProcessing()");
        
        closeStreams();
        
        if(targetLine != null) {
            SipLogger.debug("Capture: StopProcessing closing Target Data Line...");
            try {
                targetLine.stop();
            } catch(Exception e){}
            try {
                targetLine.flush();
            } catch(Exception e){}
            try {
                targetLine.close();
                targetLine = null;
            } catch(Exception e){}
        }
        active = false;
    }
    
    /**
     * Closes under the list lock and ignores each failure so one bad stream does not leave the
     * others open. Clearing the list makes a second call a no-op; the capture paths also close
     * their own streams after the loop, so the same stream may be closed twice.
     */
    protected void closeStreams() {
        synchronized (openStreams) {
            for (AudioInputStream lineStream : openStreams) {
                SipLogger.debug("Close Stream : " + lineStream.toString());
                try {
                    lineStream.close();
                } catch (Exception e) {
                }
            }
            openStreams.clear();
        }
    }

    @Override
    public void run() {
        SipLogger.debug("CaptureAudio()");
        
        // 98 = iLBC, 97 = Speex
        if(rtpSession.getPayloadType() == 98)
            captureILBC();
        else if(rtpSession.getPayloadType() == 97)
            captureSpeex();
        else
        {
            targetLine = null;
            try {
                AudioFormat pcmFormat = AudioUtil.getPCMFormat44100();
                int pcmBufferSize = AudioUtil.getPCMBufferSize(pcmFormat);
                
                try {                    
                    if (getAudioProperties() != null &&
                            getAudioProperties().getMicrophoneMixer() != null) {
                        try {
                            // The mixer from the audio properties is preferred; any failure here
                            // is logged and leaves targetLine null, so the default line is used
                            // instead.
                            targetLine = AudioControl.getTargetDataLine(
                                    getAudioProperties().getMicrophoneMixer(),
                                    pcmFormat);
                            
                        } catch (Exception e) {
                            targetLine = null;
                            SipLogger.error("captureSpeex", e);
                        }
                    }
                    if (targetLine == null) {
                        // get the default record line
                        SipLogger.debug("Capture: Using Default Mixer!");
                        targetLine = AudioSystem.getTargetDataLine(pcmFormat);
                    }
                    
                    try {
                        // open the line for PCM 44100 data with a buffer size that is a multiple of the
                        // packet size
                        targetLine.open(pcmFormat, bufferFactor * pcmBufferSize);
                    } catch (Exception e) {
                        SipLogger.error("capture:TargetDataLine couldn't be opened!", e);
                        try {targetLine.close();}catch(Exception e2){}
                        targetLine.open(pcmFormat, pcmBufferSize * bufferFactor);
                    }
                    
                    SipLogger.debug("Capture: Using Line Format " + targetLine.getFormat() + " / Buffer : " + targetLine.getBufferSize());            
                    SipLogger.debug("Capture: Using Mixer " + targetLine.getClass().getSimpleName());
                    
                    // log the available mixers and line controls
                    Mixer.Info[] mixer = AudioSystem.getMixerInfo();
                    SipLogger.debug("Capture: Found Mixer : " + mixer.length);
                    
                    for(javaport.sound.sampled.Mixer.Info info: mixer)
                    {
                        SipLogger.debug("Capture: Mixer : " + info.getName().toString() + " / " + info.getDescription());
                        SipLogger.debug("Capture: Info : " + AudioSystem.getMixer(info).getLineInfo().toString());
                    }
                    
                    javaport.sound.sampled.Control[] controls = targetLine.getControls();
                    SipLogger.debug("Capture: Found Controls : " + controls.length);
                    for(javaport.sound.sampled.Control control: controls)
                        SipLogger.debug("Capture: Control : " + control.getType().toString());
                    
                    if( targetLine.isControlSupported(javaport.sound.sampled.FloatControl.Type.VOLUME)) {
                        FloatControl volumeControl = (FloatControl)targetLine.getControl(javaport.sound.sampled.FloatControl.Type.VOLUME);
                        // The expression reduces to the maximum: for example a minimum of -10 and
                        // a maximum of 6 give -10 + (16 / 100) * 100 = 6. The int casts truncate
                        // any fraction, so the value set can sit just below a fractional maximum.
                        volumeControl.setValue((int)((int)volumeControl.getMinimum() + ((volumeControl.getMaximum() - volumeControl.getMinimum()) / 100.0f) * 100.0f));
                    }
                    
                } catch (LineUnavailableException e) {
                    // Each of these three handlers logs and returns; the finally block still stops
                    // and closes any line that was obtained.
                    SipLogger.error("run", e);
                    return;
                } catch (SecurityException e) {
                    SipLogger.error("run", e);
                    return;
                } catch (Exception e) {
                    SipLogger.error("run", e);
                    return;
                }
                
                // Runs after the volume step above, so whatever it sets on the line is applied
                // last.
                setMinVolume(targetLine);
                
                // create a line input stream
                AudioInputStream lineStream = new AudioInputStream(targetLine);
                // The line stream is registered first, so closeStreams closes the chain from the
                // source end.
                synchronized (openStreams) { openStreams.add(lineStream); }
                
                AudioFormat pcmFormat8000 = AudioUtil.getPCMFormat8000();
                
                // convert to 8000 Hz
                AudioInputStream sampleRateStream = (new SampleRateConversionProvider()).getAudioInputStream(pcmFormat8000, lineStream);
                synchronized (openStreams) { openStreams.add(sampleRateStream); }
                
                // choose the target format depending on params
                AudioFormat targetFormat = null;
                AudioInputStream codecStream = null;
                
                // Byte written over captured data while silence is set: 255 is the μ-law code for
                // zero amplitude and 213 the A-law code, while GSM keeps 0.
                int silenceByte = 0;
                
                // PCMU
                if(rtpSession.getPayloadType() == 0) {
                    targetFormat = AudioUtil.getULAWFormat();
                    codecStream = AudioSystem.getAudioInputStream(targetFormat, sampleRateStream);
                    silenceByte = 255;
                }
                
                // GSM 06.10
                if(rtpSession.getPayloadType() == 3) {
                    targetFormat = AudioUtil.getGSM610Format();
                    codecStream = (new GSMFormatConversionProvider()).getAudioInputStream(targetFormat, sampleRateStream);
                }
                
                // PCMA
                if(rtpSession.getPayloadType() == 8) {
                    targetFormat = AudioUtil.getALAWFormat();
                    codecStream = AudioSystem.getAudioInputStream(targetFormat, sampleRateStream);
                    silenceByte = 213;
                }
                
                // codecStream stays null when the payload type is not 0, 3 or 8; targetFormat is
                // then null too, and the finally block releases the line.
                if(codecStream == null)
                {
                    SipLogger.debug("Capture: Target Conversion not possible : " + targetFormat);
                    return;
                }
                synchronized (openStreams) { openStreams.add(codecStream); }
                
                SipLogger.debug("Capture: Using TargetFormat : " + targetFormat);
                SipLogger.debug("Capture: Frame Size : " + targetFormat.getFrameSize());
                
                // Read size per packet in the codec format, so each packet carries one buffer of
                // encoded bytes.
                int packetSize = AudioUtil.getPCMBufferSize(targetFormat);
                
                byte buffer[] = new byte[packetSize];
                
                // start the audio capture
                targetLine.start();
                
                // toByteArray returns a new array, so the session gets its own copy and the reuse
                // of buffer on the next read cannot alter a sent packet; reset empties it for the
                // next round.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(packetSize);

                SipLogger.debug("Capture: Starting Audio Capture!");
                SipLogger.debug("Capture: Packet size : " + packetSize);
                while (active) {
                    // Read data from the line into the data buffer
                    int read = -1;
                    try {
                        // A read may return fewer than packetSize bytes; only the bytes actually
                        // read are sent, so a zero-byte read sends an empty packet.
                        read = codecStream.read(buffer, 0, packetSize);
                        if(read == -1)
                            break;
                        
                        // Muting overwrites the data but still sends the packet, so the packet
                        // rate stays the same while silent.
                        if(silence) {
                            for(int i=0; i < read; i++)
                                buffer[i] = (byte)silenceByte;
                        }
                    } catch (Exception ex) {
                        // Any read failure, including one after stopProcessing has closed the
                        // streams, ends the loop just as end of stream does.
                        break; // stop reading and close the streams
                    }
                    
                    // Send this data to the sink
                    baos.write(buffer, 0, read);
                    rtpSession.sendRTPPacket(baos.toByteArray());
                    baos.reset();
                }
                SipLogger.debug("Capture: Closing Target Data Line...");
                try {
                    // The streams are closed in the reverse order of creation; this path skips
                    // closeStreams, so they also stay in openStreams.
                    codecStream.close();
                } catch (IOException e) {}
                try {
                    sampleRateStream.close();
                } catch (IOException e) {}
                try {
                    lineStream.close();
                } catch(IOException e) {}
            } catch (Exception e) {
            		SipLogger.error("run", e);
            } finally {
                // This runs after normal exit, the early returns and caught errors alike.
                // stopProcessing may already have stopped, closed or cleared the line, hence the
                // null, isRunning and isOpen checks.
                if (targetLine != null) {
                    try {
                        if( targetLine.isRunning() )
                            targetLine.stop();
                        else
                            SipLogger.debug("targetLine already stopped!");
                    } catch(Exception e){}
                    
                    try {
                        targetLine.flush();
                    } catch(Exception e){}
                    
                    try {
                        if( targetLine.isOpen() )
                            targetLine.close();
                        else
                            SipLogger.debug("targetLine already closed!");
                        targetLine = null;
                    } catch(Exception e){}
                    targetLine = null;
                }
                SipLogger.debug("Capture: ...done!");
            }
        }
    }
    
    
    /**
     * Same line setup as the conversion path, but without a codec stream: 8000 Hz PCM frames are
     * read directly and encoded with Speex, whose quality is adjusted over time from the session's
     * measured data rate.
     */
    protected void captureSpeex()
    {
        
        SipLogger.debug("Capture: Capture Speex Codec!");
        
        targetLine = null;
        try {
            AudioFormat pcmFormat = AudioUtil.getPCMFormat44100();
            int pcmBufferSize = AudioUtil.getPCMBufferSize(pcmFormat);
            
            try {
                if (getAudioProperties() != null &&
                        getAudioProperties().getMicrophoneMixer() != null) {
                    try {
                        targetLine = AudioControl.getTargetDataLine(
                                getAudioProperties().getMicrophoneMixer(),
                                pcmFormat);
                        
                    } catch (Exception e) {
                        targetLine = null;
                        SipLogger.error("captureSpeex", e);
                    }
                }
                if (targetLine == null) {
                    // get the default record line
                    SipLogger.debug("Capture: Using Default Mixer!");
                    targetLine = AudioSystem.getTargetDataLine(pcmFormat);
                }
                
                // A failure anywhere from line lookup to the second open is logged together with
                // the audio device report, and the method returns.
                SipLogger.debug("TargetDataLine : " + targetLine.getLineInfo());
                
                // open the line for PCM 44100 data with a buffer size that is a multiple of the
                // packet size
                try {
                    targetLine.open(pcmFormat, bufferFactor * pcmBufferSize);
                } catch (Exception e) {
                    SipLogger.error("captureSpeex:TargetDataLine couldn't be opened!", e);
                    try {
                        targetLine.close();
                    } catch (Exception e2) {}
                    targetLine.open(pcmFormat, pcmBufferSize * bufferFactor);
                }
                
                
            } catch (Exception e) {
                SipLogger.error("captureSpeex\n" + audioControl.reportAudioDevicesToString() + "\n", e);
                return;
            }
            
            setMinVolume(targetLine);

            AudioFormat pcmFormat8000 = AudioUtil.getPCMFormat8000();
            AudioUtil.getPCMBufferSize(pcmFormat8000);

            // create a line input stream
            AudioInputStream lineStream = new AudioInputStream(targetLine);

            // convert to 8000 Hz
            AudioInputStream sampleRateStream = (new SampleRateConversionProvider()).getAudioInputStream(pcmFormat8000, lineStream);

            // Both streams are registered only after they are created, so a stopProcessing call
            // before this point does not close them.
            synchronized (openStreams) { openStreams.add(lineStream); }
            synchronized (openStreams) { openStreams.add(sampleRateStream); }
            
            float sampleRate = pcmFormat8000.getSampleRate();
            int channels = pcmFormat8000.getChannels();
            int speexmode = 0;
            // The mode follows the sample rate: 8000 gives 0, 16000 gives 1 and 32000 gives 2.
            // With the 8000 Hz format used here the result is mode 0.
            if (sampleRate < 12000) {
                speexmode = 0;
            } else if (sampleRate < 24000) {
                speexmode = 1;
            } else {
                speexmode = 2;
            }
            
            int quality = 8;
            SpeexEncoder speexEncoder = new SpeexEncoder();            
            SipLogger.debug("Capture: Using mode: "+speexmode+", sampleRate: "
                        +sampleRate+", channels: "+channels+", quality: "+quality);

            // Starts at quality 8 with complexity 7; voice activity detection and discontinuous
            // transmission are turned off, so the encoder produces data for every frame, silent or
            // not.
            speexEncoder.init(speexmode,quality,(int)sampleRate,channels);
            speexEncoder.getEncoder().setComplexity(7);
            speexEncoder.getEncoder().setVad(false);
            speexEncoder.getEncoder().setDtx(false);
            
            // Bytes per frame are samples per frame times channels times 2 bytes per sample, which
            // takes the format to be 16-bit. For example, 160 samples of mono audio give 320
            // bytes.
            int frameSize = speexEncoder.getFrameSize()*channels*2;
            SipLogger.debug("Capture: Speex Framesize : " + frameSize + " / " +speexEncoder.getFrameSize());
            
            // Much larger than frameSize; only the first frameSize bytes of each read are used.
            byte buffer[] = new byte[50000];
            
            // start the audio capture
            targetLine.start();
            
            // The first quality check comes after about 6 seconds, and later checks come every 5
            // seconds.
            long nextQualityCheck = System.currentTimeMillis() + 6000;
            
            while (active) {
                int read;
                try {
                    // Read data from the line into the data buffer
                    read = sampleRateStream.read(buffer, 0, frameSize);

                    if(read == -1)
                        break;

                    if(silence) {
                        for(int i = 0; i < read; i++)
                            buffer[i] = 0;
                    }
                } catch (Exception e) {
                    break;
                }

                // adapt the encoder quality to the measured data rate
                if(System.currentTimeMillis() > nextQualityCheck) {
                    int newQuality = getQualityByBandwith();
                    
                    // When the measured quality matches the current one, quality steps up: by 3 at
                    // 5 or below and by 1 above 5. Otherwise it jumps to the measured value. For
                    // example, 4 and 4 give 7, 7 and 7 give 8, and 6 with a measurement of 4 gives
                    // 4. Every step lands at 8 or below.
                    if(newQuality == quality && quality < 8) {
                        if(quality <= 5 )
                            quality += 3;
                        else
                            quality += 1;
                    } else
                        quality = newQuality;

                    // The encoder is re-initialized at each check, even when quality did not
                    // change.
                    speexEncoder.init(speexmode,quality,(int)sampleRate,channels);
                    SipLogger.debug("Quality : " + quality);
                    nextQualityCheck = System.currentTimeMillis() + 5000;
                }

				
                // encode the data
                speexEncoder.processData(buffer,0,read);
				// A new array sized to this frame's output is allocated for each packet, so each
				// send gets its own data.
				byte processedData[] = new byte[speexEncoder.getProcessedDataByteSize()];
				speexEncoder.getProcessedData(processedData,0);
                rtpSession.sendRTPPacket(processedData);
            }
            try {
                sampleRateStream.close();
            } catch (Exception e) {}
            
            try {
                lineStream.close();
            } catch (Exception e) {}
            

        } catch (Exception e) {
            SipLogger.error("captureSpeex", e);
        } finally {
            if (targetLine != null) {
                SipLogger.debug("Capture: Closing Target Data Line...");
                try {
                    if( targetLine.isRunning() )
                        targetLine.stop();
                    else
                        SipLogger.debug("targetLine already stopped!");
                } catch(Exception e){}
                
                try {
                    targetLine.flush();
                } catch(Exception e){}
                
                try {
                    if( targetLine.isOpen() )
                        targetLine.close();
                    else
                        SipLogger.debug("targetLine already closed!");
                    targetLine = null;
                } catch(Exception e){}
                targetLine = null;
            }
            SipLogger.debug("Capture: ...done!");
        }
    }    
    
    /**
     * Same line setup and 8000 Hz resampling as the Speex path; each frame goes to the iLBC
     * encoder and is sent as one packet.
     */
    protected void captureILBC()
    {
        SipLogger.debug("Capture: Capture iLBC Codec!");
        
        targetLine = null;
        try {
            AudioFormat pcmFormat = AudioUtil.getPCMFormat44100();
            int pcmBufferSize = AudioUtil.getPCMBufferSize(pcmFormat);
            
            try {
                if (getAudioProperties() != null &&
                        getAudioProperties().getMicrophoneMixer() != null) {
                    try {
                        targetLine = AudioControl.getTargetDataLine(
                                getAudioProperties().getMicrophoneMixer(),
                                pcmFormat);
                        
                    } catch (Exception e) {
                        targetLine = null;
                        SipLogger.error("captureILBC", e);
                    }
                }
                if (targetLine == null) {
                    // get the default record line
                    SipLogger.debug("captureILBC: Using Default Mixer!");
                    targetLine = AudioSystem.getTargetDataLine(pcmFormat);
                }
                
                SipLogger.debug("TargetDataLine : " + targetLine.getLineInfo());
                
                // open the line for PCM 44100 data with a buffer size that is a multiple of the
                // packet size
                try {
                    targetLine.open(pcmFormat, bufferFactor * pcmBufferSize);
                } catch (Exception e) {
                    SipLogger.error("captureILBC:TargetDataLine couldn't be opened!", e);
                    try {
                        targetLine.close();
                    } catch (Exception e2) {}
                    targetLine.open(pcmFormat, pcmBufferSize * bufferFactor);
                }
                
                
            } catch (Exception e) {
                // A failure anywhere from line lookup to the second open is logged with the audio
                // device report, and the method returns.
                SipLogger.error("captureILBC\n" + audioControl.reportAudioDevicesToString() + "\n", e);
                return;
            }
            
            setMinVolume(targetLine);

            AudioFormat pcmFormat8000 = AudioUtil.getPCMFormat8000();

            // create a line input stream
            AudioInputStream lineStream = new AudioInputStream(targetLine);

            // convert to 8000 Hz
            AudioInputStream sampleRateStream = (new SampleRateConversionProvider()).getAudioInputStream(pcmFormat8000, lineStream);

            synchronized (openStreams) { openStreams.add(lineStream); }
            synchronized (openStreams) { openStreams.add(sampleRateStream); }

            ILBCEncoder ilbcEncoder = new ILBCEncoder();
            ilbcEncoder.open();

            // The read size comes from the 8000 Hz PCM format, while the output size is the
            // encoder's fixed encoded packet size.
            int frameSize = AudioUtil.getPCMBufferSize(pcmFormat8000);
            SipLogger.debug("Capture: iLBC Framesize : " + frameSize + " / " +ilbcEncoder.getEncodedPacketSize());
            
            byte buffer[] = new byte[frameSize];
            // Allocated once: each process call overwrites it, and the same full-length array is
            // passed to every send.
            byte processedData[] = new byte[ilbcEncoder.getEncodedPacketSize()];
            
            // start the audio capture
            targetLine.start();
            
            while (active) {
                int read;
                try {
                    // Read data from the line into the data buffer
                    read = sampleRateStream.read(buffer, 0, frameSize);

                    if(read == -1)
                        break;

                    if(silence) {
                        for(int i = 0; i < read; i++)
                            buffer[i] = 0;
                    }
                } catch (Exception e) {
                    break;
                }

                // encode the data
                ilbcEncoder.process(buffer, read, processedData, processedData.length);
                
                rtpSession.sendRTPPacket(processedData);
            }
            try {
                sampleRateStream.close();
            } catch (Exception e) {}
            
            try {
                lineStream.close();
            } catch (Exception e) {}
            

        } catch (Exception e) {
            SipLogger.error("captureILBC", e);
        } finally {
            // Same release sequence as the other paths; the null and state checks cover a line
            // already handled by stopProcessing.
            if (targetLine != null) {
                SipLogger.debug("Capture: Closing Target Data Line...");
                try {
                    if( targetLine.isRunning() )
                        targetLine.stop();
                    else
                        SipLogger.debug("targetLine already stopped!");
                } catch(Exception e){}
                
                try {
                    targetLine.flush();
                } catch(Exception e){}
                
                try {
                    if( targetLine.isOpen() )
                        targetLine.close();
                    else
                        SipLogger.debug("targetLine already closed!");
                    targetLine = null;
                } catch(Exception e){}
                targetLine = null;
            }
            SipLogger.debug("Capture: ...done!");
        }
    }
    
    /**
     * Maps the session's data rate to a Speex quality: 22 or more gives 8, above 18 gives 6, above
     * 15 gives 4, above 13 gives 2, and anything else gives 1. For example, 20 maps to 6, and
     * exactly 15 maps to 2 because that comparison is strict.
     */
    protected int getQualityByBandwith() {
        return ((rtpSession.getDataRate() >= 22.0f ) ? 8 : ((rtpSession.getDataRate() > 18.0f) ? 6 : (rtpSession.getDataRate() > 15.0f ? 4 : ((rtpSession.getDataRate() > 13.0f ? 2 : 1)))));
    }
    
    public static void main(String[] args) {

    }
    
}

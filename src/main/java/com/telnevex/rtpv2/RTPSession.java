/*
 * Sends and receives audio and VP8 video as RTP packets over one direct handler and, when the SDP
 * lists more than one audio address, a second relay handler. Outgoing audio drives everything:
 * each sendRTPPacket call builds a 12-byte header, sends it, then sends any waiting captured video
 * frame and, at most once a second, a video status packet. Incoming packets are split by payload
 * type into audio for the listener, video for the video handler, and status or retransmit
 * requests. While peer checking runs, incoming traffic also advances a timer-driven check that
 * closes either the direct or the relay handler. The expected order is constructor, setSdp,
 * startSession, then sends, and finally stopSession.
 */
package com.telnevex.rtpv2;

import com.telnevex.RTP.PacketUtils;
import com.telnevex.RTP.SessionListener;
import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.util.LOG;
import com.belmevia.lib.android.nativevideo.NativeVideo;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.lib.video.VideoHandler;
import com.belmevia.lib.xml.VStat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax_c2call.sdp.MediaDescription;
import javax_c2call.sdp.SdpException;
import javax_c2call.sdp.SessionDescription;

/**
 * The instance lock is taken only by receiveRTPPacket, startVideo, startGroupVideo and the blocks
 * that hand over or dispose videoHandler; counters and peer-check flags are read and written
 * elsewhere without it.
 */
public class RTPSession {
    /**
     * Starts true and is cleared once by stopSession; it gates sendRTPPacket, decides whether a
     * freshly started video handler is kept or disposed, and whether ConnectionStatus reports
     * anything.
     */
    protected boolean              active                 = true;
    protected String               localAddress           = null;
    protected int                  localPort              = 0;
    protected RTPHandler           primaryRTPHandler      = null;
    /**
     * Stays null unless setSdp finds at least two audio addresses; it is then bound to localPort+2
     * (or +4 on failure) and sends to the first address, used as the relay.
     */
    protected RTPHandler           secondaryRTPHandler    = null;
    /**
     * Keeps every video packet built by sendVideoPacket, so a retransmit request can resend the
     * exact bytes, header included.
     */
    protected RTPRetransmitBuffer  retransmitBuffer       = new RTPRetransmitBuffer();

    protected VideoHandler         videoHandler           = null;
    /**
     * Lets the first incoming video packet start video; it is cleared only when startVideo returns
     * false.
     */
    protected boolean              autoStartVideoHandler  = true;
    protected int                  payloadType            = 0;
    protected int                  payloadTypeVideo       = 99;
    /**
     * One payload type carries outgoing status XML, outgoing retry packets and incoming status or
     * retransmit requests; incoming requests are told apart by their first two bytes.
     */
    protected int                  payloadTypeVideoStatus = 111;

    /**
     * bytesReceived and dataRateTimer form a 5-second measuring window in receiveRTPPacket;
     * dataRate holds the last result in KBit/s.
     */
    protected int                  bytesReceived          = 0;
    protected float                dataRate               = 0;
    protected long                 dataRateTimer          = 0;

    /**
     * videoBytesSent counts header plus payload of sent video packets since videoStartTime;
     * getVDRSent resets both, and videoStartTime stays 0 until the first video packet goes out.
     */
    protected long                 videoBytesSent         = 0;
    protected long                 videoStartTime         = 0;
    /**
     * A status packet goes out on the first audio send that finds more than this many milliseconds
     * since the last one; lastVideoStatus 0 means that clock has not been started yet.
     */
    protected long                 videoStatusInterval    = 1000;
    protected long                 lastVideoStatus        = 0;

    /**
     * Reused for every audio packet, so the 12-byte header plus the payload must fit in its 10000
     * bytes.
     */
    protected byte[]               outputBuffer           = new byte[10000];

    /**
     * Scratch arrays for the header timestamp, sequence number and SSRC, shared by all four packet
     * builders; each builder refills them just before copying, so two builds must not interleave.
     */
    byte[]                         ts                     = new byte[4];
    byte[]                         seq                    = new byte[2];
    byte[]                         ss                     = new byte[4];

    /**
     * samplesPerPacket is the audio timestamp step per packet; msPerPacket is only stored and read
     * back here. setPayloadType resets both.
     */
    protected int                  samplesPerPacket       = 160;
    protected int                  msPerPacket            = 20;

    protected int                  packetsReceived        = 0;
    protected int                  packetsSent            = 0;
    protected int                  videoPacketsSent       = 0;
    /**
     * Limit the "RTP Send" debug lines to the first three audio and first three video packets.
     */
    protected int                  firstSendPackets       = 0;
    protected int                  firstSendVideoPackets  = 0;

    /**
     * One SSRC is written into audio, video, status and retry packets alike.
     */
    protected long                 ssrc                   = 0;
    // RTP version 2, no padding, no extension, no CSRC
    protected byte[]               VPXCC                  = { (byte) 0x80 };
    /**
     * Audio, video, status and retry packets each advance their own counter, so their sequence
     * numbers run independently.
     */
    protected long                 sequenceNumber         = 0;
    protected long                 videoSequenceNumber         = 0;
    protected long                 videoStatusSequenceNumber = 0;
    protected long                 videoRetrySequenceNumber = 0;
    
    protected long                 initialTimeStamp       = 0;
    /**
     * Recomputed on every audio send from packetsSent, not accumulated, so it cannot drift from
     * the packet count.
     */
    protected long                 timestamp              = 0;

    protected Random               randomNumGenerator     = new Random();
    /**
     * Masking with 0xFF keeps the low 8 bits, so the value is 0 to 255 and Math.abs changes
     * nothing; it becomes the first audio timestamp.
     */
    protected final short          randomOffset           = (short) Math
                                                                  .abs((randomNumGenerator
                                                                                  .nextInt() & 0xFF));

    protected SessionDescription   sdp                    = null;

    protected LinkedList<SessionListener> sessionListener        = new LinkedList<SessionListener>();
    /**
     * Filled in SDP order by setSdp and never cleared; initRTPHandler uses index 0 as the relay
     * and index 1 as the direct peer.
     */
    protected LinkedList<RTPReceiver>     audioPeers             = new LinkedList<RTPReceiver>();
    /**
     * checkPeer is true while the direct path is being tested, foundPeer is set once the primary
     * handler reports a remote address, validatePeer marks the second 5-second phase, and
     * peerTimer is the deadline of the current phase.
     */
    protected boolean                     checkPeer              = false;
    protected boolean                     foundPeer              = false;
    protected boolean                     validatePeer           = false;
    protected long                        peerTimer              = 0;

    protected RTPListener                 rtpListener             = null;    
    
    /**
     * Keeps a second startVideo call from launching another start thread while one is still
     * running.
     */
    private boolean _isVideoStartInProgress = false;
    
    public class RTPReceiver {
                                private InetAddress addr;
                                private final int   port;

                                /**
                                 * Resolves the host once at construction; if resolution fails the
                                 * error is logged, the port is still stored and getAddr returns
                                 * null.
                                 */
                                public RTPReceiver(String addr, int port) {
                                    try {
                                        this.addr = InetAddress.getByName(addr);
                                    }
                                    catch (UnknownHostException e) {
                                        SipLogger.error("RTPReceiver", e);
                                    }
                                    this.port = port;
                                }

                                public InetAddress getAddr() {
                                    return addr;
                                }

                                public int getPort() {
                                    return port;
                                }
                            }

    /**
     * Only the primary handler is created here; the relay handler, if any, is made later by setSdp
     * through initRTPHandler.
     */
    public RTPSession(String localAddress, int localPort) throws IOException {
        SipLogger.debug("RTPSession::<init>()");
        // Both the audio timestamp origin and the SSRC are random per session.
        initialTimeStamp = randomOffset;
        ssrc = Math.abs(randomNumGenerator.nextInt());
        this.localAddress = localAddress;
        this.localPort = localPort;
        primaryRTPHandler = new RTPHandler("PrimaryRTPHandler", this,
                localAddress, localPort);
        SipLogger.debug("RTPSession::<init>() - done");
    }

    public void setRTPListener(RTPListener l) {
        rtpListener = l;
    }
    
    public boolean isActive() {
        return active;
    }

    /**
     * Only a report from the primary handler while checkPeer is set counts as finding the direct
     * peer; reports at any other time are just logged.
     */
    public void notifyRemoteAddress(String handlerName, InetAddress addr,
            int port) {
        if (checkPeer && handlerName.equals("PrimaryRTPHandler")) {
            foundPeer = true;
            SipLogger.debug("Found PEER : " + addr.getHostAddress() + ":"
                    + port);
        }
        else {
            SipLogger.debug(handlerName + " - Got Remote Address : "
                    + addr.getHostAddress() + ":" + port);
        }
    }

    public RTPHandler getPrimaryRTPHandler() {
        return primaryRTPHandler;
    }

    public RTPHandler getSecondaryRTPHandler() {
        return secondaryRTPHandler;
    }

    public int getPayloadType() {
        return payloadType;
    }

    /**
     * Payload type 4 uses 30 ms packets of 240 samples, i.e. 8 samples per ms; every other type is
     * set to 20 ms and 160 samples, which overwrites any earlier setSamplesPerPacket or
     * setMsPerPacket.
     */
    public void setPayloadType(int payloadType) {
        this.payloadType = payloadType;
        if (payloadType == 4) {
            msPerPacket = 30;
            samplesPerPacket = 240; // G.723 -->240
        }
        else {
            msPerPacket = 20;
            samplesPerPacket = 160;
        }
    }

    public void addSessionListener(SessionListener listener) {
        sessionListener.add(listener);
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread.
     */
    public void notifyConnectionError() {
        Iterator<SessionListener> iter = sessionListener.iterator();
        while (iter.hasNext()) {
            SessionListener e = iter.next();
            e.connectionErrorEvent();
        }
    }

    public void notifyConnectionStatusInfo(Properties props) {
        Iterator<SessionListener> iter = sessionListener.iterator();
        while (iter.hasNext()) {
            SessionListener e = iter.next();
            e.connectionStatusInfo(props);
        }
    }

    /**
     * Only the primary handler is redirected; an UnknownHostException is logged and not rethrown.
     */
    public void setReceiver(String host, int port) {
        try {
            primaryRTPHandler.setRemoteAddress(host, port);
        }
        catch (UnknownHostException e) {
            SipLogger.error("setReceiver : " + host, e);
        }
    }

    public boolean sendRTPPacket(byte[] buffer) {
        return sendRTPPacket(buffer, buffer.length);
    }

    /**
     * Builds the header in outputBuffer, sends to the handlers chosen by the peer-check state,
     * then piggybacks video and status traffic, and returns false only when the session is no
     * longer active.
     */
    public boolean sendRTPPacket(byte[] buffer, int len) {
        boolean sent = false;
        if (isActive()) {
            // Example: with a random offset of 100 and 160 samples per packet, the fourth packet
            // (packetsSent 3) gets timestamp 3*160+100 = 580.
            timestamp = (packetsSent * samplesPerPacket) + initialTimeStamp;
            PacketUtils.LongToBytes(ts, timestamp, 4);
            PacketUtils.LongToBytes(seq, sequenceNumber, 2);
            PacketUtils.LongToBytes(ss, ssrc, 4);
            // Layout: version byte, payload type byte with marker bit clear, 2-byte sequence,
            // 4-byte timestamp, 4-byte SSRC, then the payload at offset 12.
            int l = 0;
            try {
                System.arraycopy(VPXCC, 0, outputBuffer, 0,
                        VPXCC.length);
                l = 0 + VPXCC.length;
                outputBuffer[l] = (byte) (getPayloadType());
                l += 1;
                System.arraycopy(seq, 0, outputBuffer, l, seq.length);
                l += seq.length;
                System.arraycopy(ts, 0, outputBuffer, l,
                        ts.length);
                l += ts.length;
                System.arraycopy(ss, 0, outputBuffer, l, ss.length);
                l += ss.length;
                // If the payload does not fit in outputBuffer this copy throws, the exception is
                // swallowed and l stays at 12, so only the header is sent.
                System.arraycopy(buffer, 0, outputBuffer, l, len);
                l += len;
            }
            catch (Exception e) {
            }
            if (firstSendPackets < 3) {
                firstSendPackets++;
                SipLogger.debug("RTP Send: Payload Type : "
                        + outputBuffer[1] + " / Len : " + l + " / seq : "
                        + sequenceNumber);
            }
            // The sequence number advances even if no handler was open to send the packet.
            sequenceNumber++;
            if (checkPeer) {
                // while checking the peer, only every 10th packet goes the direct way
                if (primaryRTPHandler != null && !primaryRTPHandler.isClosed()) {
                    // Example: packetsSent 0, 10 and 20 also go to the primary handler, the nine
                    // between them only to the relay.
                    if (packetsSent % 10 == 0) {
                        try {
                            primaryRTPHandler
                                    .sendRTPPacket(outputBuffer, l);
                        }
                        catch (IOException e) {
                        }
                    }
                }
                if (secondaryRTPHandler != null
                        && !secondaryRTPHandler.isClosed()) {
                    try {
                        secondaryRTPHandler
                                .sendRTPPacket(outputBuffer, l);
                    }
                    catch (IOException e) {
                    }
                }
            }
            else {
                // Once checking ends one handler has usually been closed by receiveRTPPacket, and
                // the isClosed checks skip it.
                if (primaryRTPHandler != null && !primaryRTPHandler.isClosed()) {
                    try {
                        primaryRTPHandler.sendRTPPacket(outputBuffer, l);
                    }
                    catch (IOException e) {
                    }
                }
                if (secondaryRTPHandler != null
                        && !secondaryRTPHandler.isClosed()) {
                    try {
                        secondaryRTPHandler.sendRTPPacket(outputBuffer,
                                l);
                    }
                    catch (IOException e) {
                    }
                }
            }

            // stopSession may set videoHandler to null on another thread; the local copy keeps
            // this block working on one object.
            VideoHandler vh = videoHandler;
            if (vh != null) {
                // At most one captured frame is sent per audio packet; each part gets its own
                // video sequence number, while videoPacketsSent counts whole frames.
                if (vh.isCaptureFrameAvailable()) {
                    VideoFrame vf = vh.getCaptureVideoFrame();
                    for (int i = 0; i < vf.getFrameParts(); i++) {
                        sendVideoPacket(vf.getFramePayload(i),
                                vf.getPartLength(i), vf.getPictureId(), i, vf.getTimestamp());
                        if (vf.isKeyFrame()) {
                        }
                        videoSequenceNumber++;
                    }
                    videoPacketsSent++;
                    // The frame is released only after all of its parts have been copied into
                    // packets.
                    vf.release();
                }
                if (lastVideoStatus == 0) {
                    lastVideoStatus = System.currentTimeMillis();
                }
                // With 20 ms audio packets the status packet follows about every 51st send, the
                // first time more than 1000 ms have passed.
                if (System.currentTimeMillis() - lastVideoStatus > videoStatusInterval) {
                    sendVideoStatusPacket(vh.getVideoStatus());
                    lastVideoStatus = System.currentTimeMillis();
                }
            }
            // Counted after the timestamp is computed, so the first packet carries exactly
            // initialTimeStamp.
            packetsSent += 1;
            sent = true;
        }
        return sent;
    }
   
    /**
     * Builds one video packet from a frame part, sends it, stores it for retransmission keyed by
     * picture id and part index, and always returns true.
     */
    protected boolean sendVideoPacket(byte[] buffer, int len, int pictureID, int subFrameIndex, long timestamp) {
        boolean sent = false;
        int l = 0;
        PacketUtils.LongToBytes(ts, timestamp, 4);
        PacketUtils.LongToBytes(seq, videoSequenceNumber, 2);
        PacketUtils.LongToBytes(ss, ssrc, 4);
        
        // A new array per packet is needed because retransmitBuffer keeps it; reusing outputBuffer
        // would overwrite stored packets.
        byte[] rtpPacket = VP8Frame.createByteArray(len+RTPPacket.RTP_PACKET_HEADER_LENGTH);
        
        try {
            // put in data
            System.arraycopy(VPXCC, 0, rtpPacket, 0,
                    VPXCC.length);
            l = 0 + VPXCC.length;
            rtpPacket[l] = (byte) (payloadTypeVideo & 0xFF);
            l += 1;
            System.arraycopy(seq, 0, rtpPacket, l, seq.length);
            l += seq.length;
            System.arraycopy(ts, 0, rtpPacket, l,
                    ts.length);
            l += ts.length;
            System.arraycopy(ss, 0, rtpPacket, l, ss.length);
            l += ss.length;
            System.arraycopy(buffer, 0, rtpPacket, l, len);
            l += len;
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        if (firstSendVideoPackets < 3) {
            firstSendVideoPackets++;
            SipLogger.debug("RTP SendVideo: Payload Type : "
                    + rtpPacket[1] + " / Len : " + l + " / seq : "
                    + videoSequenceNumber);
        }
        // While peer checking runs, video goes only to the relay, unlike audio, where every 10th
        // packet also goes direct.
        if (checkPeer) {
            if (secondaryRTPHandler != null
                    && !secondaryRTPHandler.isClosed()) {
                try {
                    secondaryRTPHandler.sendRTPPacket(rtpPacket,
                            l);
                }
                catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
        else {
            if (primaryRTPHandler != null && !primaryRTPHandler.isClosed()) {
                try {
                    primaryRTPHandler.sendRTPPacket(rtpPacket, l);
                }
                catch (IOException e) {
                	e.printStackTrace();
                }
            }
            if (secondaryRTPHandler != null
                    && !secondaryRTPHandler.isClosed()) {
                try {
                    secondaryRTPHandler.sendRTPPacket(rtpPacket,
                            l);
                }
                catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
        // The packet is stored even when no handler was open, so a later retransmit request can
        // still find it.
        retransmitBuffer.addPacket(rtpPacket, pictureID, subFrameIndex);
        
        if(videoStartTime == 0) {
            videoStartTime = System.currentTimeMillis();
        }
        // l includes the header, so the rate from getVDRSent covers header bytes too.
        videoBytesSent += l;
        
        sent = true;
        return sent;
    }

    
    /**
     * Sends the status object's text form as the payload; nothing is sent and false is returned
     * when status is null or its text is null.
     */
    protected boolean sendVideoStatusPacket(VStat status) {
        boolean sent = false;
        int l = 0;
        if (status != null) {
            // The header timestamp here is wall-clock milliseconds rather than the media clock
            // used for audio.
            PacketUtils.LongToBytes(ts, System.currentTimeMillis(), 4);
            PacketUtils.LongToBytes(seq, videoStatusSequenceNumber, 2);
            PacketUtils.LongToBytes(ss, ssrc, 4);
            String xml = status.toString();
            if (xml == null) {
                SipLogger.debug("VideoStatus cannot be serialized!");
            }
            else {
                // Encoded with the platform default charset.
                byte[] buf = xml.getBytes();
                byte[] rtpPacket = new byte[buf.length + RTPPacket.RTP_PACKET_HEADER_LENGTH];
                try {
                    // put in data
                    System.arraycopy(VPXCC, 0, rtpPacket, 0,
                            VPXCC.length);
                    l = 0 + VPXCC.length;
                    rtpPacket[l] = (byte) (payloadTypeVideoStatus & 0xFF);
                    l += 1;
                    System.arraycopy(seq, 0, rtpPacket, l, seq.length);
                    l += seq.length;
                    System.arraycopy(ts, 0, rtpPacket, l,
                            ts.length);
                    l += ts.length;
                    System.arraycopy(ss, 0, rtpPacket, l, ss.length);
                    l += ss.length;
                    System.arraycopy(buf, 0, rtpPacket, l, buf.length);
                    l += buf.length;
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
                
                if (checkPeer) {
                    if (secondaryRTPHandler != null
                            && !secondaryRTPHandler.isClosed()) {
                        try {
                            secondaryRTPHandler.sendRTPPacket(rtpPacket,
                                    l);
                        }
                        catch (IOException e) {
                        	e.printStackTrace();
                        }
                    }
                }
                else {
                    if (primaryRTPHandler != null && !primaryRTPHandler.isClosed()) {
                        try {
                            primaryRTPHandler.sendRTPPacket(rtpPacket, l);
                        }
                        catch (IOException e) {
                        	e.printStackTrace();
                        }
                    }
                    if (secondaryRTPHandler != null
                            && !secondaryRTPHandler.isClosed()) {
                        try {
                            secondaryRTPHandler.sendRTPPacket(rtpPacket,
                                    l);
                        }
                        catch (IOException e) {
                        	e.printStackTrace();
                        }
                    }
                }
                // The status sequence advances only when a packet was actually built.
                videoStatusSequenceNumber++;
                sent = true;
            }
        }
        return sent;
    }


    /**
     * Wraps an arbitrary payload under the status payload type with its own sequence counter,
     * stamped with wall-clock time, and always returns true.
     */
    protected boolean sendVideoRetryPacket(byte[] buffer, int len) {
    	boolean sent = false;
    	int l = 0;
    	PacketUtils.LongToBytes(ts, System.currentTimeMillis(), 4);
    	PacketUtils.LongToBytes(seq, videoRetrySequenceNumber, 2);
    	// The counter advances before sending, so a failed send still consumes a number.
    	videoRetrySequenceNumber++;
    	PacketUtils.LongToBytes(ss, ssrc, 4);
    	byte[] rtpPacket = new byte[len + RTPPacket.RTP_PACKET_HEADER_LENGTH];
    	try {
    	    // put in data
    	    System.arraycopy(VPXCC, 0, rtpPacket, 0,
    	            VPXCC.length);
    	    l = 0 + VPXCC.length;
    	    rtpPacket[l] = (byte) (payloadTypeVideoStatus & 0xFF);
    	    l += 1;
    	    System.arraycopy(seq, 0, rtpPacket, l, seq.length);
    	    l += seq.length;
    	    System.arraycopy(ts, 0, rtpPacket, l,
    	            ts.length);
    	    l += ts.length;
    	    System.arraycopy(ss, 0, rtpPacket, l, ss.length);
    	    l += ss.length;
    	    System.arraycopy(buffer, 0, rtpPacket, l, len);
    	    l += len;
    	}
    	catch (Exception e) {
    	}
    	
    	
    	if (checkPeer) {
    	    if (secondaryRTPHandler != null && !secondaryRTPHandler.isClosed()) {
    	        try {
    	            secondaryRTPHandler.sendRTPPacket(rtpPacket, l);
    	        }
    	        catch (IOException e) {
    	        }
    	    }
    	}
    	else {
    	    if (primaryRTPHandler != null && !primaryRTPHandler.isClosed()) {
    	        try {
    	            primaryRTPHandler.sendRTPPacket(rtpPacket, l);
    	        }
    	        catch (IOException e) {
    	        }
    	    }
    	    if (secondaryRTPHandler != null && !secondaryRTPHandler.isClosed()) {
    	        try {
    	            secondaryRTPHandler.sendRTPPacket(rtpPacket, l);
    	        }
    	        catch (IOException e) {
    	        }
    	    }
    	}
    	sent = true;
    	
    	return sent;
    }
    
    
    /**
     * Sends a stored packet unchanged, so it keeps its original sequence number and timestamp;
     * routing follows the same peer-check rule as new video, and the result is always true.
     */
    protected boolean retransmitVideoPacket(byte[] p) {
        SipLogger.debug("retransmitVideoPacket : " + p.length);
        boolean res = true;
        if (checkPeer) {
            if (secondaryRTPHandler != null && !secondaryRTPHandler.isClosed()) {
                try {
                    secondaryRTPHandler.sendRTPPacket(p, p.length);
                }
                catch (IOException e) {
                }
            }
        }
        else {
            if (primaryRTPHandler != null && !primaryRTPHandler.isClosed()) {
                try {
                    primaryRTPHandler.sendRTPPacket(p, p.length);
                }
                catch (IOException e) {
                }
            }
            if (secondaryRTPHandler != null && !secondaryRTPHandler.isClosed()) {
                try {
                    secondaryRTPHandler.sendRTPPacket(p, p.length);
                }
                catch (IOException e) {
                }
            }
        }
        return res;
    }
    
    
    /**
     * Returns bytes per second since the last call and starts a new window. Example: 250000 bytes
     * over 2.5 s gives 100000.
     */
    public int getVDRSent() {
        double t = (System.currentTimeMillis()-videoStartTime)/1000.0;
        int vdr = (int)(videoBytesSent/t);
        videoBytesSent = 0;
        videoStartTime = System.currentTimeMillis();
        return vdr;
    }

    
    /**
     * Reads 2-byte keys after the 2-byte marker and resends each packet retransmitBuffer still
     * holds; keys it no longer holds are skipped silently.
     */
    protected void handleRetransmitRequest(byte[] data, int len) {
        int s;
        int offset = 2;
        // Bounded by both len and the array length, so a declared length longer than the data
        // cannot read past the array.
        int end = Math.min(len, data.length);
        // each requested packet is given by a 2-byte big-endian key
        for(int i=offset;i+1<end;i+=2) {
            // data[i] is the high byte and data[i+1] the low byte; for example 0x01 0x2C gives key
            // 300. A trailing odd byte fails the loop test and is ignored.
            int s1 = (data[i+1]&0xFF);
            int s2 = (data[i]&0xFF);
            s = (s2&0xFF);
            s <<= 8;
            s |= (s1&0xFF);
            byte[] p = retransmitBuffer.getFrame((short)s);
            if(p != null) {
                SipLogger.debug("Retransmit Video Packet : " + s2 + " / " + s1);
                retransmitVideoPacket(p);
            }
        }
    }


    
    public boolean isPeerFound() {
        return foundPeer;
    }

    /**
     * Does nothing at all until a listener is set, then updates receive statistics, dispatches by
     * payload type and advances the peer check.
     */
    public synchronized void receiveRTPPacket(RTPPacket rtp) {
        if(rtpListener != null) {
            if (dataRateTimer == 0) {
                dataRateTimer = System.currentTimeMillis();
            }
            // Each packet is counted as payload plus 28 extra bytes.
            bytesReceived += (rtp.getDataLength() + 8 + 8 + 12);
            packetsReceived += 1;
            // Example: 200000 bytes over a 5 s window gives 200000/5 = 40000, times 8 = 320000,
            // divided by 1024 = 312 with integer arithmetic, logged as 312.0.
            if (System.currentTimeMillis() > (dataRateTimer + 5000)) {
                // Whole seconds; at least 5 because more than 5000 ms have passed, so the division
                // cannot be by zero.
                long t = (System.currentTimeMillis() - dataRateTimer) / 1000;
                float dr = (float) (bytesReceived / t * 8 / 1024);
                SipLogger.debug("Data Rate : " + dr + " KBit/s");
                setDataRate(dr);
                bytesReceived = 0;
                dataRateTimer = System.currentTimeMillis();
            }
            if (rtp.getPayloadType() == payloadTypeVideo) {
                if(videoHandler != null) {
                    videoHandler.handleRTPEvent(rtp);
                }
                else {
                    // The second test is already known false in this branch; only
                    // autoStartVideoHandler decides here.
                    if(!autoStartVideoHandler || videoHandler != null) {
                        return;
                    }
                    // startVideo assigns the handler on a background thread, so it is usually
                    // still null at the next check and this packet is skipped.
                    if(!startVideo()) {
                        autoStartVideoHandler = false;
                        return;
                    }
                    if(videoHandler != null) {
                        videoHandler.handleRTPEvent(rtp);
                    }
                }
            }else if(rtp.getPayloadType() == payloadTypeVideoStatus) {
                // A payload starting with bytes 16 and 25 is a retransmit request; anything else
                // goes to the video handler as status.
                if(rtp.getDataLength() >= 2 && rtp.getData().length >= 2
                        && (rtp.getData()[0] == 16) && (rtp.getData()[1] == 25)) {
                    handleRetransmitRequest(rtp.getData(), rtp.getDataLength());
                }
                else if(videoHandler != null) {
                    videoHandler.handleVideoStatusEvent(rtp);
                }
                // Status packets return here, so they never advance the peer check below.
                return;
            }
            else {
                rtpListener.handleRTPEvent(rtp);
            }
            // Two phases of 5 s: without a direct peer by the first deadline the primary is closed
            // and the relay kept; with one, a second 5 s passes before validateConnection decides
            // which handler to close.
            if (checkPeer) {
                if (peerTimer < System.currentTimeMillis()) {
                    if (!foundPeer) {
                        SipLogger.debug("No PEER found using relay connection!");
                        checkPeer = false;
                        primaryRTPHandler.close();
                    }
                    else {
                        if (!validatePeer) {
                            peerTimer = System.currentTimeMillis() + 5000;
                            validatePeer = true;
                        }
                        else {
                            // Cleared before validating, so the check ends even if validation
                            // throws.
                            checkPeer = false;
                            try {
                                if (primaryRTPHandler.validateConnection()) {
                                    SipLogger.debug("Found PEER terminating relay connection!");
                                    if (secondaryRTPHandler != null) {
                                        secondaryRTPHandler.close();
                                    }
                                }
                                else {
                                    SipLogger.debug("No PEER found using relay connection!");
                                    primaryRTPHandler.close();
                                }
                            }
                            catch (Exception e) {
                                SipLogger.error("PEER Handling", e);
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Returns null here, so no video handler is created unless an overriding method supplies one.
     */
    protected VideoHandler createVideoHandler() {
        return null;
    }
    
    public synchronized boolean startVideo() {
        return startVideo(false);
    }
    
    /**
     * Starts video setup on a new thread and returns true without waiting; success shows only as
     * videoHandler becoming non-null.
     */
    public synchronized boolean startVideo(final boolean isGroupCall) {
        // A call made while a start is still in progress reports true and starts nothing.
        if(_isVideoStartInProgress) return true;
        
        _isVideoStartInProgress = true;
        
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    LOG.d("fc_video", "- - - startVideo() - " + (NativeVideo.instance() != null) + " / " +  NativeVideo.instance().isSuccessfullyLoaded() + " / " + (videoHandler == null));
                    // Without the native video library loaded, setup stops and videoHandler stays
                    // null.
                    if(NativeVideo.instance() == null || !NativeVideo.instance().isSuccessfullyLoaded()) {
                        return;
                    }
                    
                    else if(videoHandler == null) {
                        VideoHandler vh = createVideoHandler();
                        LOG.d("fc_video", "Created VideoHandler: " + vh + " -> " +  vh.isInitialized()); 
                        if (vh != null && vh.isInitialized()) {
                            if(isGroupCall)
                                vh.showGroupVideoFrame();
                            else          
                                vh.showVideoFrame();
                            vh.startVideoCapture();
                            // The hand-over takes the same lock as stopSession's dispose; if the
                            // session was stopped meanwhile, the new handler is disposed instead
                            // of kept.
                            synchronized (RTPSession.this) {
                                if (active) {
                                    videoHandler = vh;
                                }
                                else {
                                    vh.dispose();
                                }
                            }
                        }
                        else {
                            videoHandler = null;
                            return;
                        }
                    }
                    
                }catch(Exception ex){
                    ex.printStackTrace();
                }finally{
                    // Cleared on every exit, including the early returns and exceptions, so a
                    // later call can try again.
                    _isVideoStartInProgress = false;
                }
            }
        };        
        
        t.start();
        
        return true;
    }

    
    public synchronized boolean startGroupVideo() {
        return startVideo(true);
    }

    
    public float getDataRate() {
        return dataRate;
    }

    public void setDataRate(float dataRate) {
        this.dataRate = dataRate;
    }

    public SessionDescription getSdp() {
        return sdp;
    }


    /**
     * Collects one receiver per audio media entry, using its own connection address or else the
     * session one, then enables peer checking when there are two or more and sets up the handlers.
     * A second call adds to the list.
     */
    public void setSdp(SessionDescription sdp) {
        this.sdp = sdp;
        if (sdp != null) {
            try {
                Vector md = sdp.getMediaDescriptions(true);
                for (int i = 0; i < md.size(); i++) {
                    MediaDescription descr = (MediaDescription) md.get(i);
                    if (descr.getMedia().getMediaType().equals("audio")) {
                        String sessionIP = null;
                        if(descr.getConnection() != null) {
                            sessionIP = descr.getConnection().getAddress();
                        }
                        else if(sdp.getConnection() != null) {
                            sessionIP = sdp.getConnection().getAddress();
                        }
                        if(sessionIP != null) {
                            RTPReceiver peer = new RTPReceiver(sessionIP, descr
                                    .getMedia().getMediaPort());
                            audioPeers.add(peer);
                        }
                    }
                }
            }
            catch (SdpException e) {
                SipLogger.error("setSDP", e);
            }
            // Set from the whole list, so entries from an earlier call also count.
            checkPeer = (audioPeers.size() > 1);
            initRTPHandler();
        }
    }

    /**
     * With two or more peers, index 1 goes to the primary handler and index 0 to a new relay
     * handler; with one, only the primary is pointed at it; peers beyond the second are not used.
     */
    protected void initRTPHandler() {
        if (audioPeers.size() > 1) {
            SipLogger.debug("initRTPHandler : " + audioPeers.size());
            RTPReceiver receiver = audioPeers.get(1);
            primaryRTPHandler.setRemoteAddress(receiver.getAddr(), receiver
                    .getPort());
            RTPReceiver relay = audioPeers.get(0);
            try {
                // The relay port is localPort+2, and localPort+4 if creating or addressing it
                // throws; if both fail the relay stays null or unaddressed and the error is
                // logged.
                secondaryRTPHandler = new RTPHandler("RelayRTPHandler", this,
                        localAddress, localPort + 2);
                secondaryRTPHandler.setRemoteAddress(relay.getAddr(), relay
                        .getPort());
            }
            catch (Exception e) {
                SipLogger.error("Init RelayRTPHandler", e);
                try {
                    SipLogger.debug("2nd try");
                    secondaryRTPHandler = new RTPHandler("RelayRTPHandler", this,
                            localAddress, localPort + 4);
                    secondaryRTPHandler.setRemoteAddress(relay.getAddr(), relay
                            .getPort());
                }
                catch (Exception e2) {
                    SipLogger.error("Init RelayRTPHandler", e2);
                }
            }
        }
        else if (audioPeers.size() == 1) {
            SipLogger.debug("initRTPHandler : " + audioPeers.size());
            RTPReceiver receiver = audioPeers.get(0);
            primaryRTPHandler.setRemoteAddress(receiver.getAddr(), receiver
                    .getPort());
        }
    }

    /**
     * Must follow setSdp, because the relay handler and checkPeer only exist after it; the first
     * peer-check deadline is 5 s from now.
     */
    public void startSession() {
        peerTimer = System.currentTimeMillis() + 5000;
        if (checkPeer) {
            SipLogger.debug("PEER Checking enabled!");
            // Index 1 exists here, because checkPeer is only set when at least two peers were
            // collected.
            SipLogger.debug("PEER Addr : " + audioPeers.get(1).getAddr());
        }
        if (primaryRTPHandler != null) {
            SipLogger.debug("Starting primaryRTPHandler!");
            Thread t = new Thread(primaryRTPHandler);
            t.start();
        }
        if (secondaryRTPHandler != null) {
            SipLogger.debug("Starting secondaryRTPHandler!");
            Thread t = new Thread(secondaryRTPHandler);
            t.start();
        }
        
        // A single connection report is sent 7 s after start, only if the session is still active
        // then.
        Thread ts = new Thread(new ConnectionStatus(7));
        ts.start();
    }

    /**
     * Clears active first so sends stop and a running video start disposes its handler, then
     * closes both handlers, tells the listener and disposes video under the lock.
     */
    public void stopSession() {
        SipLogger.debug("Session:stopSession()");
        active = false;
        if (primaryRTPHandler != null && !primaryRTPHandler.isClosed()) {
            primaryRTPHandler.close();
        }
        if (secondaryRTPHandler != null && !secondaryRTPHandler.isClosed()) {
            secondaryRTPHandler.close();
        }
        if(rtpListener != null) {
            rtpListener.notifyClose();
        }
        synchronized (this) {
            if (videoHandler != null) {
                videoHandler.dispose();
                videoHandler = null;
            }
        }
    }

    /**
     * Only notifies listeners; it does not stop handlers or video.
     */
    public void terminateSession() {
        SipLogger.debug("Session:terminateSession()");
        Iterator<SessionListener> iter = sessionListener.iterator();
        while (iter.hasNext()) {
            SessionListener e = iter.next();
            e.connectionTerminatedEvent();
        }
    }

    public int getSamplesPerPacket() {
        return samplesPerPacket;
    }

    /**
     * setPayloadType overwrites this value.
     */
    public void setSamplesPerPacket(int samplesPerPacket) {
        this.samplesPerPacket = samplesPerPacket;
    }

    public int getMsPerPacket() {
        return msPerPacket;
    }

    public void setMsPerPacket(int msPerPacket) {
        this.msPerPacket = msPerPacket;
    }

    /**
     * Tone events go to each existing handler, whether or not it has been closed.
     */
    public void startToneEvent(int tone) {
        if (primaryRTPHandler != null) {
            primaryRTPHandler.startToneEvent(tone);
        }
        if (secondaryRTPHandler != null) {
            secondaryRTPHandler.startToneEvent(tone);
        }
    }

    public void endToneEvent() {
        if (primaryRTPHandler != null) {
            primaryRTPHandler.endToneEvent();
        }
        if (secondaryRTPHandler != null) {
            secondaryRTPHandler.endToneEvent();
        }
    }

    /**
     * One-shot report: sleeps tmo seconds, then, if the session is active, gathers counters, audio
     * devices and each handler's remote address and passes them to notifyConnectionStatusInfo.
     */
    public class ConnectionStatus implements Runnable {
        protected int tmo;

        public ConnectionStatus(int tmo) {
            this.tmo = tmo;
        }

        @Override
        public void run() {
            try {
                // An interrupt only shortens the wait; the report is still made.
                Thread.sleep(tmo * 1000);
            }
            catch (InterruptedException e) {
            }
            if (active) {
                Properties props = new Properties();
                props.setProperty("TYPE", "CONNECTIONSTATUS");
                props.setProperty("SENT", "" + packetsSent);
                props.setProperty("RECEIVED", "" + packetsReceived);
                props.setProperty("AUDIO",
                        new AudioControl().reportAudioDevicesToString());
                // STATUS is CONNECTED if either handler validates, ERROR if neither does or none
                // exists.
                boolean connected = false;
                if (primaryRTPHandler != null) {
                    connected |= primaryRTPHandler.validateConnection();
                    if (primaryRTPHandler.getRemoteAddress() != null) {
                        props.setProperty("ADDRESS1", primaryRTPHandler
                                .getRemoteAddress().getHostAddress());
                    }
                    else {
                        props.setProperty("ADDRESS1", "NOT AVAILABLE");
                    }
                    props.setProperty("PORT1", ""
                            + primaryRTPHandler.getRemotePort());
                }
                if (secondaryRTPHandler != null) {
                    connected |= secondaryRTPHandler.validateConnection();
                    if (secondaryRTPHandler.getRemoteAddress() != null) {
                        props.setProperty("ADDRESS2", secondaryRTPHandler
                                .getRemoteAddress().getHostAddress());
                    }
                    else {
                        props.setProperty("ADDRESS2", "NOT AVAILABLE");
                    }
                    props.setProperty("PORT2", ""
                            + secondaryRTPHandler.getRemotePort());
                }
                if (connected) {
                    props.setProperty("STATUS", "CONNECTED");
                }
                else {
                    props.setProperty("STATUS", "ERROR");
                }
                props.setProperty("PEERCHECKING", (checkPeer) ? "YES" : "NO");
                notifyConnectionStatusInfo(props);
            }
        }
    }

    /**
     * Reports the final stream status with loss and drop rates relative to received packets,
     * together with this session's sent count.
     */
    public void packetStatusInfo(long received, int lost, int dropped) {
        SipLogger.debug("packetStatusInfo : " + received + " / " + lost + " / "
                + dropped);
        Properties props = new Properties();
        props.setProperty("TYPE", "STREAMSTATUS");
        props.setProperty("STATUS", "TERMINATED");
        props.setProperty("SENT", "" + packetsSent);
        props.setProperty("RECEIVED", "" + received);
        // Example: 1000 received, 25 lost, 10 dropped gives 2.5% lost and 1.0% dropped; with 0
        // received the float division yields NaN or Infinity in the text.
        props.setProperty("LOST/DROPPED", "" + received + " / Lost : " + lost
                + " / " + (float) ((float) lost / received * 100.0)
                + "% // Dropped : " + dropped + " / "
                + (float) ((float) dropped / received * 100.0) + "%");
        notifyConnectionStatusInfo(props);
    }

    public int getPayloadTypeVideo() {
        return payloadTypeVideo;
    }

    public void setPayloadTypeVideo(int payloadTypeVideo) {
        this.payloadTypeVideo = payloadTypeVideo;
    }

    public VideoHandler getVideoHandler() {
        return videoHandler;
    }

    /**
     * Replaces the handler directly; receiving and sending use it from their next packet.
     */
    public void setVideoHandler(VideoHandler videoHandler) {
        this.videoHandler = videoHandler;
    }
    
    public int getVideoPacketsSent() {
        return videoPacketsSent;
    }
    
    /**
     * Also true when checking was never enabled, such as with a single audio address.
     */
    public boolean isPeerCheckingFinished() {
        return !checkPeer;
    }
}

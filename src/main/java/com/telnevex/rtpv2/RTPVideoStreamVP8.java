/*
 * Reassembles VP8 frames from RTP packets in a 256-slot ring indexed by picture id, and hands
 * completed frames to a reading thread. handleRTPEvent runs once per packet. It adds the packet as
 * a frame part in inqueue, moves each completed frame into the same slot of outqueue, and asks the
 * session to retransmit missing parts when packets arrive out of order. readFrame blocks on the
 * shared lock until more than two frames are pending and a start slot is known, then returns
 * frames in slot order. It skips empty slots, first waiting briefly for any requested
 * retransmission. Both sides share the framesWritten and framesRead counters, and notifyClose
 * wakes a waiting reader, which then returns null.
 */
package com.telnevex.rtpv2;

import com.telnevex.logger.SipLogger;
import com.belmevia.lib.video.VP8Frame;

public class RTPVideoStreamVP8 implements RTPListener {
  protected long ssrc;
  /**
   * Ring size; every slot index is taken modulo this value, so picture ids that differ by 256 map
   * to the same slot.
   */
  protected final int MAX_BUFFER = 256;
  protected boolean firstPacket = true;
  protected int currentFrame = -1;
  protected int framesRead = 0;
  protected int lastFrameRead = -1;
  protected int framesWritten = 0;
  protected int lostPacketCount = 0;
  protected int lastLostPacketCount = 0;
  protected int packetCount = 0;
  protected int lastFrameTransferred = -1;
  protected int lastPicId = -1;
  protected int lastFramePart = -1;
  protected int framesStarted = 0;
  protected long lastTimestamp = 0;
  protected boolean hasFrame = false;
  protected boolean waiting = false;
  protected boolean open = true;
  protected boolean retransmitRequested = false;
  /**
   * Monitor on which readFrame waits and which the receiving side and notifyClose notify.
   */
  protected final String __LOCK__ = "__LOCK__";
  protected int fpsRead = 0;
  protected int lastResolutionIndicator = 0;
  protected long startRead = 0;
  protected long startReceive = 0;
  protected long receivedBytes = 0;
  protected long lastResolutionIndicatorTStamp = 0;
  protected long tstampLastPacket = 0;
  /**
   * Retransmit request: two header bytes followed by (slot, part) byte pairs, so up to 1999 pairs
   * fit.
   */
  protected byte[] retransmitList = new byte[4000];

  protected boolean clear = false;
  protected RTPSession session;
  protected VP8Frame[] inqueue;
  protected VP8Frame[] outqueue;

  public RTPVideoStreamVP8(RTPSession session) {
    this.session = session;
    inqueue = new VP8Frame[MAX_BUFFER];
    outqueue = new VP8Frame[MAX_BUFFER];

    for (int i = 0; i < MAX_BUFFER; i++) {
      inqueue[i] = null;
      outqueue[i] = null;
    }
  }

  public int getVDRRecv() {
    // Average bytes per second since the previous call (or since the first packet); e.g. 50000
    // bytes over 2000 ms gives 25000, and the reset makes each call cover a fresh interval.
    int vdrRecv = (int) (receivedBytes / ((System.currentTimeMillis() - startReceive) / 1000.0));
    receivedBytes = 0;
    startReceive = System.currentTimeMillis();
    return vdrRecv;
  }

  /**
   * Scans inqueue from the slot after the last transferred frame, skipping empty, older or
   * completed frames, up to the frame carrying timeStamp or the first newer one. It records every
   * missing part of incomplete frames older than timeStamp, and for the current frame only the
   * parts below lastFramePart. A request is sent only if at least one pair was added.
   */
  protected void handleRetransmit(long prevTimeStamp, long timeStamp) {

    if (lastFrameTransferred != -1) {
      int idx = 0;
      retransmitList[idx++] = 0x10;
      retransmitList[idx++] = 0x19;
      // Wraps around the ring, e.g. a last transferred slot of 255 starts the scan at slot 0.
      int checkFrame = (lastFrameTransferred + 1) % MAX_BUFFER;
      int packetGap = 0;
      VP8Frame vframe = inqueue[checkFrame];
      while (true) {
        if (vframe != null && vframe.getTimestamp() > timeStamp)
          break;
        packetGap++;
        // skip empty slots and frames older than the previous timestamp
        if (vframe == null || vframe.getTimestamp() < prevTimeStamp) {
          if (vframe == null)
            SipLogger.debug("Missing packet : " + checkFrame);
          checkFrame = (checkFrame + 1) % MAX_BUFFER;
          vframe = inqueue[checkFrame];
          continue;
        } else {
          // if a previous frame is complete, just continue
          if (vframe.frameCompleted()) {
            checkFrame = (checkFrame + 1) % MAX_BUFFER;
            vframe = inqueue[checkFrame];
            continue;
          }
          // we need all frame parts up to the current one
          if (vframe.getTimestamp() < timeStamp) {
            for (int j = 0; j < vframe.getFrameParts(); j++) {
              if (idx + 2 > retransmitList.length)
                break;
              if (!vframe.hasFramePart(j)) {
                SipLogger.debug("Need Retransmit : " + checkFrame + "/" + j + " / " + vframe.getTimestamp() + "/" + timeStamp + " 0");
                retransmitList[idx++] = (byte) (checkFrame & 0xff);
                retransmitList[idx++] = (byte) (j & 0xff);
              }
            }
            vframe.setRetryCount(vframe.getRetryCount() + 1);
            vframe.setArrivalTime(System.currentTimeMillis());
          }
        }
        // The current frame may still be receiving parts, so only parts before the highest part
        // number seen so far can be counted as missing.
        if (vframe.getTimestamp() == timeStamp) {
          for (int j = 0; j < lastFramePart; j++) {
            if (idx + 2 > retransmitList.length)
              break;
            if (!vframe.hasFramePart(j)) {
              SipLogger.debug("Need Retransmit : " + checkFrame + "/" + j + " / " + vframe.getTimestamp() + "/" + timeStamp
                  + " 0");
              retransmitList[idx++] = (byte) (checkFrame & 0xff);
              retransmitList[idx++] = (byte) (j & 0xff);
            }
          }
          vframe.setRetryCount(vframe.getRetryCount() + 1);
          vframe.setArrivalTime(System.currentTimeMillis());
          break;
        }
        checkFrame = (checkFrame + 1) % MAX_BUFFER;
        vframe = inqueue[checkFrame];
      }

      // An idx of 2 means only the header was written, so nothing is requested.
      if (idx > 2) {
        SipLogger.debug("Submit RetransmitList : " + idx);
        retransmitRequested = true;
        session.sendVideoRetryPacket(retransmitList, idx);
      }
    }
  }

  /**
   * A packet counts as out of order if, at the same timestamp, it skips part numbers (last part 1,
   * now part 3), or if a newer timestamp does not start at part 0. Older timestamps always give
   * false.
   */
  protected boolean isOutOfOrderPacket(long tstamp, int framePart) {
    boolean ret = false;
    if (tstamp >= tstampLastPacket) {
      // timestamps match
      if (tstamp == tstampLastPacket) {
        // frame parts are not consecutive
        if (framePart > lastFramePart + 1)
          ret = true;
      } else {
        if (framePart != 0)
          ret = true;
      }
    }
    return ret;
  }

  @Override
  public void handleRTPEvent(RTPPacket packet) {
    byte[] data = packet.getData();
    int picId = VP8Frame.pictureIdFromPayloadHeader(data, packet.dataLength);
    int framePart = VP8Frame.partNumberFromPayloadHeader(data, packet.dataLength);
    // The double modulo keeps the slot in 0..255 even for a negative id, e.g. -1 gives 255.
    int idx = ((picId % MAX_BUFFER) + MAX_BUFFER) % MAX_BUFFER;

    long prevTimeStamp = 0;
    boolean isOutOfOrder = false;
    packetCount++;
    if (startReceive == 0)
      startReceive = System.currentTimeMillis();
    // The first packet only seeds the tracking state; with nothing before it, no out-of-order
    // check is possible.
    if (lastPicId == -1) {
      tstampLastPacket = packet.timeStamp;
      lastPicId = idx;
      lastFramePart = framePart;
    } else {
      isOutOfOrder = isOutOfOrderPacket(packet.getTimeStamp(), framePart);
      // The previous newest timestamp is kept before the update below, because handleRetransmit
      // uses it to bound its scan.
      prevTimeStamp = tstampLastPacket;
      if (packet.timeStamp == tstampLastPacket && framePart > lastFramePart)
        lastFramePart = framePart;

      if (packet.timeStamp > tstampLastPacket) {
        tstampLastPacket = packet.timeStamp;
        lastPicId = idx;
        lastFramePart = framePart;
      }
    }

    receivedBytes += data.length;
    // ignore old timestamps
    if (packet.timeStamp < lastTimestamp) {
      SipLogger.debug("Discarding late video packet : " + packet.getTimeStamp() + " / " + lastTimestamp);
    } else {
      // if the frame stores the current timestamp, store additional frame part
      if (inqueue[idx] != null && inqueue[idx].getTimestamp() == packet.timeStamp) {
        try {
          if (!inqueue[idx].setFramePart(data, packet.dataLength))
            return;
        } catch (VP8Frame.FramePartNotMatchingException e) {
          SipLogger.debug("FramePart not matching");
          return;
        }
      } else {
        // otherwise init a new video frame
        inqueue[idx] = new VP8Frame(packet.data, packet.dataLength, packet.getTimeStamp());
        framesStarted++;
      }
      
      if (isOutOfOrder) {
        handleRetransmit(prevTimeStamp, packet.getTimeStamp());
      }
      // Completion is checked after the retransmit scan, so an incomplete frame stays in inqueue
      // where that scan can still find it.
      if (inqueue[idx].frameCompleted()) {
        VP8Frame frame = inqueue[idx];

        if (frame.isKeyFrame()) {
          SipLogger.debug("Got KeyFrame : " + idx);
          lastResolutionIndicator = frame.getResolutionIndicator();
          lastResolutionIndicatorTStamp = packet.getTimeStamp();
        }

        // skip frame if resolution changes until next keyframe arrives. Keep first resolution according to the stream
        if (frame.getResolutionIndicator() != lastResolutionIndicator && packet.timeStamp > lastResolutionIndicatorTStamp) {
          SipLogger.debug("Resolution Change, wait for keyframe");
          inqueue[idx] = null;
          return;

        } else {
          framesWritten++;
          outqueue[idx] = inqueue[idx];
          inqueue[idx] = null;
          lastFrameTransferred = idx;
          // After a start or clearBuffer, currentFrame stays -1 until a keyframe arrives, so
          // readFrame keeps waiting. Non-key frames are still queued and counted meanwhile.
          if (firstPacket) {
            if (frame.isKeyFrame()) {
              firstPacket = false;
              currentFrame = idx;
            }
          } else if (currentFrame == -1) {
            currentFrame = idx;
          }
        }
      }
      // Wakes the reader only with two or more frames pending; readFrame needs more than
      // lowWaterMark, so it may check again and go back to waiting.
      if (waiting && available() >= 2) {
        synchronized (__LOCK__) {
          __LOCK__.notify();
        }
      }
    }
  }

  public int available() {
    return framesWritten - framesRead;
  }

  public int lowWaterMark() {
    return 2;
  }

  public int highWaterMark() {
    return 10;
  }

  /**
   * Only sets a flag; the buffer is emptied by the reading thread at its next readFrame call.
   */
  public void clear() {
    clear = true;
  }

  protected void clearBuffer() {
    SipLogger.debug("ClearBuffer : " + available());
    clear = false;

    for (int i = 0; i < MAX_BUFFER; i++) {
      outqueue[i] = null;
    }
    currentFrame = -1;
    firstPacket = true;
    // Setting framesRead to framesWritten makes available() zero without resetting either counter.
    framesRead = framesWritten;
  }

  public VP8Frame readFrame() {

    VP8Frame frame = null;
    if (clear)
      clearBuffer();

    // out of frames -- go to sleep until some come in
    while ((available() <= lowWaterMark() || currentFrame == -1) && open) {
      synchronized (__LOCK__) {
        waiting = true;
        try {
          __LOCK__.wait();
        } catch (InterruptedException e) {
        }
        waiting = false;
      }
    }
    if (open) {
      lastFrameRead = currentFrame;
      frame = outqueue[currentFrame];
      outqueue[currentFrame] = null;
      framesRead++;
      lastTimestamp = frame.getTimestamp();
      long checkStartTime = System.currentTimeMillis();
      // successfully read from output queue -- advance
      // to the next slot that holds a frame
      if (available() > 0) {
        currentFrame++;
        currentFrame %= MAX_BUFFER;
        // skip empty slots, first waiting for requested retransmissions
        int n_removed = 0;
        // Stops after one full lap of the ring even if every slot is empty.
        while (outqueue[currentFrame] == null && n_removed < MAX_BUFFER) {
          // While a retransmission is pending, it waits up to 300 ms per try for the gap to fill.
          // The elapsed time counts from the start of this read, so all gaps share about 300 ms,
          // and clearing the flag on timeout makes later gaps skip at once.
          if (retransmitRequested) {
            synchronized (__LOCK__) {
              waiting = true;
              try {
                __LOCK__.wait(300);
              } catch (InterruptedException e) {
              }
              waiting = false;
            }
            long checkTime = System.currentTimeMillis() - checkStartTime;
            if (outqueue[currentFrame] != null) {
              SipLogger.debug("We got the packet!");
              retransmitRequested = false;
              continue;
            } else {
              if (checkTime < 300) {
                SipLogger.debug("retry...");
                continue;
              } else {
                retransmitRequested = false;
              }
            }
          }
          // Each skipped slot counts as one lost packet.
          currentFrame++;
          n_removed++;
          lostPacketCount++;
          currentFrame %= MAX_BUFFER;
        }
        if (n_removed > 0) {
          SipLogger.debug("Lost VideoPackets : " + n_removed);
        }
        // If the lap ends on an empty slot, the reader resets and waits for new frames.
        if (outqueue[currentFrame] == null) {
          currentFrame = -1;
          framesRead = framesWritten; // nothing left in the queue
        }
      } else {
        currentFrame = -1;
      }
      if (frame.getRetryCount() > 1)
        SipLogger.debug("Frame read : " + frame.getPictureId() + " / " + currentFrame + " / " + available() + " / "
            + frame.getRetryCount() + " / " + frame.getTimestamp());
      if (startRead == 0)
        startRead = System.currentTimeMillis();
      fpsRead++;
    }
    return frame;
  }

  @Override
  public void notifyClose() {
    open = false;
    synchronized (__LOCK__) {
      __LOCK__.notifyAll();
    }
  }

  public boolean isOpen() {
    return open;
  }

  public int getFpsRead() {
    // Frames read per second since the previous call; e.g. 50 frames over 2000 ms gives 25, then
    // the interval restarts.
    int fps = (int) (fpsRead / ((System.currentTimeMillis() - startRead) / 1000f));
    startRead = System.currentTimeMillis();
    fpsRead = 0;
    return fps;
  }

  public int getFramesRead() {
    return framesRead;
  }

  public int getLostPacketCount() {
    return lostPacketCount;
  }

  /**
   * Losses since the previous call of this method, e.g. totals 12 then 15 give 3.
   */
  public int getLostPacketCountSinceLastInterval() {
    int delta = lostPacketCount - lastLostPacketCount;
    lastLostPacketCount = lostPacketCount;
    return delta;
  }

  public long getSsrc() {
    return ssrc;
  }

  public void setSsrc(long ssrc) {
    this.ssrc = ssrc;
  }

}

/*
 * Stores whole RTPPacket objects in a 2500-slot array indexed by extended sequence number, instead
 * of copying bytes into a byte ring. handleRTPEvent tracks delay and may drop packets through
 * checkDelay. Other packets go to addData, which puts each in its slot. dataSize and dataPos count
 * all bytes ever added and read, so available is their difference. read walks from the current
 * packet to the next occupied slot, clearing each used slot and counting skipped empty slots as
 * lost. It blocks in waitGroup until notifyGroup reports new bytes, and close wakes readers so
 * they return -1.
 */
package com.telnevex.RTP;

import com.telnevex.RTP.Packets.RTPActionListener;
import com.telnevex.RTP.Packets.RTPPacket;
import com.telnevex.logger.SipLogger;
import com.telnevex.util.NotifyInputStream;

import java.io.IOException;

public class RTPSourceStreamV2 extends NotifyInputStream implements RTPActionListener
{


  private boolean open = true;

  private Session session;
  private long timeout = 900;

  private long reportTimer = 0;
  private long bufferTimer = 0;


  private long delay = 0;
  private long packetCount = 0;

  /**
   * Empty slots skipped by read when moving to the next packet.
   */
  protected int lostPacketCount = 0;

  private int restFrameLen = 0;

  /**
   * Highest extended sequence number seen, or -1 before the first packet.
   */
  private long lastExtSeq = -1;

  protected RTPPacket[] packetBuf = null; //Circle buffer, that allows for reorder/duplicate packets
  protected int numPackets        = 2500; //50 Second buffer?!
  /**
   * Running total of bytes ever added; dataPos is the total read, and neither wraps.
   */
  protected volatile int dataSize = 0;
  protected int dataPos = 0;
  protected long currentSeqNum = -1;
  protected long currentTStamp = 0;
  protected int currentIdx = 0;
  protected byte[] currentBuf = null;
  protected int currentPos = 0;



  protected long localTimeStamp = 0;
  protected long firstPktTimeStamp = 0;
  protected long lastPktTimeStamp = 0;

  public RTPSourceStreamV2(Session session) throws IOException
  {
    this.session = session;

    open = true;

    packetBuf = new RTPPacket[numPackets];

    this.session.addRTPActionListener(this);
  }

  public void handleRTPEvent(RTPPacket packet)
  {

    if(packet == null)
      return;

    try {

      //Record initial local time
      if(firstPktTimeStamp == 0)
      {
        firstPktTimeStamp  = packet.TimeStamp;
        lastPktTimeStamp   = packet.TimeStamp;
        localTimeStamp = System.currentTimeMillis();
      }
      else if(packet.TimeStamp > lastPktTimeStamp) //TODO: parameter for filter out reorder packets
      {
        long packetElapsed = packet.TimeStamp - firstPktTimeStamp;
        long localElapsed = System.currentTimeMillis() - localTimeStamp;
        delay = localElapsed - packetElapsed;

        lastPktTimeStamp = packet.TimeStamp;

        if(System.currentTimeMillis() > reportTimer)
        {
          reportTimer = System.currentTimeMillis() + 10000L;
          int delayEstimate = 0;
          try{
            if(packet.data.length > 0)
              delayEstimate = (available()/packet.data.length)*20;
          }catch(IOException e){}
          SipLogger.debug("Current Delay : "+delayEstimate+" / "+delay+" / p:"+packetElapsed+" / l:"+localElapsed);
        }
      }

      packetCount++;
      if(!checkDelay(packet.data.length))
      {
        addData(packet);
      }

    } catch (Exception e) {
      SipLogger.error("handleRTPEvent", e);
    } finally {

      if (System.currentTimeMillis() > bufferTimer) {
        bufferTimer = System.currentTimeMillis() + 10000L;
        try {
          SipLogger.debug("Current Buffer : " + available());
        } catch (IOException e) {
        }
      }


      if (dataPos != dataSize) {
        notifyGroup();
      }
    }
  }

  protected boolean checkDelay(int frameLen)
  {
    if(frameLen <= 0)
      return false;

    int bufferedMs = 0;
    try{
      bufferedMs = (available()/frameLen)*20;
    }catch(IOException e){}

    if((bufferedMs > 50)&&(bufferedMs < 500)&&(packetCount%10 == 0))
    {
      return true;
    }
    else if((bufferedMs >= 500)&&(packetCount%5 == 0))
    {
      return true;
    }

    return false;
  }

  protected void addData(RTPPacket packet)
  {
    if((packet.data == null)||(packet.data.length == 0))
      return;

    // Sequence numbers are extended across wraparound, so sequence 0 after 65535 takes the next slot.
    long extSeq = (lastExtSeq < 0) ? packet.SequenceNumber : lastExtSeq + (short)(packet.SequenceNumber - lastExtSeq);
    // e.g. lastExtSeq 65535 and sequence 0: (short)(0 - 65535) is 1, so extSeq is 65536 and the
    // slot is 65536 % 2500 = 536; a late 65530 gives (short)(-5) = -5, extSeq 65530, and leaves
    // lastExtSeq unchanged.
    if(extSeq > lastExtSeq)
      lastExtSeq = extSeq;
    int idx = (int)(extSeq%numPackets);
    // Keeps the slot in range if extSeq is negative.
    if(idx < 0)
      idx += numPackets;

    if((packetBuf[idx] == null)&&(packet.TimeStamp > currentTStamp)) //only fill empty slots with packets newer than the current one
    {
      packetBuf[idx] = packet;

      // When the reader has drained every packet, the first stored packet becomes the one read
      // from.
      if(currentBuf == null)
      {
        currentBuf = packet.data;
        currentIdx = idx;
        currentSeqNum = packet.SequenceNumber;
        currentTStamp = packet.TimeStamp;
        currentPos = 0;
      }
      // Only stored packets count, so duplicates or stale packets never raise available.
      dataSize += packet.data.length;
    }
  }


  @Override
  public int available() throws IOException
  {
    return dataSize - dataPos;
  }

  @Override
  public int read() throws IOException
  {
    do { //avoid preemtived thread
      if(dataPos == dataSize)
        waitGroup(timeout*1000);
    } while((dataPos == dataSize)&&open);

    if(!open)
    {
      SipLogger.debug("Stream has been closed!");
      return -1;
    }


    int result = currentBuf[currentPos]&0xFF;
    currentPos++;
    dataPos++;
    if(currentPos >= currentBuf.length)
    {
      // Freeing the slot lets it take a later packet that maps to the same index 2500 sequence
      // numbers on.
      packetBuf[currentIdx] = null; //done with packet
      if(dataPos < dataSize)
      {
        currentIdx += 1;
        currentIdx = currentIdx%numPackets;

        //Test for dropped packets!
        int skipped = 0;
        // e.g. with the current packet at slot 10, empty slots 11 and 12 and a packet at 13,
        // skipped is 2; the bound stops a full empty lap.
        while((packetBuf[currentIdx] == null)&&(skipped < numPackets))
        {
          currentIdx += 1;
          skipped++;
          lostPacketCount++;
          currentIdx = currentIdx%numPackets;
        }
        if(skipped > 0)
          SipLogger.debug("Lost Packets : "+skipped);

        currentPos = 0;

        // no packet found at the index, drop the current buffer
        if(packetBuf[currentIdx] == null)
          currentBuf = null;
        else
        {
          currentBuf = packetBuf[currentIdx].data;
          currentSeqNum = packetBuf[currentIdx].SequenceNumber;
          currentTStamp = packetBuf[currentIdx].TimeStamp;
        }
      }
      else
      {
        // Every added byte is read, so the next addData sets currentBuf afresh.
        currentBuf = null;
        currentPos = 0;
      }
    }

    return result;
  }

  @Override
  public int read(byte[] b, int offset, int length) throws IOException
  {
    if (b == null) {
      throw new NullPointerException();
    } else if (((offset < 0) || (offset > b.length) || (length < 0)) ||
        ((offset + length) > b.length) || ((offset + length) < 0)) {
      throw new IndexOutOfBoundsException();
    }
    if (length == 0) {
      return 0;
    } else {
      int c = read();

      if (c == -1) {
        return -1;
      } else {
        b[offset] = (byte) c;
      }

      int i = 1;

      int frameLen = restFrameLen;

      // With no remainder, the frame is the length of the packet read() left current after the
      // first byte, or the whole request when none is current.
      if(restFrameLen == 0)
      {
        if (currentBuf != null)
          frameLen = currentBuf.length;
        else
          frameLen = length;
      }


      if(frameLen < length)
        length = frameLen;

      if(frameLen >= length)
        restFrameLen = frameLen - length;

      try {
        for (; i < length; i++) {
          c = read();

          if (c == -1) {
            break;
          } else {
            if (b != null) {
              b[offset + i] = (byte) c;
            }
          }
        }
      } catch (IOException e) {

      }
      return i;
    }
  }


  /**
   * Clears open before waking readers, so each wakes, sees it closed, and returns -1.
   */
  public void close() throws IOException
  {
    super.close();
    open = false;
    SipLogger.debug("Closing RTPSourceStream!");
    notifyGroup();
  }

  @Override
  public void notifyClose()
  {
    try{
      SipLogger.debug("notifyClose()");
      close();
    }catch(IOException e){}
  }


  public static void main(String[] args)
  {

  }
}

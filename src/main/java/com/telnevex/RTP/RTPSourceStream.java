/*
 * Turns RTP packets delivered by a Session into a blocking byte stream of their payloads. The
 * stream registers itself as the session's RTP listener. handleRTPEvent tracks sequence numbers
 * and briefly holds a few out-of-order packets in a sorted map. It also drops some packets through
 * checkDelay when too much audio is queued, and copies the rest into a 200000-byte ring buffer
 * through addData. read blocks in waitGroup while the read index equals the write index, and
 * handleRTPEvent wakes it with notifyGroup. read(byte[],...) uses the packet lengths queued by
 * addData to return no more than one packet per call, and close wakes blocked readers so they
 * return -1.
 */
package com.telnevex.RTP;

import com.telnevex.RTP.Packets.RTPActionListener;
import com.telnevex.RTP.Packets.RTPPacket;
import com.telnevex.logger.SipLogger;
import com.telnevex.util.NotifyInputStream;

import java.io.IOException;
import java.util.LinkedList;
import java.util.TreeMap;

public class RTPSourceStream extends NotifyInputStream implements RTPActionListener
{



  /**
   * Ring buffer of payload bytes: dataSize is the write index and dataPos the read index, and
   * equal indices mean empty.
   */
  protected byte[] data = null;
  protected int dataSize = 0;
  private int dataPos = 0;
  /**
   * Next expected sequence number, or -1 before the first packet.
   */
  private long seqNum = -1;

  /**
   * Parked out-of-order packets keyed by sequence number; TreeMap iterates in ascending key order,
   * so a flush writes them in sequence.
   */
  private TreeMap<Long,RTPPacket> reorderBuf = null;
  /**
   * Wall-clock deadline for parking packets, or -1 when no reorder window is open.
   */
  private long reorderTimer = -1;

  private boolean open = true;

  private Session session;
  private long timeout = 900;

  private long localTimeStamp = 0;
  private long firstPktTimeStamp = 0;
  private long lastPktTimeStamp = 0;

  private long reportTimer = 0;
  private long bufferTimer = 0;


  private long delay = 0;
  private long packetCount = 0;

  private int restFrameLen = 0;
  /**
   * Length of each packet written, in write order; read(byte[],...) pops these to keep reads
   * aligned to packet boundaries.
   */
  private LinkedList<Integer> packetList = new LinkedList<Integer>();

  public RTPSourceStream(Session session) throws IOException
  {
    this.session = session;

    open = true;
    this.session.addRTPActionListener(this);

    data = new byte[200000]; //allocate 200k ring buffer

    dataSize = 0;
    reorderBuf = new TreeMap<Long,RTPPacket>();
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


      if(seqNum == -1)
        seqNum = packet.SequenceNumber;

      // Resyncing near both ends of the 16-bit range keeps the wrap from 65535 to 0 from being
      // treated as an old packet.
      if((packet.SequenceNumber < 50)||(packet.SequenceNumber > 65435)) //allow for reset seqNum on packets near 0
        seqNum = packet.SequenceNumber;


      if(seqNum != packet.SequenceNumber)
      {

        // A lower number is late or duplicate, so it is discarded rather than written out of
        // order.
        if(packet.SequenceNumber < seqNum)
        {
          if(session.getAverageDropTime() > 500) //Only record if the average drop time exceeds half a second
            session.addDropedPacket();

          return;
        }

        long seqGap = packet.SequenceNumber - seqNum;

        session.addDropedPacket();

        // Opens a 100 ms reorder window only for a gap above 2 and a delay under 1000.
        if((reorderTimer == -1)&&(seqGap > 2)&&(delay < 1000)) //don't wait if delay is bad !
        {
          SipLogger.debug("Got out of order packet : "+seqNum+" / "+packet.SequenceNumber);
          reorderTimer = System.currentTimeMillis() + 100;
        }

        // While the window is open, up to three packets are parked; a fourth, or any packet after
        // the deadline, falls through to the flush.
        if((reorderTimer > System.currentTimeMillis())&&(reorderBuf.size() < 3))
        {
          reorderBuf.put(new Long(packet.SequenceNumber) , packet);
          return;
        }
      }

      // Writes the parked packets and the current one in ascending order without filling gaps,
      // then expects the number after the last.
      if(reorderBuf.size() > 0)
      {
        reorderBuf.put(new Long(packet.SequenceNumber) , packet);

        for(RTPPacket packet2:reorderBuf.values())
        {
          packetCount++;
          if(!checkDelay(packet2.data.length))
          {
            addData(packet2.data);
          }
          seqNum = packet2.SequenceNumber+1;
          seqNum %= 65536;
        }

        reorderBuf.clear();
        reorderTimer = -1;
        return;
      }

      packetCount++;
      if(!checkDelay(packet.data.length))
      {
        addData(packet.data);
      }

      seqNum = packet.SequenceNumber+1;
      seqNum %= 65536;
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


      // Wakes readers only when unread bytes exist.
      if (dataPos != dataSize) {
        notifyGroup();
      }
    }
  }

  /**
   * Returns true to drop a packet and shrink latency, estimating buffered time as 20 ms per frame;
   * e.g. 8000 bytes over 160-byte frames is 1000 ms, so packetCount 15 drops (every 5th), while
   * 1600 bytes is 200 ms and drops only every 10th.
   */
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

  protected void addData(byte[] data2)
  {
    if(data2.length == 0)
      return;

    int newSize;
    int freeSpace = 0;
    try{
      freeSpace = data.length - available();
    }catch(IOException e){}
    // A packet must be strictly smaller than the free space so the write index cannot catch up to
    // the read index, which would look empty.
    if(data2.length >= freeSpace)
    {
      SipLogger.debug("Buffer Overflow, discard packet!");
      return;
    }

    // The packet runs past the array end, so it is split between the tail and the start.
    if(dataSize+data2.length > data.length)
    {
      SipLogger.debug("Handle Ring Buffer!");
      // Rejects the packet if its wrapped end would reach the read index.
      if(((dataSize+data2.length) % data.length) >= dataPos)
      {
        SipLogger.debug("Buffer Overflow, discard packet!");
        return;
      }

      // dataSize can equal data.length after a write that ended exactly at the array end; then the
      // whole packet goes to the start.
      int spaceToEnd = data.length - dataSize;
      if(spaceToEnd > 0)
      {
        System.arraycopy(data2 , 0 , this.data , dataSize , spaceToEnd);
        System.arraycopy(data2 , spaceToEnd , this.data , 0 , data2.length-spaceToEnd);
      }
      else
      {
        System.arraycopy(data2 , 0 , this.data , 0 , data2.length);
      }
      newSize = (dataSize + data2.length) % data.length;
    }
    else
    {
      System.arraycopy(data2 , 0 , this.data , dataSize, data2.length);
      newSize = dataSize + data2.length;
    }

    // The length is queued and the write index advanced under the same lock that read(byte[],...)
    // holds while popping lengths.
    synchronized(packetList)
    {
      packetList.addLast(new Integer(data2.length));
      dataSize = newSize;
    }
  }


  @Override
  public int available() throws IOException
  {
    // With a length of 200000, dataPos 199000 and a wrapped dataSize of 500, this gives 1000 + 500
    // = 1500.
    return dataSize >= dataPos ? dataSize-dataPos : data.length-dataPos+dataSize;
  }

  @Override
  public int read() throws IOException
  {
    // Loops because waitGroup can return after its timeout with nothing new; only close ends the
    // wait without data.
    do { //avoid preemtived thread
      if(dataPos == dataSize)
        waitGroup(timeout*1000);
    } while((dataPos == dataSize)&&open);

    if(!open)
    {
      SipLogger.debug("Stream has been closed!");
      return -1;
    }

    // dataPos reaches data.length after the last slot is read, so it wraps before indexing.
    dataPos %= data.length;


    int result = data[dataPos]&0xFF;
    dataPos++;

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

      // restFrameLen carries the unread rest of a packet into the next call; e.g. a 160-byte
      // packet read with length 100 returns 100 and leaves 60, and the next call returns those 60
      // without popping a new length.
      int frameLen = restFrameLen;
      synchronized (packetList) {
        if(restFrameLen == 0)
        {
          if (!packetList.isEmpty())
            frameLen = packetList.removeFirst().intValue();
          else
            frameLen = length;
        }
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
      // Can be fewer than length if the stream closed mid-read.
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
}

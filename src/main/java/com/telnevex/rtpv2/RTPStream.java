package com.telnevex.rtpv2;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.NotifyInputStream;

import java.io.IOException;

/**
 * RTPStream
 * This class implements an InputStream for reading the data contained in
 * an RTP session.
 */
public class RTPStream extends NotifyInputStream implements RTPListener{

	private boolean open = true;
	/**
	 * Seconds. read() multiplies this by 1000 and waits again after each timeout until data
	 * arrives or the stream closes.
	 */
	private long timeout = 900;
	private long reportTimer = 0;
	private long bufferTimer = 0;
	private long delay = 0;
	
	private long packetCount = 0;
	
	protected int lostPacketCount = 0;

	// Bytes still allowed for the current frame across read(byte[], int, int) calls
	private int restFrameLen = 0;
	
	protected RTPPacket[] packetBuf = null;
	protected int numPackets = 2500;
	
	protected int dataSize = 0;
	protected int dataPos = 0;
	
	protected long currentSeqNum = -1;
	protected long currentTStamp = 0;
	protected int currentIdx = 0;
	protected byte[] currentBuf = null;
	protected int currentPos = 0;
	
	protected long localTimeStamp = 0;
	protected long firstPktTimeStamp = 0;
	protected long lastPktTimeStamp = 0;
	
	protected boolean waitFlag = false;
	
	private RTPSession session;
	
	/**
	 * Constructor
	 * Constructs the stream using the given RTPSession.
	 * @param session The RTPSession that this stream receives packets from.
	 */
	public RTPStream(RTPSession session) throws IOException{
		this.session = session;
		open = true;
		packetBuf = new RTPPacket[numPackets];
		this.session.setRTPListener(this);
	}	
	
	public void handleRTPEvent(RTPPacket packet){
		if (packet == null) {
			return;
		}
	
		try{
			// A zero timestamp means no packet has been seen yet, so the first packet fixes the
			// reference points for the delay estimate.
			if(firstPktTimeStamp == 0){
				firstPktTimeStamp = packet.getTimeStamp();
				lastPktTimeStamp = packet.getTimeStamp();
				localTimeStamp = System.currentTimeMillis();
			}else if(packet.getTimeStamp() > lastPktTimeStamp){
				long pkDelay = packet.getTimeStamp() - firstPktTimeStamp;
				long localDelay = System.currentTimeMillis() - localTimeStamp;
				long pkNum = localDelay/session.getMsPerPacket();
				long localms = pkNum * session.getSamplesPerPacket();
				// Example: 20 ms and 160 samples per packet, 1000 ms elapsed and 7680 timestamp
				// units received gives pkNum 50, localms 8000 and delay (320/160)*20 = 40 ms.
				// Integer division truncates, and an exception here is caught below, so the packet
				// is not stored.
				delay = ((localms - pkDelay)/session.getSamplesPerPacket()) * session.getMsPerPacket();
												
				lastPktTimeStamp = packet.getTimeStamp();
				if(System.currentTimeMillis() > this.reportTimer){
					reportTimer = System.currentTimeMillis() + 10000;
					int buffer = 0;
					try{buffer = (this.available()/packet.data.length) * session.getMsPerPacket();}catch (IOException e){}
					SipLogger.debug("Current Delay : " + buffer + " / " + delay + " / p:" + pkDelay + " / l:" + localms);							
				}
			}
					
			// Counted before checkDelay so the drop pattern follows every received packet, whether
			// it is kept or not.
			packetCount++; 			
			if(!this.checkDelay(packet.data.length)){		
				addData(packet);			
			}
		}catch(Exception e){
			SipLogger.error("handleRTPEvent", e);
		}finally{
			if(System.currentTimeMillis() > this.bufferTimer){
				bufferTimer = System.currentTimeMillis() + 10000;
				try{SipLogger.debug("Current Buffer : " + this.available());}catch (IOException e){}
			}
			
			if(waitFlag){
				this.notifyGroup();
			}
		}
	}
	
	/**
	 * Returns true when the packet should be dropped to shrink a backlog, and the estimate assumes
	 * 20 ms per packet. 250 to 499 ms buffered drops every 40th packet, and 500 ms or more drops
	 * every 20th. A zero length makes the division throw, which leaves the estimate at 0 and keeps
	 * the packet.
	 */
	protected boolean checkDelay(int packetLen){
		boolean ignoreersp = true;
		
		int buffer = 0;
		try{buffer = (this.available()/packetLen) * 20;}catch (Exception e){}
		
		if(buffer >= 250 && buffer < 500 && packetCount % 40 == 0){
			ignoreersp = true;					
		}else if(buffer >= 500 && packetCount % 20 == 0){
			ignoreersp = true;
		}else{
			ignoreersp = false;
		}			
		return ignoreersp;
	}
	
	protected synchronized void addData(RTPPacket packet){
		// The slot is the sequence number modulo numPackets, so 2501 goes to slot 1. A packet is
		// stored only if its slot is empty and its timestamp is newer than the frame being read.
		int idx = (int)packet.getSequenceNumber() % this.numPackets;
		if(packetBuf[idx] == null && packet.getTimeStamp() > currentTStamp){//skip duplicates and packets not newer than the current one
			packetBuf[idx] = packet;
			if(currentBuf == null){ //no data
				currentBuf = packet.data;
				currentIdx = idx;
				currentSeqNum = packet.getSequenceNumber();
				currentTStamp = packet.getTimeStamp();
				currentPos = 0;
			}
			// dataSize counts stored bytes even across gaps in the ring, and read() skips the
			// empty slots.
			dataSize += packet.data.length;			
		}
	}
	
	/**
	 * available
	 * This method returns the number of bytes of data read from the network
	 * that is available to be read from the stream.
	 */
	public int available() throws IOException{
		return dataSize - dataPos;
	}

	/**
	 * read
	 * This method reads the next byte of data from the stream. If the next
	 * byte is not yet available, this method blocks until data arrives or
	 * the stream is closed.
	 */
	public synchronized int read() throws IOException{
		// This loops rather than waiting once, so read() returns -1 only after close(). The test
		// and the wait hold the lock addData takes, so a packet cannot slip in between them.
		while((dataPos == dataSize || currentBuf == null) && open){
			waitFlag = true;
			waitGroup(timeout * 1000);
			waitFlag = false;
		}
		
		if (!open){
			SipLogger.debug("Stream has been closed!");
			return -1;
		}	
		
		// Masked to 0..255 so a data byte never equals the -1 end-of-stream result.
		int rst = currentBuf[currentPos] & 0xFF;
		currentPos ++;
		dataPos ++;
		
		if(currentPos >= currentBuf.length){
			synchronized (this) {
				// Frees the slot so a later sequence number that maps here can be stored.
				this.packetBuf[currentIdx] = null; //clear used buf
				if(dataPos < dataSize){
					currentIdx ++;
					currentIdx = currentIdx % this.numPackets;
					int lost = 0;
					// Empty slots in between are counted as lost, and the bound stops the scan after
					// one full lap of the ring.
					while(this.packetBuf[currentIdx] == null && lost < this.numPackets){					
						currentIdx ++;
						lost ++;
						this.lostPacketCount ++;
						currentIdx = currentIdx % this.numPackets;
					}
				
					if(lost > 0){
						SipLogger.debug("Lost Packets : " + lost);
					}
				
					currentPos = 0;
				
					// With no next frame, available() is forced to zero so the next read() goes back
					// to waiting.
					if(this.packetBuf[currentIdx] == null){
						//no data block again
						this.dataPos = dataSize;
						currentBuf = null;
					}else{
						currentBuf = this.packetBuf[currentIdx].data;
						currentSeqNum = this.packetBuf[currentIdx].getSequenceNumber();
						currentTStamp = this.packetBuf[currentIdx].getTimeStamp();
					}
				}else{
					//no more data, clear buf
					this.dataPos = dataSize;
					currentBuf = null;
					currentPos = 0;
				}			
			}
		}	
		return rst;
	}
	
	/**
	 * read
	 * This method reads up to the specified number of bytes into the supplied
   * buffer, starting at the specified offset within the buffer. At most the
   * remainder of the current frame is read.
	 */
	public int read(byte b[], int off, int len) throws IOException{
    int rst = -1;
		if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || off > b.length || len < 0 ||
               (off + len) > b.length || (off + len) < 0) {
      throw new IndexOutOfBoundsException();
    }
		
		if(len == 0){
			return 0;
		}
		
    int c = this.read();
    if (c == -1) {
      return -1;
    }
		rst = 1;
    b[off] = (byte)c;
		
		// restFrameLen carries what is left of a frame from the previous call. Example: with a
		// 160-byte frame and len 100, this call returns 100 and leaves 60, so the next call
		// returns at most 60.
		int authlen = restFrameLen;
		if(authlen == 0){
			if(currentBuf != null){
				authlen = currentBuf.length; 
			}else{
				authlen = len;
			}
		}
    if(authlen < len){
    	len = authlen;
    }

		//remember what is left of the frame for the next call
		if(authlen >= len){
			restFrameLen = authlen - len;
		}
		
    try { 
      // Each read() may block for the next packet until the capped length is filled. An
      // IOException ends the loop and the partial count is returned.
      while (rst < len) {
      	c = this.read();
      	if (c == -1) {
      	  break;
      	}
      	if (b != null) {
      	  b[off + rst] = (byte)c;
      	}
      	rst ++;
      }
		} catch (IOException ee) {}
    
    return rst;
	}
	
	/**
	 * close
	 * This method closes this InputStream.
	 */
	public void close() throws IOException{
		super.close();
		open = false;
		SipLogger.debug("Closing RTPStream!");
		// Wakes a reader blocked in read() so it sees open as false and returns -1.
		notifyGroup();
	}

	/**
	 * Waits on this stream, releasing the lock read() holds, until notifyGroup or the timeout.
	 */
	public synchronized void waitGroup(long timeout){
		try{
			wait(timeout);
		}catch (InterruptedException e){
			SipLogger.error("waitGroup", e);
		}
	}

	public synchronized void notifyGroup(){
		notifyAll();
	}

	public void notifyClose(){
		try{
			SipLogger.debug("notifyClose()");
			this.close();
		}catch (IOException e){
		}
	}
	
	public static void main(String[] args) {
	}
}

package com.telnevex.rtpv2;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.LOG;
import com.telnevex.util.NotifyBase;

import java.io.IOException;

/**
 * RTPStreamV2
 * This class buffers the packets received in an RTP session and hands
 * them out in sequence order.
 */
public class RTPStreamV2 extends NotifyBase implements RTPListener{

	private boolean open = true;
	
	/**
	 * Seconds. read() waits at most this long, once, before returning null.
	 */
	private long timeout = 60;
	
	private long reportTimer = 0;
	private long bufferTimer = 0;
	
	private long delay = 0;
	
	private long packetCount = 0;
	
	protected int lostPacketCount = 0;

	protected RTPPacket[] packetBuf = null;
	protected int numPackets = 2500;
	protected int dataSize = 0;
	protected int dataPos = 0;
	
	protected boolean waitFlag = false;
	/**
	 * read() tests for data and waits under this lock, and a packet's notify takes it too, so the
	 * notify cannot fall between the test and the wait.
	 */
	private final Object readLock = new Object();
	
	protected long currentSeqNum = -1;
	protected long currentTStamp = 0;
	protected int currentIdx = -1;
	
	protected long localTimeStamp = 0;
	protected long firstPktTimeStamp = 0;
	protected long lastPktTimeStamp = 0;
	
	private RTPSession session;
	
	/**
	 * Constructor
	 * Constructs the stream using the given RTPSession.
	 * @param session The RTPSession that this stream receives packets from.
	 */
	public RTPStreamV2(RTPSession session){
		this.session = session;
		open = true;
		packetBuf = new RTPPacket[numPackets];
		this.session.setRTPListener(this);
	}	
	
	public void handleRTPEvent(RTPPacket packet){
		// The 16-bit sequence number is taken as the value nearest currentSeqNum, so the numbers
		// go on past 65535 (0 after 65535 becomes 65536) for the test below and the slot in addData.
		if (packet != null && currentSeqNum >= 0) {
			packet.setSequenceNumber(currentSeqNum + (short) (packet.getSequenceNumber() - currentSeqNum));
		}
		// currentSeqNum starts at -1 and then holds the number of the head or last handed-out
		// packet, so older or equal sequence numbers are dropped before any bookkeeping.
		if (packet == null || packet.getSequenceNumber() <= currentSeqNum) {
			return;
		}
	
		try{
			if(firstPktTimeStamp == 0){
				firstPktTimeStamp = packet.getTimeStamp();
				lastPktTimeStamp = packet.getTimeStamp();
				localTimeStamp = System.currentTimeMillis();
			}else if(packet.getTimeStamp() > lastPktTimeStamp){
				long pkDelay = packet.getTimeStamp() - firstPktTimeStamp;
				long localDelay = System.currentTimeMillis() - localTimeStamp;
				long localms = (localDelay/session.getMsPerPacket());
				localms *= session.getSamplesPerPacket();
				// Same estimate as RTPStream. With 20 ms and 160 samples per packet, 1000 ms
				// elapsed and 7680 units received gives 40 ms.
				delay = ((localms - pkDelay)/session.getSamplesPerPacket()) * session.getMsPerPacket();
												
				lastPktTimeStamp = packet.getTimeStamp();
				if(System.currentTimeMillis() > this.reportTimer){
					reportTimer = System.currentTimeMillis() + 10000;											
					SipLogger.debug("Current Delay : " + (this.available()/packet.data.length) * session.getMsPerPacket() + " / " + delay + " / p:" + pkDelay + " / l:" + localms);							
				}
			}			
			// Counted before checkDelay so the drop pattern follows every received packet.
			packetCount ++; 			
			if(!this.checkDelay(packet.data.length)){		
				addData(packet);			
			}
		}catch(Exception e){
			SipLogger.error("handleRTPEvent", e);
		}finally{
			if(System.currentTimeMillis() > this.bufferTimer){
				bufferTimer = System.currentTimeMillis() + 10000;
				SipLogger.debug("Current Buffer : " + this.available());
			}
			
			// Notifies only when a waiting reader will find data.
			synchronized(readLock){
				if(dataPos != dataSize && waitFlag){
					readLock.notifyAll();
				}
			}
		}
	}
	
	/**
	 * Returns true to drop the packet, and the estimate assumes 20 ms per packet. 100 to 249 ms
	 * drops every 30th packet, 250 to 499 ms every 20th, and 500 ms or more every 15th. A zero
	 * length keeps the estimate at 0, so nothing is dropped.
	 */
	protected boolean checkDelay(int packetLen){
		boolean ignoreersp = true;		
		int buffer = 0;
		if(packetLen != 0){
			buffer = (this.available()/packetLen) * 20;
		}
		
		if(buffer >= 100 && buffer < 250 && packetCount % 30 == 0){
			ignoreersp = true;
		}else if(buffer >= 250 && buffer < 500 && packetCount % 20 == 0){
			ignoreersp = true;
		}else if(buffer >= 500 && packetCount % 15 == 0){
			ignoreersp = true;
		}else{
			ignoreersp = false;
		}			
		return ignoreersp;
	}
	
	protected synchronized void addData(RTPPacket packet){
		int idx = (int)packet.getSequenceNumber() % this.numPackets;
		
		boolean added = false;
		
		// Local copy so the log line shows the head timestamp the packet was compared with, not
		// the one set below.
		long currentTStamp = this.currentTStamp;
		
		if(packetBuf[idx] == null && packet.getTimeStamp() > this.currentTStamp){//skip duplicates and packets not newer than the current one
			packetBuf[idx] = packet;
			added = true;
			if(currentIdx == -1){ //no data
				currentIdx = idx;
				currentSeqNum = packet.getSequenceNumber();
				this.currentTStamp = packet.getTimeStamp();
			}
			// Counted with getDataLength, the same amount getNextPacket adds to dataPos. The two
			// must agree for available() to return to zero.
			dataSize += packet.getDataLength();			
		}
		
		LOG.d("AudioPlay", "Added (" + packet.getSequenceNumber() + " ): " + added + " " + packet.getTimeStamp() + " <> " + currentTStamp);
	}
	
	/**
	 * available
	 * This method returns the number of bytes of data read from the network
	 * that is available to be read from the stream.
	 */
	public int available(){
		return dataSize - dataPos;
	}
	
	/**
	 * read
	 * This method returns the next packet of the stream. If no packet is
	 * available yet, this method waits once for up to the configured timeout
	 * in seconds and returns null if still nothing has arrived.
	 */
	public RTPPacket read() throws StreamClosedException{
		if (!open) {
			SipLogger.debug("Stream has been closed!");
			throw new StreamClosedException();
		}
		
		// Waits only once. If nothing is buffered after a timeout, or after a close during the
		// wait, getNextPacket returns null rather than throwing.
		synchronized(readLock){
			if(dataPos == dataSize || currentIdx == -1){
				LOG.d("AudioPlay", "wait(), available:" + this.available());
				waitFlag = true;
				try{ readLock.wait(timeout * 1000); }catch(InterruptedException e){ SipLogger.error("read", e); }
				waitFlag = false;
				LOG.d("AudioPlay", "wait done, available " + this.available());
				LOG.d("AudioPlay", "--");
			}
		}
		
		return this.getNextPacket();
	}

	protected synchronized RTPPacket getNextPacket() throws StreamClosedException{
		RTPPacket packet = null;
		if(dataPos == dataSize || currentIdx == -1)
			return null;
		
		if (!open) {
			SipLogger.debug("Stream has been closed!");
			throw new StreamClosedException();
		}
		
		// The slot is cleared as the packet is handed out so its index can be reused.
		packet = this.packetBuf[currentIdx];//return read pk
		this.packetBuf[currentIdx] = null; //clear used buf
		dataPos += packet.getDataLength(); //update datapos
		
		if(dataPos < dataSize){
			currentIdx ++;
			currentIdx = currentIdx % this.numPackets;
			int lost = 0;
			// Skipped empty slots count as lost, and the bound ends the scan after one lap of the
			// ring.
			while(this.packetBuf[currentIdx] == null && lost < this.numPackets){					
				currentIdx ++;
				lost ++;
				this.lostPacketCount ++;
				currentIdx = currentIdx % this.numPackets;
			}
			
			if(lost > 0){
				SipLogger.debug("Lost Packets : " + lost);
			}
			
			// No later packet was found, so reset to the empty state and let the next read() wait.
			if(this.packetBuf[currentIdx] == null){
				//no data block again
				currentIdx = -1;
				dataPos = dataSize;
			}else{
				currentSeqNum = this.packetBuf[currentIdx].getSequenceNumber();
				currentTStamp = this.packetBuf[currentIdx].getTimeStamp();
			}
		}else{ //no more data
			currentIdx = -1;
			dataPos = dataSize;
		}

		return packet;
	}
	
	public boolean isOpen(){
		return open;
	}
		
	public void close(){
		open = false;
		SipLogger.debug("Closing RTPStream!");
		// Wakes a reader waiting in read().
		synchronized(readLock){ readLock.notifyAll(); }
	}
	
	public void notifyClose(){
		SipLogger.debug("notifyClose()");
		this.close();
	}	
	
	public long getTimeout(){
		return timeout;
	}
	
	public void setTimeout(long timeout){
		this.timeout = timeout;
	}
	
	public class StreamClosedException extends IOException{
		
	}
}

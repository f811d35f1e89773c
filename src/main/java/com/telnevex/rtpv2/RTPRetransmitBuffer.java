/*
 * Keeps recently added packets keyed by their 16-bit sequence number so they can be fetched again,
 * and separately queues packets that are waiting to be resent. The keyed store and the resend
 * queue use different locks: the instance guards the store and the queue object guards the queue.
 */
package com.telnevex.rtpv2;

import com.belmevia.lib.video.VP8Frame;

import java.util.LinkedList;
import java.util.TreeMap;

public class RTPRetransmitBuffer {
	final protected int MAX_RTPACKETBUFFER = 30;
	
	protected LinkedList<byte[]> retransmitQueue;

	//要重传的包
	protected LinkedList<Short> keyBuffer; 
	protected TreeMap<Short,byte[]> packetBuffer;
	
	public RTPRetransmitBuffer(){
		keyBuffer= new LinkedList<Short>();
		retransmitQueue = new LinkedList<byte[]>();
		packetBuffer=new TreeMap<Short,byte[]>();
	}

	/**
	 * The key joins two bytes big-endian, e.g. 0x01 and 0x02 give 258. Eviction runs only when the
	 * store holds more than 30 entries and removes one before adding, so the store tops out at 31.
	 * The oldest-added key is evicted and its array is passed to VP8Frame.releaseByteArray.
	 */
	public void addPacket(byte[] data,int high8,int low8){
		Short key= new Short((short)(((high8 & 0xFF)<<8)|(low8 & 0xFF)));
		synchronized(this) {
			if(packetBuffer.size()>MAX_RTPACKETBUFFER){
				Short removeKey= keyBuffer.removeFirst();
				VP8Frame.releaseByteArray(packetBuffer.remove(removeKey));
			}
			keyBuffer.add(key);
			packetBuffer.put(key,data);
		}
	}

	/**
	 * Returns null when the sequence number was evicted or never added.
	 */
	public byte[] getFrame(short key) {
		byte retVal[] = null;
		synchronized(this) {
			retVal = packetBuffer.get(new Short(key));
		}
		return retVal;
	}

	public void addRetransmitQueue(byte[] packet)
	{
		synchronized(retransmitQueue)
		{
			retransmitQueue.add(packet);
		}
	}

	public boolean hasRetransmitPacket()
	{
		return !retransmitQueue.isEmpty();
	}

	/**
	 * Removes packets in FIFO order and returns null when the queue is empty.
	 */
	public byte[] getRetransmitPacket()
	{
		byte[] packet = null;
		synchronized(retransmitQueue)
		{
			if(!retransmitQueue.isEmpty())
				packet = retransmitQueue.removeFirst();
		}
		
		return packet;
	}
}

/*
 * Buffers incoming RTP audio packets, sorted by timestamp, for a reader thread. handleRTPEvent
 * adds packets and wakes the reader; read takes the earliest one. Delay is estimated at 20 ms per
 * buffered packet. As the delay grows, handleRTPEvent drops a share of arrivals, and read trims
 * the backlog to 50 packets once it passes 100. close wakes a waiting reader, which then throws
 * StreamClosedException.
 */
package com.belmevia.sdk.lib.rtp;

import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class AudioJitterBuffer extends RTPStreamV2 {
	private Object lock = new Object();
	
	private boolean closed = false;
	// Received packets, ordered by RTP timestamp
	private SortedSet<RTPPacket> packets = Collections
			.synchronizedSortedSet(new TreeSet<RTPPacket>(new Comparator() {
				@Override
				public int compare(Object object1, Object object2) {
					RTPPacket p1 = ((RTPPacket)object1);
					RTPPacket p2 = ((RTPPacket)object2);
					// Packets with equal timestamps compare as 0. The TreeSet then keeps only the
					// first, and contains treats the later one as a duplicate.
					return compareByTimestamp(p1, p2);
				}
				
				public int compareByTimestamp(RTPPacket p1, RTPPacket p2) {
					return (p1.getTimeStamp() > p2.getTimeStamp()) ? 1
							: (p1.getTimeStamp() < p2.getTimeStamp()) ? -1 : 0;
				}
			}));
	private long receivedCount = 0;
	private long readCount = 0;

	public AudioJitterBuffer(RTPSession session) {
		super(session);
		closed = false;
	}

	@Override
	public int available() {
		return packets.size();
	}

	@Override
	public void handleRTPEvent(RTPPacket packet) {
		if (packet != null && !packets.contains(packet)) {
			// A packet is kept when the buffer is empty, even if shouldDrop says otherwise.
			// receivedCount counts both kept and dropped packets, but not null or duplicate ones.
			if (!shouldDrop() || packets.isEmpty()) {
				packets.add(packet);
				notifyReader();
			} else {
				Ln.d("AudioPlay", "dropping packet...");
			}
			receivedCount++;
		}
	}
	
	private void waitForPacket(long millis) {
		synchronized(lock){
			try {
				lock.wait(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void notifyReader() {
		synchronized(lock) {
			lock.notify();
		}
	}

	protected boolean shouldDrop() {
		long d = getDelay();
		// Drops every Nth arrival depending on the delay band. From 100 to 249 ms every 30th is
		// dropped, from 250 to 499 every 20th, from 500 to 1499 every 15th, and at 1500 or more
		// every 10th; below 100 ms nothing is dropped. Example: 8 buffered packets give 160 ms, so
		// with receivedCount at 60 the packet is dropped.
		return (d >= 100 && d < 250) ? (receivedCount % 30 == 0) : (d >= 250 && d < 500) ? (receivedCount % 20 == 0) : (d >= 500 && d < 1500) ? (receivedCount % 15 == 0) : (d >= 1500) ? (receivedCount % 10 == 0) : false;
	}

	@Override
	public synchronized RTPPacket read() throws StreamClosedException {
		// Waits up to 60 seconds for a packet; a notify from handleRTPEvent or close ends the wait
		// early. If the buffer is still empty and not closed, read returns null.
		if(packets.isEmpty()){
			waitForPacket(60000);
		}
		
		if(closed){
			throw new StreamClosedException();
		}
		
		RTPPacket p = null;
		if (packets.isEmpty()) {
			Ln.d("AudioPlay", "Buffer is empty!");
		} else {
			trimBuffer();
			p = packets.first();
			packets.remove(p);

			if (readCount % 50 == 0) {
				Ln.d("AudioPlay", "Delay (Time/Packets): %d / %d", getDelay(),
						packets.size());
			}
			readCount++;
		}
		return p;
	}

	private void trimBuffer() {
		// Example: with 130 packets, the earliest 80 are removed, leaving 50, which is 1000 ms of
		// delay. Looping under the set's monitor keeps the synchronized set consistent while the
		// removals run.
		if (packets.size() > 100) {
			int n = 0;
			synchronized (packets) {
				for (; packets.size() > 50;) {
					packets.remove(packets.first());
					n++;
				}
			}
			Ln.d("AudioPlay", "*** handled massive delay and dropped %d packets", n);
		}
	}

	public long getDelay() {
		return packets.size() * 20;
	}
	
	@Override
	public void close() {
		super.close();
		closed = true;
		synchronized(lock) {
			lock.notifyAll();
		}
	}
}

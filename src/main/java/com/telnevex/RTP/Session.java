package com.telnevex.RTP;

import com.telnevex.RTP.Packets.RTPActionListener;

import java.util.ArrayList;

/**
 * RTP session of the first stream classes: keeps its packet listeners and
 * the average time between dropped packets.
 */
public class Session {

	private ArrayList<RTPActionListener> listeners = new ArrayList<RTPActionListener>();
	private long lastDropTime = -1;
	private long averageDropTime = Long.MAX_VALUE;

	public long CurrentTime() {
		return System.currentTimeMillis();
	}

	public void addRTPActionListener(RTPActionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Average time in ms between two dropped packets (long while none or one was dropped).
	 */
	public synchronized long getAverageDropTime() {
		return averageDropTime;
	}

	public synchronized void addDropedPacket() {
		long now = CurrentTime();
		if (lastDropTime != -1) {
			long elapsed = now - lastDropTime;
			averageDropTime = (averageDropTime == Long.MAX_VALUE) ? elapsed : (averageDropTime * 7 + elapsed) / 8;
		}
		lastDropTime = now;
	}
}

/*
 * Keeps one shared pool of up to 16 RTP packet objects for reuse. getObject takes the first pooled
 * packet and clears its slot, or creates a new packet when none is pooled; deposit stores a packet
 * in the first free slot.
 */
package com.telnevex.util;

import com.telnevex.rtpv2.RTPPacket;

public class RtpPacketDepot {

	private static RtpPacketDepot __instance = new RtpPacketDepot(16);

	public static RtpPacketDepot instance() {
		return __instance;
	}

	private RTPPacket[] _objects = null;

	private RtpPacketDepot(int capacity) {
		_objects = new RTPPacket[capacity];
	}

	public synchronized RTPPacket getObject() {
		RTPPacket rc = null;

		if (size() == 0) {
			rc = new RTPPacket();
		} else {
			rc = getArbitraryObject();
			if (rc == null) {
				rc = new RTPPacket();
			}
		}

		return rc;
	}

	public synchronized boolean deposit(RTPPacket obj) {
		boolean rc = false;

		int pos = getFreePosition();
		// Returns false when all 16 slots are full or the same packet object is already pooled, so
		// one packet is never handed out twice from the pool.
		if (pos >= 0 && !exists(obj)) {
			_objects[pos] = obj;
			rc = true;
		}

		return rc;
	}

	public synchronized void clear() {
		for (int i = 0; i < _objects.length; i++) {
			_objects[i] = null;
		}
	}

	public int size() {
		int rc = 0;
		for (int i = 0; i < _objects.length; i++) {
			if (_objects[i] != null) {
				rc++;
			}
		}
		return rc;
	}

	private synchronized boolean exists(RTPPacket obj) {
		boolean exists = false;

		for (int i = 0; i < _objects.length; i++) {
			if (_objects[i] == obj) {
				exists = true;
				break;
			}
		}

		return exists;
	}

	private synchronized int getFreePosition() {
		for (int i = 0; i < _objects.length; i++) {
			if (_objects[i] == null) {
				return i;
			}
		}

		return -1;
	}

	private synchronized RTPPacket getArbitraryObject() {
		RTPPacket rc = null;
		for (int i = 0; i < _objects.length; i++) {
			if (_objects[i] != null) {
				rc = _objects[i];
				_objects[i] = null;
				break;
			}
		}

		return rc;
	}
}

package com.belmevia.sdk.pub.core;

import java.util.Observable;

/**
 * Send and read states of outgoing messages as reported over SIP; observers receive a Status.
 * Status values: -1 pending, 2 delivered, 3 failed, 4 read, 5 payment required, 6 not found.
 */
public class SCMessageStatusHandler extends Observable {

	public static class Status {
		public final String id;
		public final int status;

		public Status(String id, int status) {
			this.id = id;
			this.status = status;
		}
	}

	private static final SCMessageStatusHandler __instance = new SCMessageStatusHandler();

	public static SCMessageStatusHandler instance() {
		return __instance;
	}

	public static boolean isError(int status) {
		return status == 3 || status == 5 || status == 6;
	}

	public void put(String id, int status) {
		setChanged();
		notifyObservers(new Status(id, status));
	}
}

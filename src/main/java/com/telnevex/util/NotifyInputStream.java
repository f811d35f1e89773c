/*
 * Gives an input stream a wait that ends when notifyGroup is called or the timeout elapses; the
 * monitor is an interned literal shared with other users of it.
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;

import java.io.InputStream;

public abstract class NotifyInputStream extends InputStream {

	private boolean notifyFlag = false;
	private String groupMonitor = "groupMonitor";
	private String threadGroup = null;

	public void waitGroup(long timeout) {
		threadGroup = Thread.currentThread().getThreadGroup().getName();
		long deadline = System.currentTimeMillis() + timeout;
		synchronized (groupMonitor) {

			do {
				try {
					notifyFlag = false;
					groupMonitor.wait(timeout);
				} catch (InterruptedException ex) {
					SipLogger.error("waitGroup", ex);
					return;
				}
				// A wakeup without the flag set loops again while the deadline has not passed.
				if (notifyFlag == true) {
					notifyFlag = false;
					break;
				}
			} while (System.currentTimeMillis() < deadline);
			notifyFlag = false;
		}
	}

	public void notifyGroup() {
		synchronized (groupMonitor) {
			notifyFlag = true;
			groupMonitor.notifyAll();
		}
	}
}

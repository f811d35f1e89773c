package com.telnevex.util;

import com.telnevex.logger.SipLogger;

public class PrivateNotifier {

	private boolean notifyFlag = false;
	/**
	 * The interned literal is one monitor shared with every instance and
	 * with other classes using the same literal.
	 */
	private String groupMonitor = "groupMonitor";
	private String threadGroup = null;
	
	/**
	 * Loops past wakeups that did not come from notifyGroup until the deadline. Each wait uses the
	 * full timeout, and an interrupt returns at once.
	 */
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

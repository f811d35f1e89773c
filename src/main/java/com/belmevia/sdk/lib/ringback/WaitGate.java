/*
 * Arms a one-shot timeout that hangs up the call unless the gate is opened in time. startWait
 * releases any earlier waiter, clears the signal and starts a thread. That thread waits on lock
 * for timeoutMillis (60 s by default) and calls hangup if open() never ran.
 */
package com.belmevia.sdk.lib.ringback;

import com.belmevia.sdk.lib.service.C2CallServiceMediator;

public class WaitGate {
	private static WaitGate instance = new WaitGate();
	
	private Object lock = new Object();
	private long timeoutMillis;
	private boolean signalled;
	
	private class WaitThread extends Thread{
		@Override
		public void run() {
			synchronized (lock) {
				WaitGate.this.await(timeoutMillis);
				if(!signalled) {
					C2CallServiceMediator.getInstance().hangup();
				}
			}
		}
	}
	
	public static WaitGate getInstance(){
		return instance;
	}
	
	public WaitGate(){
		this(60*1000);
	}
	
	public WaitGate(long timeoutMillis){
		this.timeoutMillis = timeoutMillis;
	}
	
	public void await(long timeoutMillis){
		synchronized(lock) {
			// Skips waiting when already opened; a timeout and an interrupt both simply return.
			if(!signalled){
				try {
					lock.wait(timeoutMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized void startWait(){
		open();
		synchronized(lock) {
			signalled = false;
			new WaitThread().start();
		}
	}
	
	public synchronized void open(){
		synchronized(lock){
			signalled = true;
			lock.notifyAll();
		}
	}

	
}

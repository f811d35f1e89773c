/*
 * Background thread that refreshes the user's credit and then waits on a private lock for the
 * interval, repeating until setRunning(false) or an interrupt. setRunning(false) also wakes the
 * wait, so the loop ends without sleeping out the interval.
 */
package com.belmevia.sdk.lib.polling;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;

/** 
 * Periodically polls the user's credit until it is stopped or interrupted.
 */
public class CreditPoller extends Thread{
	private boolean running = false;
	private long interval;
	private Object lock = new Object();
	public CreditPoller(long interval){
		super();
		this.interval = interval;
	}
	
	@Override
	public synchronized void run(){
		Ln.d("fc_tmp", "---- Starting credit polling...");
		// run sets the flag itself, so a setRunning(false) call made before start has no lasting
		// effect.
		running  = true;
		while(running){
			C2CallServiceMediator.getInstance().refreshUserCredit();
			
			try {				
				synchronized(lock){
					// An interval of 0 makes wait block until notified, so the credit is then
					// refreshed only once.
					lock.wait(interval);
				}
			} catch (InterruptedException e) {
				Ln.d("fc_tmp", "---- Interrupted credit polling...");
				running = false;
			}
		}
		Ln.d("fc_tmp", "---- Stopping credit polling.");
	}

	public void setRunning(boolean running){
		this.running = running;
		if(!this.running){
			synchronized(lock){
				lock.notifyAll();
			}
		}
	}
}

/*
 * Keeps an instant-presence subscription alive. After the SIP handler registers and a 5 second
 * pause, the loop sends or refreshes a SUBSCRIBE every interval. It stops when setActive(false) is
 * called or the services preference is off. The Dialog from the last subscribe is reused while it
 * is not terminated and refreshes successfully; otherwise it is deleted and replaced.
 */
package com.belmevia.sdk.lib.mediator;

import com.telnevex.sip.SipHandler;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;

import javax_c2call.sip.Dialog;
import javax_c2call.sip.DialogState;

public class InstantPresenceSubscribeThread extends Thread {
	
	private final SipHandler sipHandler;
	private final int intervalSeconds;
	/**
	 * Read by the loop and written by setActive. setActive also notifies the lock, so a waiting
	 * loop rechecks the flag without sleeping the full interval.
	 */
	private boolean active = true;
	private final Object lock =new Object(); 
	private Dialog dialog;
	
	
	public InstantPresenceSubscribeThread(SipHandler sipHandler, int intervalSeconds) {
		super();
		if(sipHandler == null){
			throw new IllegalArgumentException();
		}
		this.sipHandler = sipHandler;
		this.intervalSeconds = intervalSeconds;
		Ln.d("fc_mediator", "InstantPresenceSubscribeThread.<init> - done");
	}
	
	@Override
	public synchronized void run() {
		try{
			sipHandler.waitForRegister();
			synchronized(lock) {
				lock.wait(5000);
			}
			for(; active ;){
				Ln.d("fc_mediator", "InstantPresenceSubscribeThread.run() - Subscribing for instant presence... - thread: %s, this: %s", Thread.currentThread(), this);
				// The preference defaults to true, so a missing key keeps the loop running. With
				// no GlobalPrefs instance the check is skipped.
				if(GlobalPrefs.getInstance() != null) {
					boolean running = GlobalPrefs.getInstance().getBoolean("sc_services_started", true);
					Ln.d("fc_mediator", "InstantPresenceSubscribeThread.run() - services running: %b", running);
					if(!running) {
						Ln.d("fc_mediator", "InstantPresenceSubscribeThread.run() - services are not running -> stop this, too");
						active = false;
						return;
					}
				}
				sendSubscribe();
				synchronized(lock) {
					// The wait ends early when setActive notifies the lock; the loop condition is
					// then re-evaluated.
					lock.wait(intervalSeconds * 1000);	
				}
				Ln.d("fc_mediator", "InstantPresenceSubscribeThread.run() - Subscribing for instant presence... done. active: %b - thread: %s", active, Thread.currentThread());
			}			
		} catch(InterruptedException e) {
			e.printStackTrace();
		} finally {
			active = false;
		}
	}

	public synchronized void sendSubscribe(){
		try{
			// Intervals below 270 seconds are replaced by an expiry of 330 seconds
			final int expires = (intervalSeconds + 30 >= 300) ? intervalSeconds + 30 : 330;//Seconds;
			Ln.d("fc_mediator", "InstantPresenceSubscribeThread.sendSubscribe - thread: %s", Thread.currentThread());
			if(this.dialog == null || this.dialog.getState() == DialogState.TERMINATED){
				renewDialog(expires);
			} else {
				
				Ln.d("fc_mediator", "InstantPresenceSubscribeThread.sendSubscribe() - Dialog is not terminated -> refresh.");
				// If the refresh on the existing dialog reports failure, the thread falls back to
				// creating a new dialog.
				if(!sipHandler.refreshSubscribe(expires, this.dialog)){
					renewDialog(expires);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void renewDialog(int expires) {
		Ln.d("fc_mediator", "InstantPresenceSubscribeThread.sendSubscribe - Dialog is invalid -> create a new one.");
		// A failure to delete the old dialog is printed and does not stop the new subscribe. If
		// sending fails, the field keeps the previous dialog.
		if(this.dialog != null){
			try {
				this.dialog.delete();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		try {
			this.dialog = sipHandler.sendSubscribe(expires);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setActive(boolean active) {
		Ln.d("fc_mediator", "InstantPresenceSubscribeThread.setActive() - this: %s, %b", this, active);
		synchronized(lock) {
			this.active = active;
			lock.notifyAll();
		}
	}
}

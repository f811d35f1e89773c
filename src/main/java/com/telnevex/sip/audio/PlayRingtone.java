package com.telnevex.sip.audio;

import java.net.URL;

/**
 * Play a ringtone.
 */
public class PlayRingtone implements Runnable {

	protected boolean active = true;

	public PlayRingtone(URL ringtoneURL, String strCodeID) {


	}
	
	public void run() {

		

	}

	
	
	/**
	 * Stop processing and wake up a waiting thread
	 *
	 */
	public void stopProcessing() {
			this.active = false;
			// notify() needs this object's monitor, or IllegalMonitorStateException is thrown;
			// active is cleared before the wake-up.
			synchronized (this) {
				this.notify();
			}
	}
	
	
	
}

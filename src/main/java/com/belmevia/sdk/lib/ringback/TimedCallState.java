/*
 * Tracks the running call's status, interlocutor, credits and timer. startCallTimer opens the
 * WaitGate armed by CallManager, starts a one-second ticker that publishes elapsed time as
 * ActiveCallHandler updates, and takes the wake locks. stopCallTimer cancels the ticker and
 * releases the locks. Status changes also switch the ringback tone through CallManager.
 */
package com.belmevia.sdk.lib.ringback;

import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCCallStatus;

import java.util.Timer;
import java.util.TimerTask;

public class TimedCallState extends CallData{
	private static boolean trackingEnabled = false;

	private long startTimeMillis;
	private long elapsedMillis;
	private Timer timer;
	private boolean running = false;
	private SCCallStatus status = SCCallStatus.None;
	private String interlocutor = null;
	private String credits = null;

	private class TimerTick extends TimerTask {
		/**
		 * One instance is reused for every tick of a timer, and only its duration is set, so
		 * listeners see Duration as the only valid field.
		 */
		private final ActiveCallHandler data = new ActiveCallHandler();

		@Override
		public void run() {
			// For example, a start at 10000 ms read at 13000 ms publishes a duration of 3000.
			long elapsed = System.currentTimeMillis() - startTimeMillis;
			data.setDuration(elapsed);
			setData(data);
		}
	}

	/**
	 * Start the timer
	 * @return
	 * 		The start time
	 */
	@Override
	public synchronized long startCallTimer(){
		// A second start while running keeps the first start time and timer.
		if(running)
			return this.startTimeMillis;

		// Opening the gate stops the pending no-answer hang-up.
		WaitGate.getInstance().open();
		startTimeMillis = System.currentTimeMillis();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTick(), 1000, 1000);

		WakeLockManager.getInstance().acquireProximityLock();
		WakeLockManager.getInstance().acquireWifiHighPerfLock();
		WakeLockManager.getInstance().acquirePartialWakeLockIndefinitely();

		running = true;		

		return startTimeMillis;
	}

	/**
	 * Stop the timer
	 * @return
	 * 		the stop time, or -1 if no timer was started
	 */
	@Override
	public synchronized long stopCallTimer(){
		try {
			if(timer == null){
				return -1;
			}

			timer.cancel();
			running = false;

			WakeLockManager.getInstance().releaseProximityLock();
			WakeLockManager.getInstance().releaseWifiHighPerfLock();
			WakeLockManager.getInstance().releasePartialWakeLock();
			WakeLockManager.getInstance().releaseFullWakeLock();

			interlocutor = null;
			credits = null;
			return System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return System.currentTimeMillis();
		}
	}

	@Override
	public boolean isCallTimerRunning() {
		return running;
	}

	@Override
	public SCCallStatus getStatus(){
		return status;
	}

	@Override
	public void setCallStatus(SCCallStatus status){
		this.status = status;
		// The ringback tone sounds while the outgoing call rings.
		if (status == SCCallStatus.Ringing) {
			CallManager.getInstance().startRinging();
		} else {
			// Any other status, including None set by reset, silences the tone.
			CallManager.getInstance().stopRinging();
		}
	}


	@Override
	public boolean isConnected(){
		SCCallStatus status = getStatus();
		return C2CallServiceMediator.getInstance().isConnected() && status == SCCallStatus.Connected;
	}

	@Override
	public boolean isActive(){
		return getStatus() == SCCallStatus.Ringing || isConnected();
	}

	@Override
	public void setInterlocutor(String interlocutor){
		this.interlocutor = interlocutor;
	}

	@Override
	public String getInterlocutor(){
		return interlocutor;
	}

	@Override
	public String getCredits(){
		return credits;
	}

	@Override
	public void setCredits(String credits){
		this.credits = credits;
	}

	@Override
	public void setElapsedMillis(long elapsedMillis) {
		this.elapsedMillis = elapsedMillis;		
	}
	
}

/*
 * Shared poller that, once started, calls refreshRelationEvents on a background thread, waiting
 * waitMillis between calls. It stops when deactivated or when maxDurationMillis has passed since
 * the thread began. setActive flips the flag and notifies lock, so a thread waiting between polls
 * wakes at once.
 */
package com.belmevia.sdk.lib.events2;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;

public class RelationEventsPoller {
	
	public static RelationEventsPoller getInstance() {
		return instance;
	}
	
	/**
	 * 10 s between polls, capped at 60 s per run: with quick calls, refreshes land near 0, 10, 20,
	 * 30, 40 and 50 s, then the loop exits.
	 */
	private static RelationEventsPoller instance = new RelationEventsPoller(10000, 60000);
	
	private final Object lock = new Object();
	
	private boolean active = false;
	
	private PollThread thread = null;
	
	private final long waitMillis;
	private final long maxDurationMillis;
	private long lastStartTime;
	
	private RelationEventsPoller(long waitMillis, long maxDurationMillis) {
		this.waitMillis = waitMillis;
		this.maxDurationMillis = maxDurationMillis;
	}
	
	public synchronized void start() {
		Ln.d("fc_tmp", "------ RelationEventsPollingHandler.start()");
		setActive(true);
		try {
			// While a thread is alive, start only reactivates and wakes it, which triggers an
			// immediate refresh. lastStartTime is not reset, so the run's time window is not
			// extended.
			if(thread == null || !thread.isAlive()) {
				thread = new PollThread();
				thread.start();
			}
			Ln.d("fc_tmp", "------ RelationEventsPollingHandler.start() - done.");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void stop() {
		Ln.d("fc_tmp", "------ RelationEventsPollingHandler.stop()");
		setActive(false);
	}
	
	public void setActive(boolean active) {
		Ln.d("fc_tmp", "------ RelationEventsPollingHandler.setActive() - %b", active);
		this.active = active;
		synchronized(lock) {
			// Waking the thread lets a stop end polling now instead of after up to waitMillis.
			lock.notify();
		}
	}
	
	private class PollThread extends Thread {

		@Override
		public void run() {
			try {
				// The time window is measured from when this thread begins running.
				lastStartTime = System.currentTimeMillis();
				active = true;
				Ln.d("fc_tmp", "------ RelationEventsPollingHandler.run()...");
				while(active) {
					if(System.currentTimeMillis() - lastStartTime < maxDurationMillis) {
						Ln.d("fc_tmp", "------  RelationEventsPollingHandler.run() - refreshRelationEvents...");
				    	C2CallServiceMediator.getInstance().refreshRelationEvents();
						Ln.d("fc_tmp", "------  RelationEventsPollingHandler.run() - refreshRelationEvents... - done");
						synchronized(lock) {
							lock.wait(waitMillis);
				    	}
						// Rechecked after waking so a stop during the wait ends the loop without
						// another refresh.
						if(!active || System.currentTimeMillis() - lastStartTime > maxDurationMillis) 
							break;
					}
					else break;
				}
				Ln.d("fc_tmp", "------ RelationEventsPollingHandler.run()... - done.");
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}

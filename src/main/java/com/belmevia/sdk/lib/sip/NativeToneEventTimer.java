/*
 * Plays a series of tone events on a native RTP context, one at a time, on whatever thread runs
 * it. Each pass starts the current tone, sleeps for the fixed duration, stops it, then takes the
 * next tone from a queue that other threads fill through enqueueTone. The queue lock guards both
 * the queue and the running flag. Because of this, a tone is either accepted before the final
 * empty check and played, or refused after it.
 */
package com.belmevia.sdk.lib.sip;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;

import java.util.LinkedList;

public class NativeToneEventTimer implements Runnable {
	
	private static class ToneEvent{
		public int tone;
		public int telephoneEvent;
		public ToneEvent(int tone, int telephoneEvent){
			this.tone = tone;
			this.telephoneEvent = telephoneEvent;
		}
	}
	protected int tone;
	protected int telephoneEvent;
	protected long duration;
	protected NativeRtpContext rtpContext;
	protected final LinkedList<ToneEvent> queue;
	/**
	 * Starts true and is cleared under the queue lock once the queue is found empty. From then on
	 * enqueueTone returns false.
	 */
	protected volatile boolean running = true;
	
	public NativeToneEventTimer(NativeRtpContext rtpContext, int tone, int telephoneEvent, long duration){
		this.rtpContext = rtpContext;
		this.tone = tone;
		this.duration = duration;
		this.telephoneEvent = telephoneEvent;
		this.queue = new LinkedList<NativeToneEventTimer.ToneEvent>();
	}

	/**
	 * This may be called from another thread while run() is active. Refused once run() has
	 * ended, so the caller starts a new timer for the tone.
	 */
	public boolean enqueueTone(int tone, int telephoneEvent){
		synchronized (queue) {
			if (!running)
				return false;
			queue.addLast(new ToneEvent(tone, telephoneEvent));
		}
		return true;
	}
	
	@Override
	public void run() {
		boolean busy = false;
		do{
			Ln.d("fc_tmp", "NativeToneEventTimer.run() - tone: %d, telephone-event: %d", tone, telephoneEvent);

			rtpContext.startToneEvent(tone, this.telephoneEvent);
		try {
			// An interrupt only cuts this tone short. The exception is swallowed and the loop goes
			// on to stop the tone and check the queue.
			Thread.sleep(duration);
		} catch (InterruptedException ex) {
			
		}
		rtpContext.stopToneEvent();

		// play the next queued tone, if any
		synchronized (queue) {
			if(!queue.isEmpty()){
				busy = true;
				ToneEvent te = queue.removeFirst();
				tone = te.tone;
				telephoneEvent = te.telephoneEvent;
			}
			else{
				busy = false;
				// Clearing the flag in the same locked block as the empty check makes any later
				// enqueueTone fail instead of adding a tone that would never play.
				this.running = false;
			}
		}
		}
		while(busy);
		this.running = false;
	}
	
	public boolean isRunning(){
		return this.running;
	}

}

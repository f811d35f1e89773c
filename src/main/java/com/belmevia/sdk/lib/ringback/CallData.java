package com.belmevia.sdk.lib.ringback;

import com.belmevia.sdk.lib.data.AbstractDataProvider;
import com.belmevia.sdk.pub.common.SCCallStatus;

/**
 * Contract for call-state providers that publish ActiveCallHandler updates to listeners.
 * startCallTimer returns the start time; stopCallTimer returns the stop time, or -1 if never started.
 */
public abstract class CallData extends AbstractDataProvider<ActiveCallHandler> {

	public abstract void setElapsedMillis(long elapsedMillis);

	public abstract void setCallStatus(SCCallStatus callStatus);

	public abstract void setInterlocutor(String interlocutor);

	public abstract long startCallTimer();

	public abstract void setCredits(String credits);

	public abstract long stopCallTimer();

	public abstract boolean isCallTimerRunning();

	public abstract SCCallStatus getStatus();

	public abstract boolean isConnected();

	public abstract boolean isActive();

	public abstract String getInterlocutor();

	public abstract String getCredits();

	private String callerId;
	private String callTo;
	private long callTime;

	/**
	 * A call is set up or running.
	 */
	public boolean isCallEnabled() {
		return isActive();
	}

	/**
	 * The call is connected.
	 */
	public boolean isVoipEnabled() {
		return isConnected();
	}

	public void onOutgoingCall(String number) {
		setInterlocutor(number);
		setCallTo(number);
	}

	/**
	 * Stops the timer and forgets the call.
	 */
	public void reset() {
		stopCallTimer();
		setCallStatus(SCCallStatus.None);
		setInterlocutor(null);
		setCredits(null);
		callerId = null;
		callTo = null;
		callTime = 0;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	/**
	 * The user id of the caller of the last incoming call.
	 */
	public String getInterlocutorId() {
		return callerId;
	}

	public void setCallTo(String callTo) {
		this.callTo = callTo;
	}

	public String getTo() {
		return callTo;
	}

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}

}

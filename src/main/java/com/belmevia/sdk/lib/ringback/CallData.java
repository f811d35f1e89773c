package com.belmevia.sdk.lib.ringback;

import com.belmevia.sdk.lib.data.AbstractDataProvider;
import com.belmevia.sdk.pub.common.SCCallStatus;

/**
 * Contract for call-state providers that publish ActiveCallHandler updates to listeners.
 * startTimer returns the start time; stopTimer returns the stop time, or -1 if never started.
 */
public abstract class CallData extends AbstractDataProvider<ActiveCallHandler> {

	public abstract void setElapsedMillis(long elapsedMillis);

	public abstract void setStatus(SCCallStatus callStatus);

	public abstract void setInterlocutor(String interlocutor);

	public abstract long startTimer();

	public abstract void setCredits(String credits);

	public abstract long stopTimer();

	public abstract boolean isRunning();

	public abstract SCCallStatus getStatus();

	public abstract boolean isConnected();

	public abstract boolean isActive();

	public abstract String getInterlocutor();

	public abstract String getCredits();

}

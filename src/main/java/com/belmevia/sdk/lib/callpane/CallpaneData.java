package com.belmevia.sdk.lib.callpane;

import com.belmevia.sdk.pub.common.SCCallStatus;

/**
 * The call data shown by the call bar (ActiveCallHandler).
 */
public abstract class CallpaneData {
	public static enum Field {
		Interlocutor,
		Time,
		Duration,
		Credits,
		Status,
		Direction,	
	}

	public abstract boolean isValid(Field field);

	public abstract SCCallStatus getStatus();

	public abstract void setStatus(SCCallStatus status);

	public abstract long getDuration();
}

/*
 * Carries an int event code and an int value. The public constants name the codes 1 to 8 and 100.
 * Nothing in the class checks a passed code against these constants, so any int is accepted and
 * stored, and both fields can be changed through setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCVideoCallProgressEvent extends SCBaseEvent{

	public final static int EVENT_VIDEO_START 			= 1;
	public final static int EVENT_VIDEO_STOP 			= 2;
	public final static int EVENT_VIDEO_SHOW 			= 3;
	public final static int EVENT_VIDEO_CLOSE 			= 4;
	public final static int EVENT_VIDEO_DISPOSE 		= 5;
	public final static int EVENT_VIDEO_GROUP_SHOW 		= 6;	
	public final static int EVENT_VIDEO_REMOTE_STATUS_PACKET = 7;
	public final static int EVENT_VIDEO_LOCAL_STATUS_PACKET = 8;
    /**
     * This code sits apart from the 1 to 8 range, so a receiver can tell it apart from the other
     * constants.
     */
    public final static int EVENT_RTP_RPOGRESS               = 100;
	
	private int _event;
	private int _value;
	
	public SCVideoCallProgressEvent(int event, int value){
		_event = event;
		_value = value;
	}

	public int getEvent() {
		return _event;
	}

	public void setEvent(int _event) {
		this._event = _event;
	}

	public int getValue() {
		return _value;
	}

	public void setValue(int _value) {
		this._value = _value;
	}
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCVideoCallStatusEvent{");
		sb.append("_event=").append(_event);
		sb.append(", _value=").append(_value);
		sb.append('}');
		return sb.toString();
	}
}

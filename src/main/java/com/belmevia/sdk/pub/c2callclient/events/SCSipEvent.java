/*
 * Holds an event name and message received from a sender, as a SipEvent whose source is set to SIP
 * at construction; setSource on the base class can still change it.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class SCSipEvent extends SCEvent {
	
	private String _eventName;
	private String _message;
	private String _from;

	public SCSipEvent(String from, String eventName, String message) {
		super(C2CallEventType.SipEvent, SCEventSource.SIP);
		_eventName = eventName;
		_message = message;
		_from = from;
	}

	public String getFrom() {
		return _from;
	}

	public void setFrom(String from) {
		this._from = from;
	}

	public String getEventName() {
		return _eventName;
	}

	public void setEventName(String eventName) {
		_eventName = eventName;
	}

	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}

}

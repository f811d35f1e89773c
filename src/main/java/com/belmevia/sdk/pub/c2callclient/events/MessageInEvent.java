/*
 * Holds an incoming message with its from value, an osender value and an integer push type, as a
 * MessageIn event from the given source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class MessageInEvent extends SCEvent {
	
	private String _from;
	private String _message;
	/**
	 * Final, so unlike from, message and push type it cannot change after construction.
	 */
	private final String _osender;
	private int _pushType;
	
	public MessageInEvent(String from, String osender, String message, int pushType, SCEventSource source) {
		super(C2CallEventType.MessageIn, source);
		_from = from;
		_message = message;
		_osender = osender;
		_pushType = pushType;
	}

	public void setFrom(String from) {
		_from = from;
	}
	
	public String getOsender() {
		return _osender;
	}
	
	public String getFrom() {
		return _from;
	}

	public void setMessage(String description) {
		_message = description;
	}

	public String getMessage() {
		return _message;
	}

	public int getPushType() {
		return _pushType;
	}

	public void setPushType(int pushType) {
		this._pushType = pushType;
	}
	
	
}

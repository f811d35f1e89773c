/*
 * Event naming a sent message by its id, together with its read state as an int. Both are set once
 * at construction.
 */
package com.belmevia.sdk.pub.eventbus.events;

/**
 * A sent message was read.
 */
public class SCReadReportEvent extends SCBaseEvent {
	private final String _messageId;
	private final int _readState;

	public SCReadReportEvent(String messageId, int readState) {
		_messageId = messageId;
		_readState = readState;
	}

	public String getMessageId() {
		return _messageId;
	}

	public int getReadState() {
		return _readState;
	}
}

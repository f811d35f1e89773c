/*
 * Reports a connection state as one boolean fixed at construction. The source is APP, and there is
 * no setter, so the flag can't change after the event is built.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCServiceConnectionEvent extends SCBaseEvent{

	private boolean _isConnected;
	
	public SCServiceConnectionEvent(boolean isConnected){
		_isConnected = isConnected;
	}

	public boolean isConnected() {
		return _isConnected;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SCServiceConnectionEvent{");
		sb.append("_isConnected=").append(_isConnected);
		sb.append('}');
		return sb.toString();
	}
}

/*
 * Generic base for events that carry one value of type T, fixed at construction because the field
 * is final. Subclasses either pass a source or get APP from the one-argument constructor.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public abstract class SCSingleValueEvent<T> extends SCBaseEvent{

	private final T _value;
	
	protected SCSingleValueEvent(T value){
		this(SCEventSource.APP, value);
	}
	
	protected SCSingleValueEvent(SCEventSource source, T value){
		super(source);
		_value = value;
	}
	
	public T getValue(){
		return _value;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName()).append(" ");
		sb.append("[_value=").append(_value);
		sb.append(", _source=").append(getSource()).append(']');
		return sb.toString();
	}
}

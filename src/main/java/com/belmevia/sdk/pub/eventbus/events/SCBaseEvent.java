/*
 * Base type for the events, holding the SCEventSource that produced each one. The no-argument
 * constructor fills in APP, and subclasses choose another source by calling the one-argument form.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public abstract class SCBaseEvent {

    protected final SCEventSource _source;

    public SCBaseEvent() {
       this(SCEventSource.APP);
    }

    public SCBaseEvent(SCEventSource source) {
        _source = source;
    }

    public SCEventSource getSource(){
        return _source;
    }

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		// Uses the runtime subclass's simple name, so a subclass without its own toString still
		// shows its type.
		sb.append(this.getClass().getSimpleName()).append(" ");
		sb.append("[_source=").append(getSource()).append(']');
		return sb.toString();
	}
}

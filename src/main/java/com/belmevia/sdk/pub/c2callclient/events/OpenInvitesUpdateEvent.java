/*
 * Passes a collection of open invite entries, held as given rather than copied, as an OpenInvites
 * event from the given source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.lib.common.NamedEntry;

import java.util.Collection;

public class OpenInvitesUpdateEvent extends SCEvent {
	Collection<NamedEntry> _openInvites;
		
	public OpenInvitesUpdateEvent(Collection<NamedEntry> openInvites, SCEventSource source) {
		super(C2CallEventType.OpenInvites, source);
		_openInvites = openInvites;
	}
	
	public Collection<NamedEntry> getOpenInvites() {
		return _openInvites;
	}
}

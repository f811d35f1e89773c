/*
 * Describes an incoming call: the partner's id, the invite text, and whether video was offered,
 * together with the event source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

/**
 * A call is coming in.
 */
public class SCIncomingCallEvent extends SCBaseEvent {
	private final String _partnerId;
	private final String _inviteText;
	private final boolean _video;

	public SCIncomingCallEvent(SCEventSource source, String partnerId, String inviteText, boolean video) {
		super(source);
		_partnerId = partnerId;
		_inviteText = inviteText;
		_video = video;
	}

	public String getPartnerId() {
		return _partnerId;
	}

	public String getInviteText() {
		return _inviteText;
	}

	public boolean isVideo() {
		return _video;
	}
}

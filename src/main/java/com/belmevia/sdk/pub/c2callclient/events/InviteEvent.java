/*
 * Carries an API response string together with the invitation it concerns, as an Invite event from
 * the given source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCInvitation;

public class InviteEvent extends SCEvent {
	private String _apiResponse;
	private SCInvitation _invitation;
		
	/**
	 * Stores both values through their setters rather than assigning the fields directly.
	 */
	public InviteEvent(String apiResponse, SCInvitation invitation, SCEventSource source) {
		super(C2CallEventType.Invite, source);
		setApiResponse(apiResponse);
		setinvitation(invitation);
	}

	public void setApiResponse(String status) {
		_apiResponse = status;
	}

	public String getApiResponse() {
		return _apiResponse;
	}

	public void setinvitation(SCInvitation invitation) {
		this._invitation = invitation;
	}

	public SCInvitation getInvitation() {
		return _invitation;
	}

}

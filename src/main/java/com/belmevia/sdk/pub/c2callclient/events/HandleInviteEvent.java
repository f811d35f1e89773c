/*
 * Records whether an invite entry is to be confirmed or rejected, as a HandleInvite event from the
 * given source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.lib.common.NamedEntry;

public class HandleInviteEvent extends SCEvent {
	/**
	 * The two outcomes a handler can apply to the invite.
	 */
	public enum ActionType {
		Confirm,
		Reject
	}
	private ActionType _action;
	private NamedEntry _invite;

	public HandleInviteEvent(ActionType action, NamedEntry invite, SCEventSource source) {
		super(C2CallEventType.HandleInvite, source);
		_action = action;
		_invite = invite;
	}

	public NamedEntry getInvite() {
		return _invite;
	}

	/**
	 * Replaces the invite that getInvite returns.
	 */
	public void setOpenInvite(NamedEntry invite) {
		_invite = invite;
	}

	public ActionType getAction() {
		return _action;
	}

	public void setAction(ActionType action) {
		_action = action;
	}


}

/*
 * Event of type GroupCallTerminated that carries only the group id; the caller chooses the source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class GroupCallTerminatedEvent extends SCEvent {
	private final String _groupid;

	public GroupCallTerminatedEvent(String groupid, SCEventSource source) {
		super(C2CallEventType.GroupCallTerminated, source);
		_groupid = groupid;
	}

	public String getGroupid() {
		return _groupid;
	}
}

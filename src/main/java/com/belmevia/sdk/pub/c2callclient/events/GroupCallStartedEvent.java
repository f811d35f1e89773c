/*
 * Event of type GroupCallStarted that carries the group id and the id of the sender, both as plain
 * strings; the caller chooses the source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class GroupCallStartedEvent extends SCEvent {
	private final String _groupid;
	private final String _fromId;

	public GroupCallStartedEvent(String groupid, String fromId, SCEventSource source) {
		super(C2CallEventType.GroupCallStarted, source);
		_groupid = groupid;
		_fromId = fromId;
	}

	public String getGroupid() {
		return _groupid;
	}

	public String getFromId() {
		return _fromId;
	}
}

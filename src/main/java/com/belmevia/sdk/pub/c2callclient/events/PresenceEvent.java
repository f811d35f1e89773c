/*
 * Event of type Presence that always has source SIP and carries a map from string keys to
 * SCOnlineStatus values; the map is stored as passed, without copying.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.Map;

import com.belmevia.sdk.pub.common.SCOnlineStatus;

public class PresenceEvent extends SCEvent {
	private final Map<String, SCOnlineStatus> _onlineStatusMap;

	public PresenceEvent(Map<String, SCOnlineStatus> onlineStatusMap) {
		super(C2CallEventType.Presence, SCEventSource.SIP);
		_onlineStatusMap = onlineStatusMap;
	}

	public Map<String, SCOnlineStatus> getOnlineStatusMap() {
		return _onlineStatusMap;
	}
}

/*
 * Carries an SCFriendGroup as a parcelable, so the group travels inside the bundle when the event
 * is parceled.
 */
package com.belmevia.sdk.pub.gui.core.events;

import com.belmevia.sdk.pub.common.SCFriendGroup;

public class SCOpenGroupDetailEvent extends SCBaseControllerEvent {

	public SCOpenGroupDetailEvent(SCFriendGroup group) {
		super(SCControllerEventType.OpenGroupDetail);
		getData().putParcelable("group", group);
	}

	public SCFriendGroup getGroup() {
		return getData().getParcelable("group");
	}
}

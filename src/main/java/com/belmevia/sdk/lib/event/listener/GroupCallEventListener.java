/*
 * Keeps the shared group-call registry in step with GroupCall events: a group with no members is
 * removed by its id, and any other group is added or replaced under its id.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.groupcall.GroupCallClaims;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.common.SCGroupCall;

public class GroupCallEventListener extends BaseEventListener {
	/**
	 * Supplied through setGroupCalls. handleEvent uses it without a null check, so it must be set
	 * before GroupCall events arrive.
	 */
	private GroupCallClaims groupCalls; 
	
	public GroupCallEventListener(EventDispatcher dispatcher) {
		super(dispatcher);
	}

	@Override
	public void handleEvent(SCEvent event) {
		if (event.getEventType() != C2CallEventType.GroupCall)
			return;
		final GroupCallEvent e = (GroupCallEvent) event;
		final SCGroupCall group = e.getData();
		
		// A null member list and an empty one both remove the entry.
		if(group.getMembers() == null || group.getMembers().size() == 0){
			groupCalls.removeItem(group.getGroupId());
		}else{
			Ln.d("fc_tmp", "Incoming GroupEvent : %d / %s", group.getMembers().size(), group.getGroupId());
			groupCalls.addItem(group.getGroupId(), group);
		}
		
	}

	public GroupCallClaims getGroupCalls() {
		return groupCalls;
	}

	public void setGroupCalls(GroupCallClaims groupCalls) {
		this.groupCalls = groupCalls;
	}

}

/*
 * Applies a presence update to the presence provider. When any id in it has no row in the friend
 * table, it asks the service mediator to refresh relation events and then friends.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.PresenceEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.Map;

public class PresenceListener extends BaseEventListener {

	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------
	public PresenceListener(EventDispatcher owner) {
		super(owner);
	}


	//--------------------------------------------------------------------------
	// Public
	//--------------------------------------------------------------------------
	public synchronized void handlePresence(SCEvent event) {
		if(event.getEventType() != C2CallEventType.Presence) return;
		PresenceEvent pevent = (PresenceEvent)event;
		Map<String, SCOnlineStatus> map = pevent.getOnlineStatusMap();
		Ln.d("fc_tmp", "--------- PresenceEventListener - size: %d", map.size());
		// The provider is updated before the friend check, so the new statuses are stored whether
		// or not a refresh follows.
		ServiceAccessors.getPresenceProvider().updateOnlineStatus(map);

		boolean reloadFriends = hasNewFriends(map);

		Ln.d("fc_tmp", "--------- PresenceEventListener - new friends: %b", reloadFriends);

		if(reloadFriends){
			C2CallServiceMediator.getInstance().refreshRelationEvents();
			C2CallServiceMediator.getInstance().refreshFriends();
		}
	}


	//--------------------------------------------------------------------------
	// Private
	//--------------------------------------------------------------------------
	private boolean hasNewFriends(Map<String, SCOnlineStatus> map) {
		// Stops at the first id without a friend row. For example, {a, b} where a is a friend and
		// b is not returns true. Any lookup exception returns false, so no refresh happens.
		if(map == null) return false;
		SCFriendData f;
		try {
			for(String key : map.keySet()){
				f = SCFriendData.dao().queryForId(key);

				if(f == null){
					return true;
				}
			}
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}

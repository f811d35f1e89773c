/*
 * Rebuilds the open-invites map from each OpenInvites event and hands it to the CommonProvider set
 * through setOpenInvitesFeed. Until a feed is set, matching events are dropped without any error.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.sdk.lib.common.NamedEntry;
import com.belmevia.sdk.lib.provider.common.CommonProvider;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.OpenInvitesUpdateEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OpenInvitesListener extends BaseEventListener {
	//--------------------------------------------------------------------------
	// Member
	//--------------------------------------------------------------------------
	private CommonProvider openInvitesFeed;

	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------
	public OpenInvitesListener(EventDispatcher owner) {
		super(owner);
	}

	//--------------------------------------------------------------------------
	// Public
	//--------------------------------------------------------------------------
	public void handleOpenInvites(SCEvent event){
		// Not synchronized itself; calls made through EventDispatcher.onEvent are already
		// serialized by that method's lock.
		if(event == null || event.getEventType() != C2CallEventType.OpenInvites || openInvitesFeed == null) return;

		final OpenInvitesUpdateEvent evt = (OpenInvitesUpdateEvent)event;
		final Collection<NamedEntry> feed = evt.getOpenInvites();
		// A new map is built for each event, so what the provider receives holds only this event's
		// entries, keyed by user id.
		final Map<String, NamedEntry> map = new HashMap<String, NamedEntry>();

		// Entries are keyed by getUserId(). When two entries share that key, the later one in the
		// collection replaces the earlier one.
		for(NamedEntry entry : feed){
			map.put(entry.getUserId(), entry);
		}

		openInvitesFeed.feed(map);
	}

	//--------------------------------------------------------------------------
	// Accessors
	//--------------------------------------------------------------------------
	public void setOpenInvitesFeed(CommonProvider openInvitesFeed) {
		this.openInvitesFeed = openInvitesFeed;
	}

	public CommonProvider getOpenInvitesFeed() {
		return openInvitesFeed;
	}

}

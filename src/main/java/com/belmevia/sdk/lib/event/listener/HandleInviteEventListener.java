/*
 * Acts on HandleInvite events by their action. For Reject and for Confirm it asks the service
 * mediator to refresh contacts and friends, then removes the invite's user id from the event
 * handler's open invites; both actions run the same steps, and every other action does nothing.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.sdk.lib.common.NamedEntry;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.HandleInviteEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

public class HandleInviteEventListener extends BaseEventListener {
	public HandleInviteEventListener(EventDispatcher dispatcher) {
		super(dispatcher);
	}

	@Override
	public void handleEvent(SCEvent event) {
		// A null event is ignored along with any event of another type.
		if (event == null || event.getEventType() != C2CallEventType.HandleInvite)
			return;
		

		final HandleInviteEvent inviteEvent = (HandleInviteEvent) event;
		
		switch(inviteEvent.getAction()){
		case Reject:
			rejectInvite(inviteEvent);
			break;
			
		case Confirm:
			confirmInvite(inviteEvent);
			break;
			
			default:
				break;
		}
		
	}

	private void confirmInvite(HandleInviteEvent event) {
		C2CallServiceMediator.getInstance().refreshContacts();
		C2CallServiceMediator.getInstance().refreshFriends();
		NamedEntry invite = event.getInvite();
		// Refreshes are requested first, then the open invite is removed by its user id.
		C2CallServiceMediator.getInstance().getEventHandler().getOpenInvites().removeItem(invite.getUserId());
	}
	
	private void rejectInvite(HandleInviteEvent event) {
		C2CallServiceMediator.getInstance().refreshContacts();
		C2CallServiceMediator.getInstance().refreshFriends();
		NamedEntry invite = event.getInvite();
		C2CallServiceMediator.getInstance().getEventHandler().getOpenInvites().removeItem(invite.getUserId());
		
	}
	
}

/*
 * Asks for a contact to be removed, as a RemoveContact event from the app, with a flag, read
 * through doRefresh, saying whether to refresh afterwards.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class RemoveContactEvent extends SCEvent {
	private String _contact;
	private boolean _refresh;

	public RemoveContactEvent(String contact, boolean refresh) {
		super(C2CallEventType.RemoveContact, SCEventSource.APP);
		setContact(contact);
		setRefresh(refresh);
	}

	public String getContact() {
		return _contact;
	}

	public void setContact(String cntact) {
		_contact = cntact;
	}

	public boolean doRefresh() {
		return _refresh; 
	}

	public void setRefresh(boolean refresh) {
		_refresh = refresh;
	}

}

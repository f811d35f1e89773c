/*
 * Fetches the contact list, parses it into a ContactList and fires a FriendExtraEvent with its
 * contacts. The contacts-refresh flag is marked running while this happens.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.sdk.lib.events2.FinishNotifyingThread;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.contact2.LogUtils;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.lib.xml.contacts.ContactList;
import com.belmevia.sdk.pub.c2callclient.events.FriendExtraEvent;

public class FriendExtraThread extends FinishNotifyingThread {
	private final SipMediator handler;
	public FriendExtraThread(SipMediator handler, ThreadFinishListener listener) {
		super(listener);
		this.handler = handler;
	}

	@Override
	protected void internalRun() {
		try{
			String response = handler.getApiClient().requestContacts();
			LogUtils.logLong("fc_tmp", "Contacts: " + response + " -- end");
			if (response == null){
				handler.setContactsRefreshRunning(false);
				return;
			}
			handler.setContactsRefreshRunning(true);
			ContactList cl = XmlSerializer.fromXml(ContactList.class, response);
			handler.fireEvent(new FriendExtraEvent(cl.getContacts()));
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			handler.setContactsRefreshRunning(false);
		}
	}
}

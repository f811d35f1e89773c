/*
 * Fetches pending friend invites and parses the XML. Each FriendInfo element under
 * FriendNotConfirmedList is converted to a NamedEntry, and all entries are fired in one
 * OpenInvitesUpdateEvent. If the list element is missing, an ErrorEvent is fired instead; a
 * document that fails to parse fires nothing.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.common.NamedEntry;
import com.belmevia.sdk.lib.events2.FinishNotifyingThread;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.contact2.XmlUtils;
import com.belmevia.sdk.lib.converter.FriendInfoConverter;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.c2callclient.events.ErrorEvent;
import com.belmevia.sdk.pub.c2callclient.events.OpenInvitesUpdateEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenInvitesThread extends FinishNotifyingThread {
	private final SipMediator handler;
	public OpenInvitesThread(SipMediator handler, ThreadFinishListener listener) {
		super(listener);
		this.handler = handler;
	}

	@Override
	public void internalRun() {
		// Returns at once if an open-invites refresh is already flagged running.
		if (!handler.isOpenInvitesRefreshRunning()){
			handler.setOpenInvitesRefreshRunning(true);
		} else {
			return;
		}
		// The finally block clears the running flag on every exit, including the early returns
		// inside the lock.
		try{
			String response = handler.getApiClient().requestOpenInvites();
			Ln.d("fc_mediator", "OpenInvites:\n%s", response);
			if (response == null){
				handler.setOpenInvitesRefreshRunning(false);
				return;
			}
			// Parsing, collecting and firing all happen under groupLock.
			synchronized (handler.getLockSet().groupLock) {
				Document doc;
				try {
					doc = XmlUtils.parseDocument(response);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
	
				Element root = doc.getDocumentElement();
				Element friendlist = XmlUtils.findElementByTagName(root,
						"FriendNotConfirmedList");
				if (friendlist == null) {
					handler.fireEvent(new ErrorEvent(
							"Error while receiving OpenInvites."));
					return;
				}
				
				Collection<NamedEntry> notified = new ArrayList<NamedEntry>();
				// getElementsByTagName searches all descendants, not only direct children.
				// Non-element nodes are skipped, and entries the converter returns as null are
				// dropped. For example, three FriendInfo elements with one unparseable give two
				// entries; the collection may also end up empty.
				final NodeList list = friendlist.getElementsByTagName("FriendInfo");
				for (int n = 0; n < list.getLength(); n++) {
					final Node node = list.item(n);
					if (node.getNodeType() == Element.ELEMENT_NODE) {
						final NamedEntry notify = FriendInfoConverter.parseFriendInfo((Element) node);
						if(notify != null) {
							notified.add(notify);
						}
					}
				}
				
				handler.fireEvent(new OpenInvitesUpdateEvent(notified, SCEventSource.APP));
			}
		} finally {
			handler.setOpenInvitesRefreshRunning(false);
		}
			
	}	

}

/*
 * Refreshes the friends list. A run first claims the friends-refresh flag, then downloads and
 * parses the user list. It publishes the list twice: through the mediator's fireEvent and as a
 * sticky EventBus event. Only one run at a time gets past the claim; any other returns at once.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.FinishNotifyingThread;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.contact2.LogUtils;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.lib.xml.lists.UserList;
import com.belmevia.sdk.pub.c2callclient.events.FriendsEvent;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsThread extends FinishNotifyingThread {
	private final SipMediator handler;
	public FriendsThread(SipMediator handler, ThreadFinishListener listener) {
		super(listener);
		this.handler = handler;
	}
	
	@Override
	protected void internalRun() {
		Ln.d("fc_mediator", "Refresh friends.... is already receiving: %b", handler.isFriendsRefreshRunning());
		// Records whether this run set the flag, so the finally block never clears a flag that
		// another run owns.
		boolean ownsRefresh = false;
		try{
			// Checking and setting the flag inside contactLock makes the claim atomic, so two
			// threads cannot both see it unset.
			synchronized (handler.getLockSet().contactLock) {
				if(!handler.isFriendsRefreshRunning()){
					handler.setFriendsRefreshRunning(true);
					ownsRefresh = true;
				} else {
					return;
				}
			}
			Ln.d("fc_mediator", "Refresh friends....");
			String response = handler.getApiClient().requestFriends();
			LogUtils.logLong("fc_mediator", "Refresh friends:\n" + response);
			if (response == null) {
				return;
			}
			
			Ln.d("fc_tmp", "FriendsThread.internalRun() - starting ORM...");
			UserList userlist = XmlSerializer.fromXml(UserList.class, response);
			Ln.d("fc_tmp", "FriendsThread.internalRun() - starting ORM... - done");
			List<SCFriendData> friends = userlist.getUsers();
			// A response with no users yields an empty list instead of null, so receivers get a
			// list either way.
			if(friends == null) {
				friends = new ArrayList<SCFriendData>();
			}
			Ln.d("fc_tmp", "FriendsThread.internalRun() - fire event...");
			handler.fireEvent(new FriendsEvent(friends));
			
			// A sticky post keeps the latest event on the bus, so subscribers that register later
			// still receive it. It is a separate event object from the one fired above.
			EventBus.getDefault().postSticky(new FriendsEvent(friends));
			Ln.d("fc_tmp", "FriendsThread.internalRun() - fire event... - done");
			
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			// Runs on every exit path, including exceptions; clears the flag only if this run set it.
			if (ownsRefresh) {
				handler.setFriendsRefreshRunning(false);
			}
		}
		
	}
}

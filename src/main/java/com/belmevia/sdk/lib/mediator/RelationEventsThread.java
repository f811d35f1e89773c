/*
 * Fetches relation events and converts the response into a set of user ids, fired as a
 * NewRelationsEvent. The relation-events flag makes a second run return while one is flagged
 * running.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.FinishNotifyingThread;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.converter.EventSetConverter;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.c2callclient.events.NewRelationsEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

import java.util.Set;

public class RelationEventsThread extends FinishNotifyingThread {
	private final SipMediator handler;
	public RelationEventsThread(SipMediator handler, ThreadFinishListener listener) {
		super(listener);
		this.handler = handler;
	}
	
	@Override
	protected void internalRun() {
		// Returns at once if a relation-events refresh is already flagged running.
		if (!handler.isRelationEventsRefreshRunning()){
			handler.setRelationEventsRefreshRunning(true);
		} else {
			return;
		}

		String response = handler.getApiClient().requestRelationEvents();
		Ln.d("fc_mediator", "RelationEvents:\n%s", response);
		if (response == null){
			handler.setRelationEventsRefreshRunning(false);
			return;
		}
		// Conversion and firing run under profileLock, and the finally block clears the flag even
		// if conversion throws. A null set is only logged and is still passed in the event.
		synchronized (handler.getLockSet().profileLock){
			try {
				Set<String> newRelations = EventSetConverter.toUserIdList(response);
				if(newRelations == null){
					Ln.d("fc_mediator", " ---- newRelations is  ");
				}
				handler.fireEvent(new NewRelationsEvent(newRelations, SCEventSource.APP));
			}finally{
				handler.setRelationEventsRefreshRunning(false);
			}			
		}
	}	
}

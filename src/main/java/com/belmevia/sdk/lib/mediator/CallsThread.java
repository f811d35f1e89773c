/*
 * Fetches the call history from the API client on a worker thread. It parses the XML into a
 * C2CallHistory and fires its events as one BoardEvent from the app source.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.FinishNotifyingThread;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.lib.xml.lists.C2CallHistory;
import com.belmevia.sdk.pub.c2callclient.events.BoardEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class CallsThread extends FinishNotifyingThread{
	private final SipMediator handler;
	public CallsThread(SipMediator handler, ThreadFinishListener listener) {
		super (listener);
		this.handler = handler;
	}
	
	@Override
	protected void internalRun() {
		String response = handler.getApiClient().requestCalls();
		if (response != null){
			// Parsing and firing run under the session lock. A null response skips both, and a
			// parse failure is only printed, so no event is fired.
			synchronized (handler.getLockSet().sessionLock){
				Ln.d("fc_mediator", "Calls:\n%s", response);
				try{
					C2CallHistory ch = XmlSerializer.fromXml(C2CallHistory.class, response);
					handler.fireEvent(new BoardEvent(ch.getEvents(), SCEventSource.APP));
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}		
		}
	}	
}

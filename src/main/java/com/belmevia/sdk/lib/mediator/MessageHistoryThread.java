/*
 * Fetches the message history, optionally through the API variant selected by useDeletedApi. It
 * parses the response into a C2CallHistory and fires its events as a BoardEvent. The message-sync
 * flag makes a run return early while another sync is flagged running.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.FinishNotifyingThread;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.contact2.LogUtils;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.lib.xml.lists.C2CallHistory;
import com.belmevia.sdk.pub.c2callclient.events.BoardEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class MessageHistoryThread extends FinishNotifyingThread {
	private final SipMediator handler;
	private final boolean useDeletedApi;
	public MessageHistoryThread(SipMediator handler, ThreadFinishListener listener, boolean useDeletedApi) {
		super(listener);
		this.handler = handler;
		this.useDeletedApi = useDeletedApi;
	}
	
	@Override
	protected void internalRun() {
		Ln.d("fc_mediator", "MessageHistoryThread.internalRun() - useDeletedAPI: %b", useDeletedApi);
		// Returns without fetching if a sync is already flagged running.
		if (!handler.isMessageSyncRunning()){
			handler.setMessageSyncRunning(true);
		} else {
			return;
		}
		String response = handler.getApiClient().requestMessageHistory(useDeletedApi);
		LogUtils.logLong("fc_mediator", "MessageHistory:\n" + response);
		if (response == null){
			handler.setMessageSyncRunning(false);
			return;
		}
		// Parsing and firing run under eventLock. The finally block clears the sync flag even if
		// parsing throws; the null-response path above clears it itself.
		synchronized(handler.getLockSet().eventLock){
			try{
				C2CallHistory ch = XmlSerializer.fromXml(C2CallHistory.class, response);
				handler.fireEvent(new BoardEvent(ch.getEvents(), SCEventSource.APP));
			} catch (Exception e){
				e.printStackTrace();
			} finally{
				handler.setMessageSyncRunning(false);
			}
		}
	}	
}

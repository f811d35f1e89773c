/*
 * Stores board (message) events in the database. A null list clears the stored board table.
 * Otherwise, when secure messaging is off, descriptions of encrypted entries are replaced by a
 * fixed localized text, and the list is written in one batch task. Within that batch, status-5
 * entries are deleted, parts with a multipart index above zero go to the multipart manager, and
 * every other entry stores its media, secure-message data and itself. Observers are notified once
 * the loop ends.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.messages.CounterMap;
import com.belmevia.sdk.pub.c2callclient.events.BoardEvent;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.datamanager.SCMultiPartManager;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class BoardEventListener extends BaseEventListener{


	public BoardEventListener(EventDispatcher owner) {
		super(owner);
	}

	public void handleEvent(SCEvent evt){
		// Events of any other type pass through without effect.
		if(evt.getEventType() == C2CallEventType.BoardEvent){
			final List<SCBoardEventData> events = ((BoardEvent)evt).getEvents();
			if(events == null){
				Ln.d("fc_tmp", "-- -- BoardEventListener.handleEvent(): - event list is null! -> ignore");
				try {
					// A null list is treated as a signal to wipe all stored board events. SQL
					// failures are only printed.
					TableUtils.clearTable(SCBoardEventData.dao().getConnectionSource(), SCBoardEventData.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			else{

				filterEncryptedDescriptions(events);
				
				store(events);
			}
		}
	}
	
	
	
	private void filterEncryptedDescriptions(List<SCBoardEventData> events){

		// Masking happens only when secure messaging is disabled. With it enabled, descriptions
		// are kept as received.
		boolean secure = SCSecurityFacade.instance().isSecureMessagingEnabled(C2CallSdk.context());
		if(!secure){
			final String secret = C2CallSdk.context().getString(R.string.sc_encrypted_message);
			for(SCBoardEventData event : events){
				if(event.getManager().isEncrypted())
					event.setDescription(secret);
			}
		}
	}
	
	/**
	 * Synchronized on the listener, so two lists handed to this instance are never stored at the
	 * same time.
	 */
	private synchronized void store(final List<SCBoardEventData> events){
		Ln.d("fc_tmp", "BoardEventListener.store()...");
		try {

			final ObservableDao dao = SCBoardEventData.dao();
			// The whole loop runs as one ORMLite batch task. An exception from any entry leaves
			// the loop and is caught and printed below.
			dao.callBatchTasks(new Callable<Object>(){
				@Override
				public Object call() throws Exception {
					return storeBoardEvents();
				}
				
				public Void storeBoardEvents() throws Exception {
					int count = 0;
					for(SCBoardEventData event:events){
						
						// status 5 marks a deleted message
						if(event.getStatus() == 5){
							Ln.d("fc_tmp", "BoardEventListener.store()... - message is deleted: %s", event);
							SCBoardEventData.dao().delete(event);
						}
						else{
							final int index = event.getManager().getMultiPartIndex();
							// For example, index 2 stores only the id and description as a part,
							// while index 0 stores the full message with its related records.
							if(index>0){
								Ln.d("tmp", "BoardEventListener.store() - this is a multipart of a message,index: %d, id:%s", index, event.getId());
								SCMultiPartManager.createOrUpdate(event.getId(),event.getDescription(), false);
							}
							else{
								// The media and secure-message records are created or fetched
								// before the entry itself is stored.
								event.getManager().createOrGetMediaData(false);
								event.getManager().createOrGetSecureMessageData(false);
								event.getManager().storeSecureMessage(false);
								event.getManager().storeSelf(false);
							}
							
						}
						count++;
					}
					// Runs once per stored list, after all entries, so the counter map is cleared
					// and observers are notified once rather than inside the loop.
					CounterMap.getInstance().clear();
					dao.notifyObservers();
					Ln.d("fc_tmp", "BoardEventListener.callBatchTasks()... - done");
					return null;
				}

				
			});
			
			Ln.d("fc_tmp", "BoardEventListener.store()... - done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

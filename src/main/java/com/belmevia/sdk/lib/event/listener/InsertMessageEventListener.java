/*
 * Stores messages from InsertMessage events and raises message notifications for them; handleEvent
 * is synchronized, so events are processed one at a time. Messages from the system user are
 * dropped unless sc_include_systemuser is "true", and messages without an id are only notified.
 * Otherwise a message that is already stored and arrives through GCM is ignored, and the rest are
 * saved, with later multi-part chunks going to the multi-part manager, then notified if needed and
 * counted in analytics. isNotificationNecessary decides both the missed flag saved with a message
 * and whether a notification is shown.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.Str;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.InsertMessageEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.datamanager.SCMultiPartManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.notifictaions.NotificationType;
import com.belmevia.sdk.pub.notifictaions.SCMessageNotification;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;
import com.j256.ormlite.dao.Dao;

public class InsertMessageEventListener extends BaseEventListener {

	public InsertMessageEventListener(EventDispatcher dispatcher) {
		super(dispatcher);
	}

	@Override
	public synchronized void handleEvent(SCEvent event) {
		// Every event is logged before the type check.
		Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - src: %s", event.getSource());
		
		if (event.getEventType() != C2CallEventType.InsertMessage)
			return;
		
		try{
			final Dao boardEventData = DatabaseHelper.getObservableDao(C2CallSdk.instance().getContext(), SCBoardEventData.class);
			final InsertMessageEvent insertMessageEvent = (InsertMessageEvent)event;
			final SCBoardEventData boardEvent = insertMessageEvent.getMessage();
			
			if(boardEvent != null){
				Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - userid: %s, osender: %s, message: %s, time: %d", boardEvent.getManager().getFriendId(), boardEvent.getManager().getOriginalSender(), StringExtra2.truncate(boardEvent.getDescription(), 32), boardEvent.getTimestamp());
				
				// Compared with the same fixed system-user id that FriendsEventListener adds;
				// unlike there, the resource check here ignores case.
				boolean blockSystem = "4de69573138f20de09f".equals(boardEvent.getManager().getFriendId());
				boolean systemExists = "true".equalsIgnoreCase(C2CallSdk.context().getString(R.string.sc_include_systemuser)); 
				
				if(blockSystem && systemExists == false){
					Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - system user disabled -> blocked system message");
				}else{
			
					if(StringExtra2.isEmpty(boardEvent.getId())){
						Ln.d("fc_tmp", "InsertMessageEventListener.onEvent() - empty message id -> show only as notification");
						notifyIfNecessary(boardEvent, insertMessageEvent.getOrig(), event.getSource());
					}else{
						final SCBoardEventData exists;
						
						//forced updates of incoming messages skip the duplicate check
						if(insertMessageEvent.getForceUpdate() && boardEvent.getManager().getEventType().isIncoming()){
							exists = null;
						}else{
							exists = (SCBoardEventData) boardEventData.queryForId(boardEvent.getId());
						}
						
						// The duplicate skip applies only to events from GCM; an existing message
						// from any other source goes through storing again.
						if(exists != null && event.getSource() == SCEventSource.GCM){
							Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() -- message already included -> igonre: %s", exists.getId());
							return;
						}
						
						if(StringExtra2.isEmpty(boardEvent.getId()) == false){
							Ln.d("fc_tmp", "InsertMessageEventListener.onEvent() - storing... userid: %s, osender: %s, message: %s, time: %d", boardEvent.getManager().getFriendId(), boardEvent.getManager().getOriginalSender(), StringExtra2.truncate(boardEvent.getDescription(), 32), boardEvent.getTimestamp());
							
							// An index above zero marks a later part of a multi-part message: only
							// its text is merged under the id, and the message row itself is not
							// stored here.
							if(boardEvent.getManager().getMultiPartIndex() > 0){
								SCMultiPartManager.createOrUpdate(boardEvent.getId(), boardEvent.getDescription(), true);
							}else{
								// The missed flag is set before storeSelf so the saved row carries
								// it.
								boardEvent.getManager().createOrGetSecureMessageData(true);
								boardEvent.getManager().storeExtra(false);
								boardEvent.getManager().storeSecureMessage(false);
								boardEvent.setMissed(isNotificationNecessary(boardEvent));
								boardEvent.getManager().storeSelf(true);
							}
							
							Ln.d("fc_tmp", "InsertMessageEventListener.onEvent() - storing... - done. id: %s, message: %s", boardEvent.getId(), StringExtra2.truncate(boardEvent.getDescription(), 32));
						}
						else{
							Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - mid == null -> Do not insert this message into DB: %s", boardEvent.getDescription());
						}
						
						// Notification and analytics run after storing, for multi-part chunks as
						// well.
						notifyIfNecessary(boardEvent, insertMessageEvent.getOrig(), event.getSource());
						trackMessageEvent(boardEvent);
						
					}
				}
			}
		
		}catch(Exception e){
			// Any failure while storing or notifying is printed and swallowed.
			e.printStackTrace();
		}
	}

	private void trackMessageEvent(SCBoardEventData boardEvent) {
		try{
		// An outgoing message to a phone number counts as both SMS out and message out; other
		// event types are not counted.
		switch(boardEvent.getManager().getEventType()){
		
		
		case MessageIn:
			Flurry.onEvent(FlurryEventType.MessageIn);
			break;
		case MessageOut:
			if(StringExtra2.isPhoneNumber(boardEvent.getUserid()))
				Flurry.onEvent(FlurryEventType.SmsOut);

			Flurry.onEvent(FlurryEventType.MessageOut);
			break;
		
		default:
			break;
		}
		}catch(Exception e){ e.printStackTrace(); }
		
	}

	/**
	 * Returns whether a notification was sent. The missed flag is set to true only for messages
	 * with an id, and to false whenever no notification is needed.
	 */
	private boolean notifyIfNecessary(SCBoardEventData boardEvent, String orig, SCEventSource src) {
		boolean notified = false;
		Ln.d("fc_eventlistener","InsertMessageEventListener.notifyIfNecessary() - orig: %s, src: %s", orig, src);
		if(isNotificationNecessary(boardEvent)){
			final boolean missed = true;
			
			final SCMessageNotification noti = C2CallSdk.notificationFactory().createMessageNotification(boardEvent.getManager().getDisplayText(), orig, boardEvent.getUserid(), boardEvent.getLine(), boardEvent.getId(), boardEvent.getManager().getActionType(),src);
			
			C2CallSdk.notifier().onMessageNotification(C2CallSdk.context(), noti);
			if(StringExtra2.isEmpty(boardEvent.getId()) == false)
				boardEvent.setMissed(missed);
			notified = true;
		}else{
			boardEvent.setMissed(false);
		}
		
		
		return notified;
	}

	/**
	 * Checks run in order: no id gives true; outgoing gives false; an id containing "#" gives
	 * false; blocked message notifications give false; anything else gives true. Example: incoming
	 * id abc with notifications allowed gives true, id abc#1 gives false.
	 */
	private boolean isNotificationNecessary(SCBoardEventData e){
		Ln.d("fc_eventlistener", "InsertMessageEventListener.isNotificationnNecassary() - %s", e.getId());
		// messages without id are only shown as notification
		if(Str.isEmpty(e.getId()))
			return true;
		
		if(e.getManager().getEventType() == SCBoardEventType.MessageOut)
			return false;
		
		if(e.getId().contains("#"))
			return false;
		
		if(C2CallSdk.notifier().isBlocked(NotificationType.Message))
			return false;
		
		return true;
	}

	
}

package com.belmevia.sdk.pub.db.datamanager;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2Keystore;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.messages.CounterMap;
import com.belmevia.sdk.lib.runtime.SecureGroupLoader;
import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCNewMessageCache;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCMultiPartData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.storage.Cache;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.security.KeyPair;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Manager class for {@link SCBoardEventData}.
 * */
public class SCBoardEventManager {
	/** Indicates an pending operation or an in-progress state */
	public static final int STATUS_PENDING = -1;
	/** The event is not in any defined state. */
	public static final int STATUS_NONE = 0;
	/** Indicates an error. */
	public static final int STATUS_ERROR = 3;
	/** Indicates and OK state. */
	public static final int STATUS_OK = 2;
	/** Indicates a deleted state. */
	public static final int STATUS_DELETED = 5;
	/** Unknown user (user does not exist) */
	public static final int STATUS_NOT_FOUND = 6;
	/** Payment required */
	public static final int STATUS_PAYMENT_REQUIRED = 5;
	/** Read */
	public static final int STATUS_READ = 4;
	//-----------------------------------------
	private String _richMediaKey = null;
	/**
	 * Holds at most 1000 secure messages keyed by event id. Repeated display calls on this manager
	 * avoid another database lookup or decryption.
	 */
	private Cache<String, SCSecureMessageData> _secureMessageCache = new Cache<String, SCSecureMessageData>(1000);
	//-----------------------------------------
	private final SCBoardEventData _data;
	//=========================================
	/**
	 * Construct a new event manager using the specified event.
	 * @param data -  The {@link SCBoardEventData}.
	 * */
	public SCBoardEventManager(SCBoardEventData data){
		_data = data;
	}
	/**
	 * Persist any medias associated with board-event.  
	 * @param notifyChange - If true, UI listeners for this db-table will receive a change notification
	 * @return - True, on success, False if any error has occurred.  
	 * */
	public synchronized boolean storeMedia(boolean notifyChange){
		Ln.d("fc_tmp", "SCBoardEventManager.storeMedia(%b) - id: %s, media: %s", notifyChange, _data.getId(), _data.getMediaData());
		boolean ret = true;
		try{
			// The attached friend's id is forced to the event's userid. A friend object is created
			// if missing, so the stored friend reference always matches userid. An empty userid
			// leaves the friend untouched.
			if(!StringExtra2.isEmpty(_data.getUserid())){				
				if(_data.getFriend() == null)
					_data.setFriend(new SCFriendData());
				_data.getFriend().setId(_data.getUserid());
			}
			ObservableDao<SCMediaData, String> dao = SCMediaData.dao(); 
			// Notifications are off for this write only when notifyChange is false; they are
			// switched back on after it, so other writers get notifications by default.
			dao.enableNotification(notifyChange);
			
			try{
				dao.createOrUpdate(_data.getMediaData());
			}finally{
				dao.enableNotification(true);
			}
			
		}catch(Exception e){
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Persist any encrypted messages associated with board-event. 
	 * @param notifyChange - If true, UI listeners for this db-table will receive a change notification
	 * @return - True, on success, False if any error has occurred.  
	 * */	
	public synchronized boolean storeSecureMessage(boolean notifyChange){
		
		boolean ret = false;
		if(_data.getSecureMessage() != null){
			try{
				if(!StringExtra2.isEmpty(_data.getUserid())){				
					if(_data.getFriend() == null)
						_data.setFriend(new SCFriendData());
					_data.getFriend().setId(_data.getUserid());
				}

				SCBoardEventData.dao().enableNotification(notifyChange);
                // The event row is written both before and after the secure message. The event row
                // exists when the secure message is stored and is rewritten once it has been
                // stored.
				try{
					SCBoardEventData.dao().createOrUpdate(_data);
					SCSecureMessageData.dao().createOrUpdate(_data.getSecureMessage());
					SCBoardEventData.dao().createOrUpdate(_data);
				}finally{
					SCBoardEventData.dao().enableNotification(true);
				}

				ret = true;
			}catch(Exception e){
				e.printStackTrace();
			}		
		}
		return ret;
	}
	
	/**
	 * Persist any message extra data associated with board-event. 
	 * @param notifyChange - If true, UI listeners for this db-table will receive a change notification
	 * @return - True, on success, False if any error has occurred.  
	 * */	
	public synchronized boolean storeExtra(boolean notifyChange){
		Ln.d("fc_tmp", "SCBoardEventManager.storeExtra(%b) - id: %s, secureMessage: %s", notifyChange, _data.getId(), _data.getSecureMessage());
		boolean ret = true;
		try{
			// The new-message cache sees the event before it is persisted. storeSelf and storeAll
			// do the same; storeMedia, storeSecureMessage and storeAllButFriend do not.
			updateNewMessageCache();
			
			if(!StringExtra2.isEmpty(_data.getUserid())){				
				if(_data.getFriend() == null)
					_data.setFriend(new SCFriendData());
				_data.getFriend().setId(_data.getUserid());
			}

			
			SCBoardEventData.dao().enableNotification(notifyChange);
			
			try{
				SCBoardEventExtraData.dao().createOrUpdate(_data.getExtra());
				SCBoardEventData.dao().createOrUpdate(_data);
				
				Ln.d("fc_tmp", "SCBoardEventManager.storeExtra() - id: %s, userid: %s, content: %s", _data.getId(), _data.getUserid(), _data.getDescription());
			}finally{
				SCBoardEventData.dao().enableNotification(true);
			}
			
		}catch(Exception e){
			ret = false;
			e.printStackTrace();
		}
		return ret;		
	}

	/**
	 * Get the index of the multipart message.
	 * @return -Index, starting with 0 or 1 (if multipart). 
	 * */
	public int getMultiPartIndex(){
		return getMultiPartIndex(_data.getId());
	}
	/**
	 * Get the parent-message id.
	 * @return -Parent id part of the multipart message. If this is not a multipart message, the id will be returned.  
	 * */
	public String getMultiPartParentId(){
		return getMultiPartParentId(_data.getId());
		
	}
	/**
	 * Get the index of the multipart message.
	 * @param id -The id of the message to test. The Id should contain the '#' char to identify a multipart message.   
	 * @return -Index, starting with 0 or 1 (if multipart). 
	 * */
	public static int getMultiPartIndex(String id){
		// Example: "m1#3" gives 3, while "m1", "m1#x" and "m1#" give 0. Only the text after the
		// first '#' is read. A null id throws.
		int ret = 0;
		String[] parts = id.split("#");
		if(parts.length >= 2 && StringExtra2.isDigits(parts[1]))
			ret = Integer.parseInt(parts[1]);
		return ret;
	}
	/**
	 * Get the parent-message id.
	 * @param id -The id of the message to test.  
	 * @return -Parent id part of the multipart message. If this is not a multipart message, the id will be returned.  
	 * */	
	public static String getMultiPartParentId(String id){
		// Example: "m1#3" gives "m1". Split returns no parts only for an id made of '#' chars
		// alone, which is then returned unchanged.
		String[] parts = id.split("#");
		return parts.length == 0 ? id : parts[0];
	}	
	/**
	 * Refresh the foreign collection of this board-event. 
	 * */
	public void refreshMultipart(){
		refreshForeignCollection(_data.getMultiPart());
	}
	/**
	 * Add or update a multipart message to this parent event-board.
	 * @param index - The sequencer index. If this index does exist, the message will be updated.
	 * @param description - The description of the sub-element.
	 * @return - The SCMultiPart object or null if any error has occurred. 
	 * */
	public SCMultiPartData setMultiPart(int index, String description){
		Ln.d("fc_tmp", "SCBoardEventManager.setMultiPart() - index: %d, text: %s", index, description);
		SCMultiPartData ret = null;
		// Indexes start at 1; zero and negative values are rejected with null.
		if(index <= 0){
			Ln.e("fc_tmp", "* * * Error: SCBoardEventManager.setMultiPart() - invalid argument, index: %d", index);
			return ret;
		}
		try{
			ret = getMultiPart(index);
			Ln.d("fc_tmp", "SCBoardEventManager.setMultiPart() - existing multipart: %s", ret);
			if(ret != null){
				// An existing part gets the new description and is written back.
				ret.setText(description);
				SCMultiPartData.dao().update(ret);				
				
			}else{
				ret = new SCMultiPartData(index, description);
				ret.setParent(_data);
				// When the collection is an ORMLite ForeignCollection, add() also writes the new
				// row.
				_data.getMultiPart().add(ret);
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * Get a multipart message associated with this board-event. 
	 * @param index - The sequencer index of the sub-message.
	 * @return - The SCMultiPart object or null if none matches. 
	 * */
	public SCMultiPartData getMultiPart(int index){
		Ln.d("tmp", "SCBoardEventManager.getMultiPart() - index: %d", index);
		SCMultiPartData ret = null;
		
		Iterator<SCMultiPartData> it = _data.getMultiPart().iterator();
		while(it.hasNext()){
			SCMultiPartData cur = it.next();
			Ln.d("tmp", "SCBoardEventManager.getMultiPart() - cur: %s", cur);
			if(cur.getIndex() == index){			
				Ln.d("tmp", "SCBoardEventManager.getMultiPart() - match, cur: %s", cur);
				ret = cur;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Remove the multipart message associated with this parent-board event. 
	 * @param index - The sequencer index of the sub-message.
	 * @return - True on success, False, if any error has occurred. 
	 * */
	public boolean removeMultiPart(int index){
		SCMultiPartData remove = null;
		
		Iterator<SCMultiPartData> it = _data.getMultiPart().iterator();
		while(it.hasNext()){
			SCMultiPartData cur = it.next();
			if(cur.getIndex() == index){				
				remove = cur;
				break;
			}
		}		
		return _data.getMultiPart().remove(remove);
	}

	/*=========================================
	 * PRIVATES
	 *=========================================*/
	private void refreshForeignCollection(Collection<?> collection){
		Ln.d("fc_tmp", "SCBoardEventManager.refreshForeignCollection()... - %s", collection);
		try{	
			if(collection != null){
				// Only ORMLite foreign collections can be reloaded; other collections are left as
				// they are and errors are only printed.
				if(collection instanceof ForeignCollection)
					((ForeignCollection<?>)collection).refreshCollection();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Update a specified column with the specified value
	 * @param field - The field (column) to update
	 * @param o - The new value of the coln 
	 * */
	public synchronized boolean updateColumn(String field, Object o){
	
		boolean ret = true;
		try{
			UpdateBuilder<SCBoardEventData, String> ub = SCBoardEventData.dao().updateBuilder();
			// Restricts the update to this event's row; field must be a column name.
			ub.where().eq("_id", _data.getId());
			ub.updateColumnValue(field, o);
			ub.update();
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}	
		
		return ret;
	}
	/** 
	 * Save the whole database entry which provided to the constructor of this 
	 * manager.
	 * @param notifyChange - If true, UI listeners for this db-table will receive a change notification
	 * @return - True on success, False, if any error has occurred 
	 * */
	public synchronized boolean storeSelf(boolean notifyChange){
		Ln.d("fc_tmp", "SCBoardEventManager.storeSelf() - notifyChange: %b, id: %s, secMessage: %s", notifyChange, 
				_data.getId(), _data.getSecureMessage());
		
		boolean ret = true;
		try{			
			updateNewMessageCache();
			if(!StringExtra2.isEmpty(_data.getUserid())){				
				if(_data.getFriend() == null)
					_data.setFriend(new SCFriendData());
				_data.getFriend().setId(_data.getUserid());
			}
			
			SCBoardEventData.dao().enableNotification(notifyChange);
			try{
				SCBoardEventData.dao().createOrUpdate(_data);
			}finally{
				SCBoardEventData.dao().enableNotification(true);
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
		
	}
	/**
	 * Update the status column of the database entry which is provided to the constructor of this
	 * manager.
	 * @param status - The new status
	 * @param notifyChange - If true, UI listeners for this db-table will receive a change notification 
	 * @return - True on success, False, if any error has occurred 
	 * */
	public synchronized boolean updateStatus(int status, boolean notifyChange){
		boolean ret = true;
		try{			
			SCBoardEventData.dao().enableNotification(notifyChange);			
			
			try{
				UpdateBuilder<SCBoardEventData, String> ub = SCBoardEventData.dao().updateBuilder();
				ub.where().eq("_id", _data.getId());
				ub.updateColumnValue("status", status);
				ub.update();
			}finally{
				SCBoardEventData.dao().enableNotification(true);
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = false;
		}
		return ret;
		
	}
	/** 
	 * Persist all data (attached extra, media, friend records as well). 
	 * @param notifyChange - If true, UI listeners for this db-table will receive a change notification
	 * @return - True, on success, false if any error has occurred
	 * */
	public synchronized boolean storeAll(boolean notifyChange){
		boolean ret = true;
		Ln.d("fc_tmp", "SCBoardEventManager.storeAll() - id: %s, secureMessage: %s", _data.getId(), _data.getSecureMessage());
		try{
			
			updateNewMessageCache();
			
			if(!StringExtra2.isEmpty(_data.getUserid())){				
				if(_data.getFriend() == null)
					_data.setFriend(new SCFriendData());
				_data.getFriend().setId(_data.getUserid());
			}

			// Only the board-event table honours notifyChange; friend and media writes stay
			// silent. All three DAOs are switched back to notifying afterwards.
			SCBoardEventData.dao().enableNotification(notifyChange);
			SCFriendData.dao().enableNotification(false);
			SCMediaData.dao().enableNotification(false);
			
			// The attached records are written before the event row, so they exist when the event
			// is stored with its references to them.
			try{
				SCFriendData.dao().createOrUpdate(_data.getFriend());
				SCBoardEventExtraData.dao().createOrUpdate(_data.getExtra());
				SCMediaData.dao().createOrUpdate(_data.getMediaData());
				SCSecureMessageData.dao().createOrUpdate(_data.getSecureMessage());
				
				SCBoardEventData.dao().createOrUpdate(_data);
			}finally{
				SCBoardEventData.dao().enableNotification(true);
				SCFriendData.dao().enableNotification(true);
				SCMediaData.dao().enableNotification(true);
			}
				
			
		}catch(Exception e){
			ret = false;
			e.printStackTrace();
		}
		return ret;		
	}
	/**
	 * Save all data except the friend record. If the message is encrypted, a new 
	 * secure message entry is attached to the event before saving.
	 * @param notifyChange - If true, UI listeners for this db-table will receive a change notification
	 * */
	public synchronized boolean storeAllButFriend(boolean notifyChange){
		boolean ret = true;
		Ln.d("fc_tmp", "SCBoardEventManager.storeAllButFriend() - id: %s, secureMessage: %s", _data.getId(), _data.getSecureMessage());
		try{
			if(!StringExtra2.isEmpty(_data.getUserid())){				
				if(_data.getFriend() == null)
					_data.setFriend(new SCFriendData());
				_data.getFriend().setId(_data.getUserid());
			}
			
			// Any existing secure message is replaced by a fresh one carrying only the id. It is
			// attached to the event object only; this method never writes the secure message
			// table.
			if(isEncrypted()){
				_data.setSecureMessage(new SCSecureMessageData(_data.getId()));
			}
			
			SCBoardEventData.dao().enableNotification(notifyChange);
			
			// Media data must be set here. A null media throws and the method returns false after
			// nothing is written.
			try{
				Ln.d("fc_tmp", "BoardEventManager.storeAllButFriend() - media: %s", _data.getMediaData().getId());
				SCBoardEventExtraData.dao().createOrUpdate(_data.getExtra());
				SCMediaData.dao().createOrUpdate(_data.getMediaData());
				SCBoardEventData.dao().createOrUpdate(_data);
			}finally{
				SCBoardEventData.dao().enableNotification(true);
			}
			
		}catch(Exception e){
			ret = false;
			e.printStackTrace();
		}
		return ret;				
	}
	private synchronized void updateNewMessageCache(){
		SCNewMessageCache.instance().onHandleMessage(_data);
	}
	/**
	 * Convert a {@link SCPushMessage} to a {@link SCBoardEventData} object
	 * @param msg - The push message to convert 
	 * @return - The {@link SCBoardEventData} object
	 * */
	public static SCBoardEventData fromPushMessage(SCPushMessage msg){
		SCBoardEventData ret = new SCBoardEventData(msg.getMid());
		ret.setUserid(msg.getUid());
		// The action type lives in the extra data, which setActionType creates when missing.
		ret.getManager().setActionType(msg.getActionType());
		// The event is stamped with the time of receipt, not a time taken from the push message.
		ret.setTimestamp(System.currentTimeMillis());
		ret.setDescription(msg.getMessage());
		ret.setType(SCBoardEventType.MessageIn.value());
		return ret;		
	}
	/**
	 * Get the friend id from the board-event. 
	 * @return - The friend's id or, if no friend is attached, the userid of the event.
	 * */
	public String getFriendId(){
		String ret = "";
		SCFriendData fd = _data.getFriend();
		if(fd != null){
			ret = fd.getId();
		}else{
			ret = _data.getUserid();
		}
		return ret;
	}
	/**
	 * Get the *original sender* of the message. Note, that the originl sender can only be set for incoming messages (messages 
	 * with event type {@link SCBoardEventType#CallIn} or {@link SCBoardEventType#MessageIn}).
	 * Therefore, for outgoing messages the original sender is always the current profile. 
	 * @return - The user-id of the sender.
	 * */
	public String getOriginalSender(){
		String ret = null;
		if(getEventType().isIncoming()){
			if(!StringExtra2.isEmpty(_data.getOriginalSender())){
				ret = _data.getOriginalSender();
			}else{
				ret = getFriendId();
			}
		}else{
			ret = SCProfileHandler.instance().getProfileUserId();
		}
		return ret;
	}
	/**
	 * Get the media data associated with this board-event.
	 * @return - The SCMediaData object.
	 * */
	public SCMediaData getMediaData(){
		return getMediaData(false);
	}
	
	public int getStatus(){
		// A count held in CounterMap for this event id overrides the stored status column.
		Integer value = CounterMap.getInstance().getCount(_data.getId());
		return value != null ? value : _data.getStatus();
	}
	
	/**
	 * Get the media data associated with this board-event.
	 * @param refresh - If true, the SCMediaData will be refreshed according to the current state of the database. The attached SCMediaData object 
	 * will contain the current values.
	 * @return - The SCMediaData object.
	 * */
	public SCMediaData getMediaData(boolean refresh){
		if(_data != null && _data.getMediaData() != null){
			return refresh ? refreshMedia() : _data.getMediaData();
		}else{
			return null;
		}
	}

	private SCMediaData refreshMedia(){
		SCMediaData ret = null;
		SCMediaData sm = _data.getMediaData();
		if(sm != null){
			Context ctx = C2CallSdk.instance().getContext();
			try{
				DatabaseHelper.getObservableDao(ctx, SCMediaData.class).refresh(sm);
				ret = sm;					
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private SCSecureMessageData refreshSecureMessageData(){
		SCSecureMessageData ret = null;
		SCSecureMessageData sm = _data.getSecureMessage();
		if(sm != null){
			try{
                SCSecureMessageData.dao().refresh(sm);
				ret = sm;					
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Get the message extra data.
	 * @return - The SCBoardEventExtraData object or null
	 * */
	public SCBoardEventExtraData getExtra(){
		return getExtra(false);
	}
	
	/**
	 * Get the message extra data.
	 * @param refresh - If true, the SCBoardEventExtraData will be refreshed according to the current state of the database. The attached SCBoardEventExtraData object 
	 * will contain the current values.
	 * @return - The SCBoardEventExtraData object or null
	 * */
	public SCBoardEventExtraData getExtra(boolean refresh){
		SCBoardEventExtraData ret = null;
		if(_data != null && _data.getExtra() != null){
			
			if(!refresh){
				ret = _data.getExtra();
			}else{
				Context ctx = C2CallSdk.instance().getContext();
				try{
					DatabaseHelper.getObservableDao(ctx, SCBoardEventExtraData.class).refresh(_data.getExtra());
					ret = _data.getExtra();	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Get the rich message content type.
	 * @return - The type or null if this message is a normal text based event. 
	 * */
	public SCRichMessageType getRichMessageType(){
		SCRichMessageType ret = null;
		String txt = getDisplayText();
		if(txt != null){
			if(txt.contains(SCRichMessageType.VCard.getPrefix()))
				ret = SCRichMessageType.VCard;
			else{		
				StringPair msg = getMediaTypeAndKey();
				if(msg.first() != null)
					ret = SCRichMessageType.create(msg.first() + "://");			
			}		
		}
		return ret;
	}
	
	public SCMessageActionType getActionType(){
		return _data.getExtra() == null ? SCMessageActionType.None : SCMessageActionType.create(_data.getExtra().getActionType());
	}
	public void setActionType(SCMessageActionType action){
		if(_data.getExtra() == null)
			_data.setExtra(new SCBoardEventExtraData());
		_data.getExtra().setActionType(action.value());		
	}
	
	/**
	 * Get the media id, which is the id of this board-event.
	 * @return - The media id.
	 * */
	public String getMediaId(){
		return _data.getId();
	}
	/**
	 * Get the media data of the rich message content
	 * @return - {@link StringPair},a tupple of ("$rich_msg_type", "$rich_msg_key") which represents the raw internal media message like 'video://key'
	 * The fist value (first) is the type without the the '://' header ('video' in the example above) and 
	 * The second value (second) is the actual key to find the real media data resource.
	 *  
	 * */	
	public StringPair getMediaTypeAndKey(){
		StringPair ret = null;
		String txt = getDisplayText();
		if(txt == null){
			ret = new StringPair(null, null);
		}else{
			String[] parts = txt.split("://", 2);
			if(parts.length != 2){
				ret = new StringPair(null, null);
			}else{
				//Handle media messages with description
				int n = parts[0].lastIndexOf(":");
				if(n >= 0 && n < parts[0].length() - 2){
					parts[0] = parts[0].substring(n + 1).trim();
				}				
				ret = new StringPair(parts[0], parts[1]);
			}
		}
		return ret;
	}
	/**
	 * Get the text part of the message (no prefixes/userids).
	 * @return - The text or null
	 * */
	public String getMessageText(){
		String ret = null;
		String txt = _data.getDescription();
		if(txt != null){
			// The group separator takes precedence over the "userid:" prefix, and only the first
			// occurrence counts. Example: "u1:\r\nhi " gives "hi". Text with neither prefix is
			// returned untrimmed.
			String uprefix = _data.getUserid() + ":";			
			String gprefix = ":\r\n";
			int ig = txt.indexOf(gprefix); 
			int iu = txt.indexOf(uprefix);
			int i = 0;
			String prefix = "";
			if(ig >= 0){
				prefix = gprefix;
				i = ig;
			}
			else if(iu >= 0){
				prefix = uprefix;
				i = iu;
			}
			else	
				return txt;
			
			ret = txt.substring(i + prefix.length()).trim();
			Ln.d("fc_tmp", "SCBoardEventManager.getMessageText() - groupPrefix: %d, uidPrefix: %d; %s -> %s", ig, iu, txt, ret);
		}
		return ret;
	}

	/**
	 * Get the raw message text. No userids/prefixes stripped from the text
	 * @return - The text or null
	 * */
	public String getRawMessageText(){
		return getMessageText(_data.getDescription());
	}
	
	/**
	 * Drops everything up to and including the first ":\r\n" without trimming. A "userid:" prefix
	 * is left in place.
	 */
	private static String getMessageText(String txt){
		String ret = null;
		if(txt == null){
			ret = null;
		}else{
			String prefix = ":\r\n";
			int i = txt.indexOf(prefix);
			if(i >= 0)
				ret = txt.substring(i + prefix.length());
			else
				ret = txt;
		}
		return ret;
	}
	
	
	/**
	 * Check if this board event was caused by an anonymous call.
	 * @return - True, if this was an anonymous call, False otherwise
	 * */
	public boolean isAnonymousCaller(){
		boolean ret = false;
		String[] anonymous = C2CallSdk.context().getResources().getStringArray(R.array.sc_anonymous_callerids);
		if(anonymous != null){
			String userid = _data.getUserid();
			if(!StringExtra2.isEmpty(userid)){
				// Both sides are lowercased, so the match ignores case. An empty userid is never
				// anonymous.
				userid = userid.toLowerCase();
				for(String cur : anonymous){
					if(userid.equals(cur.toLowerCase())){
						ret = true;
						break;
					}
				}
			}
		}
		return ret;		
	}
	
	/**
	 * Get the author (displayname) of an incoming message.
	 * @return - The displayname
	 * */
	public String getMessageAuthor(){
		String ret = null;
		String msg = _data.getDescription();
		if(StringExtra2.isEmpty(msg)){
			if(_data.getFriend() != null){
				ret = _data.getFriend().getManager().getDisplayName();
			}
		}else{
			String prefix = ":\r\n";
			int i = msg.indexOf(prefix);
			if(i < 0){
				if(_data.getFriend() != null){
					ret = _data.getFriend().getManager().getDisplayName();
				}
				
			}else{
				// The author is the text before the first ":\r\n". Otherwise it is the friend's
				// display name, or null when no friend is attached.
				ret = msg.substring(0, i);
			}
		}
		return ret;			
	}
	public String getRichMediaKey(){
		String ret = null;
		
		// The key is computed once per manager. Later changes to the description are not seen,
		// while a null display text is not cached and is recomputed.
		if(_richMediaKey != null){
			ret = _richMediaKey;
		}else{
			ret = getDisplayText();
			if(ret == null){
				ret = null;
			}else{
				String prefix = ":\r\n";
				int i = ret.indexOf(prefix);
				if(i < 0)
					_richMediaKey = ret;
				else{
					_richMediaKey = ret.substring(i + prefix.length());
					ret = _richMediaKey;
				}
			}			
		}
		
		return ret;
	}
	/**
	 * Get the event type
	 * @return - The type
	 * */
	public SCBoardEventType getEventType(){
		return SCBoardEventType.create(_data.getType());
	}
	public boolean isRichMediaMessage(){
		return getRichMessageType() != null;
	}
	
	public SCBoardListItemType getBoardListItemType() {
		SCBoardListItemType ret = null;
		SCRichMessageType richMessageType = getRichMessageType();
		if(richMessageType !=null){
			switch(richMessageType){
			case Image: 			ret = SCBoardListItemType.Image; break;
			case Audio: 			ret = SCBoardListItemType.Audio; break;	
			case Video: 			ret = SCBoardListItemType.Video; break;
			case Location:			ret = SCBoardListItemType.Location; break;
			case Friend:			ret = SCBoardListItemType.Friend; break;
			case File:				ret = SCBoardListItemType.File; break;
			case VCard:				ret = SCBoardListItemType.Friend; break;
				// Unlisted rich types are shown as files.
				default: 			ret = SCBoardListItemType.File;
			}
		}else{
			SCBoardEventType type = getEventType();
			// Calls in either direction map to Call; every other non-rich event is Text.
			switch(type){
			case CallIn:
			case CallOut: ret = SCBoardListItemType.Call; break;
			default: ret = SCBoardListItemType.Text;
			}
		}
		return ret;
	}
	/**
	 * Get the amazon web service bucket
	 * @return - {@link AwsBucket} to use for up/downloading of any media
	 * */
	public AwsBucket getAwsBucket(){
		AwsBucket ret = null;
		StringPair mt = getMediaTypeAndKey();
		if(mt != null){
			ret = AwsBucket.create(mt.first());
		}
		return ret;
	}
	/**
	 * Create a new 'Master' message for this sub-message (multipart messages). A message with the given type and userid. 
	 * The id will be parsed and everthing up to the '#' will be the picked as the new id.
	 * @param msg - The message which has a description
	 * @param description - The description of the 'Master' message
	 * @return - The new board-event instance
	 * */
	public static SCBoardEventData createMasterMessage(SCBoardEventData msg, String description){
		SCBoardEventData ret = null;
		if(msg != null){
			// Only ids with exactly one '#' produce a master; any other id yields null.
			String[] parts = msg.getId().split("#");
			if(parts.length == 2){
				ret = new SCBoardEventData();
				ret.setId(parts[0]);
				ret.setType(msg.getType());
				ret.setUserid(msg.getUserid());
				ret.setExtra(msg.getExtra());
				// The master is stamped one unit after the sub-message.
				ret.setTimestamp(msg.getTimestamp() + 1);
				ret.setDescription(description);
			}
		}
		return ret;
	}
	/**
	 * Get the id of the 'master'-message. 
	 * @return - The original id of this message or the id of this message if this is the master itself
	 * */
	public String getMasterId(){
		return _data == null ? null : getMasterId(_data.getId());
	}
	/**
	 * Get the id of the 'master'-message. 
	 * @param id - The id of the parent/child message 
	 * @return - The original id of this message or the id of this message if this is the master itself
	 * */
	public static String getMasterId(String id){
		// Example: "m1#2#5" gives "m1". Null or empty ids are returned as given.
		String ret = id;
		if(!StringExtra2.isEmpty(ret)){
			int n = ret.indexOf('#');
			if(n >= 0)
				ret = ret.substring(0, n);
		}
		return ret;
	}
	/**
	 * Create (do not save) or get the media data associated with this message. 
	 * @return - The media data entry or null if this is no valid rich-media message (including video, audio, image). A valid rich media message 
	 * contains the following syntax in the message: "$media_type://$media_data_id".
	 * */
	public SCMediaData createOrGetMediaData(){
		return createOrGetMediaData(false);
	}
	/**
	 * Create (do not save) or get the media data associated with this message. 
	 * @param refresh - If true, the data will be read/refreshed from the persistent database. Read the field values from _data object instead
	 * @return - The media data entry or null if this is no valid rich-media message (including video, audio, image). A valid rich media message 
	 * contains the following syntax in the message: "$media_type://$media_data_id".
	 * */
	public SCMediaData createOrGetMediaData(boolean refresh){
		SCMediaData ret = null;
		SCRichMessageType type = getRichMessageType();
		
		if(type != null){
			// The media type is set on the event whenever a rich type is found, even if no media
			// key is available.
			_data.setMediaType(type.intValue());
			ret = _data.getMediaData();
			if(ret == null){
				String mediaKey = getRichMediaKey();
				if(mediaKey != null){
					// Recovery for saving existing MediaData
					try{
						// The media row shares the event's id, so a row stored earlier but not
						// attached to this object is picked up. A new media object is only
						// attached, not saved.
						SCMediaData smd = SCMediaData.dao().queryForId(_data.getId()); 
						if(smd != null){
							ret = smd;
							Ln.d("fc_tmp", "SCBoardEventManager.createOrGetMediaData() - recovered existing MediaData for id: %s", _data.getId());
						}
					}catch(SQLException e){
						e.printStackTrace();
					}					
					if(ret == null){
						ret = new SCMediaData(_data.getId());
					}
					_data.setMediaData(ret);					
				}
			}else if(refresh){
				ret = refreshMedia();
			}
		}
		return ret;
	}
	/**
	 * Creates or get a secure message entry for this board-event. 
	 * @return - Returns the secure message associates with this message. If this message is not encrypted, null is returned, otherwise a secure message data entry is returned.
	 * Note, that if the secure message is not set, yet, the secure message will be sync with the data from the database. 
	 * */
	public SCSecureMessageData createOrGetSecureMessageData(){
		return createOrGetSecureMessageData(false);
	}
	/**
	 * Creates or get a secure message entry for this board-event.
	 * @param refresh - If true, the data will be read/refreshed from the persistent database. Read the field values from _data object instead 
	 * @return - Returns the secure message associates with this message. If this message is not encrypted, null is returned, otherwise a secure message data entry is returned.
	 * Note, that if the secure message is not set, yet, the secure message will be sync with the data from the database. 
	 * */
	public SCSecureMessageData createOrGetSecureMessageData(boolean refresh){ 
		SCSecureMessageData ret = null;

		if(!isEncrypted())
			return null;

		// Lookup order is this manager's cache, then the attached object, then the database row
		// with the event's id, and only then live decryption. A decrypted result is attached and
		// cached but not written to the database here.
		ret = _secureMessageCache.get(_data.getId());
		
		if(ret == null){
			ret = _data.getSecureMessage();
		}
		
		if(ret == null){
			try{
				ret = SCSecureMessageData.dao().queryForId(_data.getId());				
			}catch(SQLException e){
				e.printStackTrace();
			}
			if(ret == null){
				// Outgoing events are never decrypted here; without a stored secure message row
				// they yield null.
				if(!getEventType().isIncoming()){
					return null;
				}				
				String msg = decryptMessage();
				if(!StringExtra2.isEmpty(msg)){
					ret = new SCSecureMessageData(_data.getId(), msg);
				}
			}
			if(ret != null)
				_data.setSecureMessage(ret);
				
		}else if(refresh){
			ret = refreshSecureMessageData();
		}
		if(ret != null){
			_secureMessageCache.put(_data.getId(), ret);
		}
		return ret;
	}
	/**
	 * Get the same text available for direct reading from 'getDisplayText'
	 * @return - returns the same text available for direct reading from 'getDisplayText' 
	 * @see #getDisplayText
	 * */
	public String decryptMessage(){
		Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage()");
		String ret = null;
		
		if(!isEncrypted()){
			Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - message %s is not encrypted.", _data.getId()); 
			return _data.getDescription();
		}
		
		
		String msg = _data.getDescription();
		// A description containing ":\r\n" is treated as a group message, "sender:\r\nciphertext".
		// Only the text after the first separator is decrypted, using the key stored under the
		// event's userid.
		String[] parts =  msg.split(":\r\n");
		Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - parts: %s", Arrays.toString(parts));
		
		
		String uidprefix = "";
		String prefix = "";
		boolean isGroupMessage = false;
		if(parts.length > 1){
			uidprefix = parts[0].toString() + ":\r\n";
			msg = parts[1];
			prefix = uidprefix;
			isGroupMessage = true;
		}		
		if(isGroupMessage){
			String group = _data.getUserid();
			String id = _data.getId();
			Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - group: %s, evtId: %s", group, id);
			KeyPair kp = C2Keystore.instance()
					.loadUserKey(C2CallSdk.context(), group);
			
			if (kp != null) {
				try {
					ret = SCSecurityFacade.instance().decrypt(
							C2CallSdk.context(), 
							kp.getPrivate(),
							msg);
				} catch (Exception e) {
					// A failed group decryption, like a missing group key, starts a group sync and
					// returns null rather than the description. Nothing is cached, so a later call
					// tries again.
					e.printStackTrace();
					//Try sync with server
					Ln.d("fc_tmp", "Message.decrypt() - using group key... - failed -> update group");
					SecureGroupLoader.getInstance().updateGroupForMessage(group, id);
					return null;
				}
			} else {
				Ln.d("fc_tmp", "Message.decrypt() - no key found for group: %s", group);
				SecureGroupLoader.getInstance().updateGroupForMessage(group, id);
				return null;
			}
			
		}else{
			Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - normal message (no group)");
			ret = SCSecurityFacade.instance().tryDecrypt(
					C2CallSdk.context(), 
					msg,
					null);
		}	

		Ln.d("fc_tmp", "SCBoardEventManager.decryptMessage() - prefix: %s", prefix);
		
		// On success the sender prefix is put back in front of the plain text. An empty result
		// falls back to the raw description, which is still the encrypted text. getDisplayText
		// catches that case with UserSecurityManager.isEncrypted.
		if(!StringExtra2.isEmpty(ret)){	
			ret = prefix + ret;
		}else{
			ret = _data.getDescription();
		}		
		
		return ret;
	}
	/** 
	 * Check if the message is encrypted.
	 * @return True, if the message is encrypted, False, otherwise
	 * */
	public boolean isEncrypted(){
		String msg = _data.getDescription();		
		// Encrypted means the description starts with "c2sec:" or has a sender prefix directly
		// followed by "c2sec".
		return ( !StringExtra2.isEmpty(msg) && (msg.startsWith("c2sec:")  || msg.contains(":\r\nc2sec")) );
	}
	/**
	 * Substitute the the uid in the message with the real displayname (if any)
	 * @param text - The text to add the senders name as a prefix
	 * @return - The text with the senders name as a prefix
	 * */
	private static String substituteSenderId(String text){
		//Replace the sender uid prefix in message with the displayname of the sender 
		if(!StringExtra2.isEmpty(text)){
			int i = text.indexOf(":\r\n");
			// i > 0 skips text that starts with the separator. An unresolved userid stays in the
			// prefix unchanged.
			if(i > 0){
				String uid = text.substring(0, i);
				String dn = C2CallSdk.contactResolver().getDisplayNameByUserid(uid, false);					
				if(!StringExtra2.isEmpty(dn)){
					String prefix = dn + ":\r\n";
					text = prefix + text.substring(i + ":\r\n".length()); 
				}
			}
		}
		return text;		
	}
	/** 
	 * Get the text to use for any display purpose. If this is a message from a user with encryption enabled, the message will be decryted 
	 * and the the encrypted-text field of the secure message data entry will be returned, otherwise _data.getDescription() will be returned.
	 * In case of any decryption issues the method will return the sc_encrypted_message string resource.
	 * */
	public String getDisplayText(){
		String ret = null;
		
		if(!isEncrypted()){
			ret = _data.getDescription();
			
		}else{
			// Each call asks for a refresh, so a cached secure message is reloaded from the
			// database every time the text is shown.
			SCSecureMessageData smd = createOrGetSecureMessageData(true);
			if(smd == null){
				Ln.w("fc_tmp", "* * * Warning: SCBoardEventManager.getDisplayText() - no SCSecureMessageData entry found in database for: %s", _data.getId());
				ret = C2CallSdk.context().getString(R.string.sc_encrypted_message);				
			}else if(UserSecurityManager.isEncrypted(smd.getText())){
				Ln.w("fc_tmp", "* * * Warning: SCBoardEventManager.getDisplayText() - decryption failed for message: %s", _data.getId());
				ret = C2CallSdk.context().getString(R.string.sc_encrypted_message);
			}else{
				Ln.d("", "SCBoardEventManager.getDisplayText() - message %s is encrpyted -> return decrypted text", _data.getId());
				ret = substituteSenderId(smd.getText()); 
			}
		} 		
		return ret;
	}
	/**
	 * Get the last board event.
	 * @return - Returns the last board-event, according to its timestamp value.
	 * */
	public static SCBoardEventData getLastEvent(){
		SCBoardEventData ret = null;
		try{
			// Newest event by "timevalue", descending. Null for an empty table or on error.
			ret = SCBoardEventData.dao().queryBuilder()
					.orderBy("timevalue", false).limit(1L).queryForFirst();	
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Get the media URI. 
	 * @return - The (relative) media URI to the file location on the server or null.
	 * */
	public String getMediaUri() {
		return _data.getMediaData() != null ? _data.getMediaData().getLocation() : null;
	}
	/**
	 * Get then media thumb URI to the location of the thumb image. 
	 * @return - The (relative) media URI to the thumb location on the server or null.
	 * */
	public String getMediaThumbUri() {
		return _data.getMediaData() != null ? _data.getMediaData().getThumbLocation() : null;
	}
	/**
	 * Get the meta-informations associated with this media.
	 * @return - The readable content information for this type of media. Usually a JSON string
	 * */
	public String getMediaText() {
		return _data.getMediaData() != null ? _data.getMediaData().getMediaText() : null;
	}
	
	public void retrySendMessage(boolean encrypt){
		try{
			Ln.d("fc_tmp", "SCBoardEventManager.retrySendMessage() - encrpyt: %b, friend: %s", encrypt, _data.getFriend());			
			
			SCRichMessageType type = getRichMessageType();
			String userid = _data.getUserid(); 
			// The friend's public key is only used when encrypt is set and a friend is attached;
			// otherwise the message goes out in plain form.
			String pk = encrypt && _data.getFriend() != null ? _data.getFriend().getPublicKey() : null;   
			
			Ln.d("fc_tmp", "SCBoardEventManager.retrySendMessage() - found public key: %b", pk != null);
			
			
			if(type == null){
				// For encrypted events this is the decrypted text, which is encrypted again when a
				// key was found.
				String msg = getDisplayText();				
				Ln.d("fc_test", "id: %s, message: %s", userid, msg);
				
				if(pk != null)
					SCCoreFacade.instance().sendEncrpytedMessage(C2CallSdk.context(), userid, null, msg, pk);
				else
					SCCoreFacade.instance().sendMessage(userid, "", msg);				
			}else{	
				SCBaseRichMessageSendObject obj = null;
				switch(type){
				// Location and friend messages are resent as plain text even when a public key is
				// available.
				case Location:
				case Friend: {
					String msg = getDisplayText();				
					Ln.d("fc_test", "id: %s, message: %s", userid, msg);								
					SCCoreFacade.instance().sendMessage(userid, "", msg);						
					break;
				} 				
				default:{
					
					// This may be null for types outside the media set.
					obj = onCreateSendObject();
																								  
					SCCoreFacade.instance().sendObject(userid, null, null, obj, pk, true);
					break;
				}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Create an object that should be send to the receiver. This methods creates an appropriate object depending on the message type. For Media-Messages 
	 * this is an SCMediaSendObject; for other types null is returned.
	 * @return - The object or null.
	 * */
	public SCBaseRichMessageSendObject onCreateSendObject(){
		SCMediaSendObject ret = null;
		
		SCRichMessageType type = getRichMessageType();
		SCMediaData md = getMediaData();
		// The media location is sent as data; it is null when no media is attached.
		String data = md != null ? md.getLocation() : null;
		String to = getFriendId();
		
		// A null type throws from the switch, so call this only for rich messages. Friend and
		// location yield null.
		switch(type){
		case Video: ret = new SCMediaSendObject(to, AwsBucket.Video, data); break;
		case Audio: ret = new SCMediaSendObject(to, AwsBucket.Audio, data); break;
		case Image: ret = new SCMediaSendObject(to, AwsBucket.Image, data); break;
		case VCard: ret = new SCMediaSendObject(to, AwsBucket.Vcard, data); break;
		case File: ret = new SCMediaSendObject(to, AwsBucket.File, data); break;
		case Friend: break;
		case Location: break;
		}
		return ret;
	}
	
	
}

/*
 * Replaces the stored contact extras with each contacts event's list. Entries with an already seen
 * email are removed, the rest go into the phone-name cache, and then they are written in one batch
 * task. That batch first clears the friend-extra table and all extra phone numbers, then stores
 * each entry's phone numbers followed by the entry. Observer notification is switched off for the
 * inserts and fired once at the end.
 */
package com.belmevia.sdk.lib.event.listener;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.cache.PhoneNameMap;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.FriendExtraEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.datamanager.PhoneManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class ContactsEventListener extends BaseEventListener {

	public ContactsEventListener(EventDispatcher owner) {
		super(owner);
	}

	public void handleEvent(SCEvent evt) {
		if (evt.getEventType() == C2CallEventType.Contacts) {
			List<SCFriendExtraData> extras = ((FriendExtraEvent) evt)
					.getData();
			// A null list leaves the stored contacts and the cache unchanged.
			if (extras != null) {
				removeDuplicates(extras);
				PhoneNameMap.getInstance().addContacts(extras);
				storeContacts(extras);
				Ln.d("fc_tmp",
						"-- -- ContactsEventListener2.handleEvent(): size: %s",
						extras.size());
			}
		}
	}

	/**
	 * Collects each entry whose email was already seen and removes them with removeAll, which
	 * matches by the entries' equals. For example, emails a, b, a mark the third entry. A null
	 * email counts like any other value, so a second null-email entry is marked as well.
	 */
	private void removeDuplicates(List<SCFriendExtraData> data) {
		Set<String> emails = new HashSet<String>();
		List<SCFriendExtraData> duplicates = new LinkedList<SCFriendExtraData>();
		for(SCFriendExtraData friendExtra : data){
			String email = friendExtra.getEmail();
			if(emails.contains(email)){
				Ln.d("fc_tmp", "FriendExtraEventListener.removeDuplicates() - removing: %s", email);
				duplicates.add(friendExtra);
			}
			emails.add(email);
		}
		data.removeAll(duplicates);			
	}
	
	/**
	 * Synchronized on the listener, so two contact lists handed to this instance are never written
	 * at the same time.
	 */
	private synchronized void storeContacts(final List<SCFriendExtraData> data) {
		Ln.d("fc_tmp", "FriendExtraEventListener.store()...");
		try {
			Context context = C2CallSdk.instance().getContext();
			final ConnectionSource connectionSource = DatabaseHelper
					.instance(context).getConnectionSource();
			final ObservableDao friendDao = DatabaseHelper.getObservableDao(context, SCFriendExtraData.class);
			final Dao phoneDao = DatabaseHelper.getObservableDao(C2CallSdk.instance().getContext(), SCPhoneData.class);
			for (SCFriendExtraData extra : data) {
				// Foreign collections are linked for every entry before the batch starts.
				extra.linkForeignCollections();
			}
			friendDao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					return storeInBatch();
				}

				public Void storeInBatch() throws Exception {
					Ln.d("fc_tmp",
							"FriendExtraEventListener.callBatchTasks()...");
					Ln.d("fc_tmp",
							"FriendExtraEventListener.store() - clearing...");
					// Clearing inside the same batch means the stored contacts end up holding
					// exactly this list, not a merge with older data.
					TableUtils.clearTable(connectionSource,
							SCFriendExtraData.class);
					PhoneManager.deleteAllExtraNumbers();
					Ln.d("fc_tmp",
							"FriendExtraEventListener.store() - clearing... - done");
					// Per-insert notifications are turned off here. The single notifyObservers
					// call below informs observers after the batch.
					friendDao.enableNotification(false);
					for (SCFriendExtraData extra : data) {
						
						if(extra.getPhoneNumbers() != null){
							for(SCPhoneData phone : extra.getPhoneNumbers())
								phoneDao.createOrUpdate(phone);
						}
						friendDao.createOrUpdate(extra);
					}
					friendDao.enableNotification(true);
					friendDao.notifyObservers();
					Ln.d("fc_tmp",
							"FriendExtraEventListener.callBatchTasks()... - done");
					return null;
				}
			});

			Ln.d("fc_tmp", "FriendExtraEventListener.store()... - done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

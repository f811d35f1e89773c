/*
 * Takes a Friends event's friend list, cleans and extends it, then replaces the stored friends
 * with it. handleEvent drops entries whose email repeats an earlier one, feeds the list to the
 * phone-name and friend lookup caches, appends the fixed test-call and system-user entries where
 * configured, posts a pre-update bus event and finally calls store. store clears the friend,
 * profile-number, OpenID and user-data tables, then rewrites every friend with its phones,
 * OpenIDs, user data, presence, dirty marker and favorite inside one batch on the friend DAO, so
 * those tables hold only the latest list.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AppUse;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.cache.FriendLookup;
import com.belmevia.sdk.lib.cache.PhoneNameMap;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.FriendsEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCDirtyFriendData;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCOpenIdData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.data.SCUserData;
import com.belmevia.sdk.pub.db.datamanager.PhoneManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsPreUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class FriendsEventListener extends BaseEventListener {

	@SuppressWarnings("unused")
	private long lastFriendsTime = 0;
	
	public FriendsEventListener(EventDispatcher dispatcher) {
		super(dispatcher);
	}

	@Override
	public void handleEvent(SCEvent event) {
		// Events of any other type return here, so the cast below only runs on Friends events.
		if (event.getEventType() != C2CallEventType.Friends)
			return;
		
		final FriendsEvent friendsEvent = (FriendsEvent) event;
		
		List<SCFriendData> list = friendsEvent.getFriends();
		this.lastFriendsTime = System.currentTimeMillis();
		
		// A null list still goes on: it becomes an empty list, so the stored friends are cleared
		// and rewritten with only the special entries. The null case skips duplicate removal and
		// the phone-name cache.
		if(list != null){
			removeDuplicates(list);
			PhoneNameMap.getInstance().addContacts(list);
		}else{
			Ln.d("fc_tmp", "-- -- FriendsEventListener.handleEvent(): - friends list is null! -> create list for 'SystemFriends'");
			list = new ArrayList<SCFriendData>();
		}
		// Special entries are added after duplicate removal and PhoneNameMap, so they skip the
		// email check and that cache, but they still reach FriendLookup, the bus event and the
		// database.
		addSpecialFriends(list);

        FriendLookup.getInstance().load(list);

		// Subscribers see the final list, special entries included, before it is written to the
		// database.
		EventBus.getDefault().post(new SCFriendsPreUpdateEvent(SCEventSource.APP, list));
		
		// store is synchronized on this listener, so overlapping Friends events write their lists
		// one after another.
		store(list);
	}

	
	/**
	 * Appends up to two confirmed, online entries with fixed ids: the test call, and the system
	 * user when no entry in the list already counts as one.
	 */
	private void addSpecialFriends(List<SCFriendData> list) {
		// TestCall and SystemUser are only added when VoIP calls are used
		if(AffiliateManager.instance().usesFeature(AppUse.USE_VOIPCALL) == false)
			return;
			
		// Only the exact lowercase string "true" enables either entry; any other resource value,
		// including "True", leaves it off.
		final boolean addTestCall = "true".equals(C2CallSdk.context().getString(R.string.sc_include_testcall));
		final boolean addSystemUser = "true".equals(C2CallSdk.context().getString(R.string.sc_include_systemuser));
		
		Ln.d("fc_tmp", "-- -- FriendsEventListener.addSpecialFriends() - add TestCall: %b, SystemUser: %b", addTestCall, addSystemUser);

		
		if(addTestCall ){
			// Unlike the system user, the test-call entry is appended without checking the list
			// for an existing one.
			SCFriendData testcall = new SCFriendData("9bc2858f1194dc1c107");
			testcall.setLastname(C2CallSdk.instance().getContext().getString(R.string.sc_testcall_name));
			testcall.setConfirmed(true);
			testcall.setStatus(SCOnlineStatus.Online.value());
			list.add(testcall);
		}
		
		if(addSystemUser){
			boolean foundSystemUser = false;
			// The scan covers the received list plus any test-call entry just appended.
			for(SCFriendData friend : list){
				if(friend.getManager().isFriendCallerSystemUser()){
					foundSystemUser = true;
					break;
				}
			}
			
			Ln.d("fc_tmp", "FriendsEventListener.addSpecialFriends() - existing SystemUser: %s", foundSystemUser);
			if(foundSystemUser == false){
				SCFriendData testcall = new SCFriendData("4de69573138f20de09f");
				testcall.setLastname(C2CallSdk.instance().getContext().getString(R.string.sc_std_user_system));
				testcall.setConfirmed(true);
				testcall.setStatus(SCOnlineStatus.Online.value());
				list.add(testcall);
			}
		}
	}


	/**
	 * Keeps the first friend for each email and removes the later ones. Matches are collected in r
	 * and removed after the loop, because removing inside the for-each would throw
	 * ConcurrentModificationException. HashSet accepts null, so friends with no email also count
	 * as duplicates of each other. Example: emails a, b, a, null, null put the third and fifth
	 * entries in r.
	 */
	private void removeDuplicates(List<SCFriendData> list) {
		Set<String> emails = new HashSet<String>();
		List<SCFriendData> r = new LinkedList<SCFriendData>(); 
		for(SCFriendData friend : list){
			String email = friend.getEmail();
			if(emails.contains(email)){
				Ln.d("fc_tmp", "FriendsEventListener.removeDuplicates() - removing: %s",email);
				r.add(friend);
			}

			emails.add(email);
		}
		
		list.removeAll(r);
	}


	
/**
 * Any exception, including one thrown inside the batch, is printed and swallowed, so the caller
 * gets no signal that the write failed.
 */
private synchronized void store(List<SCFriendData> list){
		Ln.d("fc_tmp", "FriendsEventListener.store()...");
		try{
			final List<SCFriendData> friends = list;
			
			final DatabaseHelper helper = DatabaseHelper.instance(C2CallSdk.instance().getContext());
			final ConnectionSource connectionSource = helper.getConnectionSource();
			final Dao<SCPhoneData, String> phoneData = helper.getDao(SCPhoneData.class);
			final Dao<SCOpenIdData, String> openIdData = helper.getDao(SCOpenIdData.class);
			final Dao<SCDirtyFriendData, String> dirtyFriendData = helper.getDao(SCDirtyFriendData.class);
			helper.getDao(SCFavoriteData.class);
			final Dao<SCUserData, String> userData = helper.getDao(SCUserData.class);
			
			//All Phones are cleared/deleted in section below
			for(SCFriendData friend : friends){
				friend.linkForeignCollections();
			}

			final Callable<Void> callable = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// Notification is switched off before the tables are cleared, so the wipe does
					// not notify observers either.
					SCFriendData.dao().enableNotification(false);

					Ln.d("fc_tmp", "FriendsEventListener.store() - clearing...");
					// Clearing first makes this a full replacement: friends, profile numbers,
					// OpenIDs and user data missing from the new list are gone afterwards. The
					// dirty-friend and favorite tables are not cleared.
					TableUtils.clearTable(connectionSource, SCFriendData.class);
					PhoneManager.deleteAllProfileNumbers();
					TableUtils.clearTable(connectionSource, SCOpenIdData.class);
					TableUtils.clearTable(connectionSource, SCUserData.class);
					Ln.d("fc_tmp", "FriendsEventListener.store() - clearing... - done");

					Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks()...");
					
					int count = 0;
					
					for(SCFriendData friend : friends){
						// Group entries take their status from live group-call info instead of the
						// server value: ActiveGroup when the call exists and is active, Online
						// otherwise.
						if(friend.getManager().isGroup()){
							SCGroupCall cx = SCCoreFacade.instance().getGroupCallInfo(friend.getId());
							if(cx != null && cx.isActive())
								friend.setStatus(SCOnlineStatus.ActiveGroup.value());
							else 
								friend.setStatus(SCOnlineStatus.Online.value());
						}
						if(friend.getPhoneNumbers() != null)
						for(SCPhoneData phone : friend.getPhoneNumbers()){
								phoneData.createOrUpdate(phone);
						}
						
						if(friend.getOpenIds() != null)
							for(SCOpenIdData oid : friend.getOpenIds())
								openIdData.createOrUpdate(oid);
						
						if(friend.getUserData() != null)
							for(SCUserData ud : friend.getUserData()){
								// Each user-data row is pointed back at its owning friend before
								// it is written.
								ud.setUser(friend);
								userData.createOrUpdate(ud);
							}
						
						// Presence is pushed for every friend, so group entries carry the status
						// chosen above.
						ServiceAccessors.getPresenceProvider().setOnlineStatus(friend.getId(), SCOnlineStatus.create(friend.getStatus()));
						SCDirtyFriendData dfd = new SCDirtyFriendData(friend.getId());
						
						// createIfNotExists leaves an existing dirty marker for the same id
						// unchanged.
						dirtyFriendData.createIfNotExists(dfd);
						friend.setFavorite(new SCFavoriteData(friend.getId()));
						// The display name is taken from the manager and trimmed before the friend
						// row is saved.
						friend.setDisplayName(friend.getManager().getDisplayName().trim());
						
						SCFriendData.dao().createOrUpdate(friend);
						count++;
					}
					
					//notify observers once after all inserts instead of per insert
					SCFriendData.dao().enableNotification(true);
					SCFriendData.dao().notifyObservers();
					
					Ln.d("fc_tmp", "FriendsEventListener.callBatchTasks()... - done, dao: %s", SCFriendData.dao());
					return null;
				}
			};
			
			// The clear-and-rewrite runs as one batch on the friend DAO.
			SCFriendData.dao().callBatchTasks(callable);

			Ln.d("fc_tmp", "FriendsEventListener.store()... - done");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}

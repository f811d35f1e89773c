package com.belmevia.sdk.lib.provider.presence;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.pub.common.SCOnlineStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * The content provider for observing presence events.
 * Is basically a wrapper for a synchronized Map and
 * offers similar synchronizing functionality and
 * uses the {@link Observable} semantics
 * for displaying the new presences as soon as
 * they come in.
 *
 */
public class PresenceProvider extends Observable {

	/**
	 * One process-wide instance, created eagerly when the class loads.
	 */
	private static PresenceProvider inst = new PresenceProvider();

	public static PresenceProvider getInstance() {
		return inst;
	}

	/**
	 * Keyed by user id. The public methods also lock on the provider itself, so compound steps are
	 * not interleaved.
	 */
	private final Map<String, SCOnlineStatus> statuses = Collections.synchronizedMap(new HashMap<String, SCOnlineStatus>());


	/**
	 * Check for changes by comparing the map holding the presences
	 * internally with the given newData's map. In case of any change the observers get
	 * notified about an data update, otherwise no notification gets triggered.
	 *
	 * @param newData The updated presence map containing the new data.
	 * @return true when presence has been processed and notification
	 * of observers was triggered, otherwise false.
	 * Note: If data has not changed enough to cause an observer
	 * notification either false is returned.
	 */
	public synchronized boolean updateOnlineStatus(final Map<String, SCOnlineStatus> newData) {
		boolean result = false;
		try {

			/*
			 * There are two different ways to handle presence messages
			 * depending on the presence mode.
			 *
			 * In mode 1 a presence notification contains the whole list
			 * of presences at this time.
			 *
			 * Otherwise the server sends only the changes from the
			 * last presence notification.
			 */
			if (AndroidSipHandler.getPresenceMode() == 1) {
				// Entries set Offline by the last full snapshot are dropped first; otherwise they
				// would make every later equals check fail.
				removeOffline();
				Ln.d("fc_eventlistener", "PresenceProvider.update():\n%s\n%s", statuses, newData);
				/*
				 * Compare internal map referring the
				 * presence statues of each user with the
				 * Map 'newData' holding the new data/statuses.
				 */

				if (newData.equals(statuses)) {
					/*
					 * Ok, nothing has changed, just do nothing
					 */
					Ln.d("fc_eventlistener", "PresenceProvider.update() - no update needed");
				} else {
					// A full snapshot replaces the old one: users missing from newData stay in the
					// map as Offline instead of keeping a stale status.
					setAllOffline();
					statuses.putAll(newData);
					result = true;
				}
			} else {

				// In the other modes newData is a delta. Users not in it keep their current status
				// and nothing is marked offline.
				boolean somethingChanged = hasChanges(newData);
				Ln.d("fc_eventlistener", "PresenceProvider.update() - somethingChanged (X-Version=2): %b", somethingChanged);
				if (!somethingChanged) {
					/*
					 * Ok, nothing has changed, just do nothing
					 */
				} else {
					statuses.putAll(newData);
					result = true;
				}

			}


			/*
			 * If data has been updated trigger
			 * a notification for all observers
			 */
			if (result) {
				// Observable notifies only after setChanged. Observers run synchronously on this
				// thread while the provider lock is held.
				setChanged();
				notifyObservers();
			}
		} finally {
			Ln.d("fc_eventlistener", "PresenceProvider.update() - data: %s", statuses);
		}

		return result;
	}


	/**
	 * True as soon as one entry of newData differs from the stored status. Null or empty newData
	 * means no change, and keys only in the stored map are not checked.
	 */
	private synchronized boolean hasChanges(final Map<String, SCOnlineStatus> newData) {
		if (newData != null) {
			for (Map.Entry<String, SCOnlineStatus> entry : newData.entrySet()) {
				// A key missing from the map reads as null, so any non-null status for an unknown
				// user counts as a change.
				if (entry.getValue() != statuses.get(entry.getKey()))
					return true;
			}
		}

		return false;
	}


	/**
	 * Keys are collected first and removed afterwards, because removing while iterating entrySet
	 * throws ConcurrentModificationException.
	 */
	private synchronized void removeOffline() {
		List<String> toRemove = new ArrayList<String>();
		for(Map.Entry<String, SCOnlineStatus> entry : statuses.entrySet()) {
			if (entry.getValue() == SCOnlineStatus.Offline) {
				toRemove.add(entry.getKey());
			}
		}

		for(String s :  toRemove) {
			statuses.remove(s);
		}
	}

	/**
	 * Values are changed in place through Entry.setValue, so the map is not structurally modified
	 * during iteration.
	 */
	private synchronized void setAllOffline() {
		for(Map.Entry<String, SCOnlineStatus> entry : statuses.entrySet()) {
			entry.setValue(SCOnlineStatus.Offline);
		}
	}


	public synchronized void setOnlineStatus(final String uid, final SCOnlineStatus st) {
		statuses.put(uid, st);
	}



	/**
	 * A null or unknown uid reads as Offline.
	 */
	public synchronized SCOnlineStatus getOnlineStatus(final String uid) {
		return getStatusOrDefault(uid, SCOnlineStatus.Offline);
	}

	public synchronized SCOnlineStatus getStatusOrDefault(final String uid, final SCOnlineStatus def) {
		SCOnlineStatus result = def;
		if (uid != null) {
			SCOnlineStatus st = statuses.get(uid);
			result = st == null ? def : st;
		}
		return result;
	}

}

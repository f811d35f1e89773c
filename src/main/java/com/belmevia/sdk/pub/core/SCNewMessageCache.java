package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ids of new incoming messages per friend id, until the caller clears them (chat opened).
 */
public class SCNewMessageCache {

	private static final SCNewMessageCache __instance = new SCNewMessageCache();

	private final Map<String, Set<String>> _messages = new HashMap<String, Set<String>>();

	public static SCNewMessageCache instance() {
		return __instance;
	}

	/**
	 * Records the message when it is an incoming one; other events are ignored.
	 */
	public synchronized void onHandleMessage(SCBoardEventData data) {
		if (data == null || data.getId() == null || data.getManager().getEventType() == null
				|| !data.getManager().getEventType().isIncoming()) {
			return;
		}
		getNewMessages(data.getManager().getFriendId()).add(data.getId());
	}

	public synchronized Set<String> getNewMessages(String friendId) {
		Set<String> ids = _messages.get(friendId);
		if (ids == null) {
			ids = new LinkedHashSet<String>();
			_messages.put(friendId, ids);
		}
		return ids;
	}
}

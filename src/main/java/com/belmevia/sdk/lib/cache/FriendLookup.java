/*
 * Holds one shared snapshot of friend ids and non-empty friend email addresses, which load
 * rebuilds as a whole and containsEmail queries. Both sets are synchronized wrappers, so each
 * single add or lookup locks its set.
 */
package com.belmevia.sdk.lib.cache;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FriendLookup {
	
	private FriendLookup() {}
	private static final FriendLookup instance = new FriendLookup();
	
	public static FriendLookup getInstance() {
		return instance;
	}
	
	public void load(List<SCFriendData> friends) {
		// Both sets are cleared first, so each call replaces the previous friend list; a null list
		// leaves the lookup empty.
		ids.clear();
		emails.clear();
		if(friends != null) {
			for(SCFriendData friend : friends) {
				ids.add(friend.getId());
				if(!StringExtra.isNullOrEmpty(friend.getEmail()))
						emails.add(friend.getEmail());
			}
		}
	}

	public boolean containsEmail(String email) {
		// Null or empty input returns false without touching the set; otherwise the match is exact
		// and case-sensitive.
		return StringExtra.isNullOrEmpty(email) == true ? false : emails.contains(email);
	}
	
	private final Set<String> ids = Collections.synchronizedSet(new TreeSet<String>());
	private final Set<String> emails = Collections
			.synchronizedSet(new TreeSet<String>());
}

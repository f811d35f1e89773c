package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.db.data.IBaseFriendData;

/**
 * Finds the name to show for a user id or a friend.
 */
public interface IContactResolver {
	String getDisplayNameByUserid(String userid, boolean fetchFromPhonebookIfEmpty);

	String getDisplayNameByFriend(IBaseFriendData friend);

	void clear();
}

package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.BaseFriendManager;

import java.util.Collection;

/**
 * Common view of a friend and of a phone book contact.
 */
public interface IBaseFriendData {
	String getId();

	BaseFriendManager<?> getManager();

	String getFirstname();

	String getLastname();

	String getEmail();

	Collection<SCPhoneData> getPhoneNumbers();

	int getUserType();

	String getDisplayName();
}

package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;

/**
 * Looks up phone book entries for numbers and friends.
 */
public interface IPhoneNumberCache {
	String lookupName(String userid);

	Person lookupPerson(IBaseFriendData friend);

	void clear();
}

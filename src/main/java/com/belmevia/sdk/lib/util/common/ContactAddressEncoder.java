package com.belmevia.sdk.lib.util.common;

import java.util.Collections;

import android.content.Context;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.util.helper.FriendListFormatter;

/**
 * One contact address (user id, email or phone number) in the CMD_COMMITADDRESSES list form.
 */
public class ContactAddressEncoder {

	/**
	 * null for an empty address.
	 */
	public static String encode(Context context, String address) {
		if (StringExtra2.isEmpty(address)) {
			return null;
		}
		return FriendListFormatter.join(Collections.singletonList(address.trim()));
	}
}

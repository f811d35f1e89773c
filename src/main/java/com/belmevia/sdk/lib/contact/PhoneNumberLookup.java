/*
 * Returns the number of the first phone whose type, as converted by PhoneType.create, equals the
 * given type. Returns an empty string when the type is null or no phone matches.
 */
package com.belmevia.sdk.lib.contact;

import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.android.lib.contactapi.common.PhoneType;

import java.util.ArrayList;

public class PhoneNumberLookup {

	public static String findNumber(final ArrayList<Phone> numbers, final PhoneType type) {
		String result = "";
		if (type == null)
			return result;
		else {
			for (Phone p : numbers) {
				PhoneType phoneType = PhoneType.create(p.getType());
				if (phoneType == type)
					return p.getNumber();
			}
		}
		return result;
	}
}

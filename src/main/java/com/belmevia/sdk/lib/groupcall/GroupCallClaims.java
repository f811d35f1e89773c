package com.belmevia.sdk.lib.groupcall;

import com.belmevia.sdk.lib.data.ProviderBase;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.storage.Cache;

public class GroupCallClaims extends ProviderBase<SCGroupCall> {

	/**
	 * Only key presence matters; the stored value is always null.
	 */
	private final Cache<String, String> seen = new Cache<String, String>(32);

	/**
	 * Returns true only the first time a key is claimed while it is still cached.
	 */
	public synchronized boolean shouldNotifyGroupCall(String claim) {
		boolean result;
		// Check and put run under the object lock, and seen is touched nowhere else, so two
		// threads cannot both claim one key.
		if (seen.containsKey(claim)) {
			result = false;
		} else {
			result = true;
			seen.put(claim, null);
		}

		return result;
	}
}

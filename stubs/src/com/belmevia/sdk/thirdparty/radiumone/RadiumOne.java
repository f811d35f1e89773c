/*
 * Stand-in for the RadiumOne offer network client (ad/offer service, not rebuilt). The network
 * is not reachable from here: there is no feed, so the provider lists no RadiumOne offers.
 */
package com.belmevia.sdk.thirdparty.radiumone;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;

public class RadiumOne {

	private static final RadiumOne __instance = new RadiumOne();

	public static RadiumOne instance() {
		return __instance;
	}

	/**
	 * The user's offer feed XML; null, as the network is not available.
	 */
	public String getXmlFeed(Context context, String userId) {
		Ln.d("fc_offerwall", "RadiumOne.getXmlFeed() - offer network not available (user %s)", userId);
		return null;
	}
}

/*
 * Stand-in for the SponsorPay offer network client (ad/offer service, not rebuilt). The network
 * is not reachable from here: there is no feed, so the provider lists no SponsorPay offers.
 */
package com.belmevia.sdk.thirdparty.sponsorpay;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;

public class SponsorPay {

	private static final SponsorPay __instance = new SponsorPay();

	public static SponsorPay instance() {
		return __instance;
	}

	/**
	 * The user's offer feed XML; null, as the network is not available.
	 */
	public String getXmlFeed(Context context, String userId) {
		Ln.d("fc_offerwall", "SponsorPay.getXmlFeed() - offer network not available (user %s)", userId);
		return null;
	}
}

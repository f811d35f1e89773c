package com.mobile.android.sdnd;

import android.app.Application;

import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;

/**
 * The kiosk app: starts the VoIP SDK with the affiliate credentials from the string resources.
 */
public class SDNDApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		C2CallSdk.instance().init(this, new AffiliateCredentials(getString(R.string.affiliate_id),
				getString(R.string.app_id), getString(R.string.app_secret)));
	}
}

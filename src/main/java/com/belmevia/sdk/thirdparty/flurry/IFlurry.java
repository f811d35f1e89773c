/*
 * Contract for the provider that Flurry calls: init with an id, session start and end, events with
 * or without parameters, errors, and banner or interstitial display.
 */
package com.belmevia.sdk.thirdparty.flurry;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public interface IFlurry {

	public void init(Context ctx, String id);
	public void onEvent(String evt);
	public void onEvent(String evtName, Map<String, String> params);
	public void onError(String errId, String msg, String cls);
	
	public void onStartSession(Context ctx, String ms);
	public void onEndSession(Context ctx);
	void showBanner(Activity activity, String network, String space, ViewGroup layout);
	void showInterstitial(Activity activity, String space);
}

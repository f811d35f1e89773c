/*
 * Forwards sessions, events and errors to the Flurry agent, but only when the agent class can be
 * loaded and init has stored an id. Whether the class loads is probed once and cached in a static
 * field shared by all instances. That first successful probe also turns on agent logging and turns
 * off location reporting. Banner and interstitial calls do nothing.
 */
package com.belmevia.sdk.thirdparty.flurry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class DefaultFlurryProvider implements IFlurry {

	/**
	 * Null until the first isFlurryAvailable call, then holds that result for the rest of the
	 * process.
	 */
	static private Boolean flurryAvailable;

	/**
	 * Assigned only in init with a non-null id; isInitialized reads it to gate every agent call.
	 */
	private String _id;

	static public boolean isFlurryAvailable() {
		boolean bRet = false;

		if (flurryAvailable != null) {
			bRet = flurryAvailable;
		} else {

			// Class.forName throws rather than returning null when the class is absent, so the
			// catch block is what yields false.
			try {
				flurryAvailable = Class
						.forName("com.flurry.android.FlurryAgent") != null;
			} catch (Exception e) {
				e.printStackTrace();
				flurryAvailable = false;
			}

			Ln.d("fc_flurry", "DefaultFlurryProvider - Flurry available: %b",
					flurryAvailable);

			if (flurryAvailable) {
				Ln.d("fc_flurry",
						"DefaultFlurryProvider.isFlurryAvailable() - enabling logging");
				FlurryAgent.setLogEnabled(true);
				FlurryAgent.setLogEvents(true);
				FlurryAgent.setLogLevel(Log.VERBOSE);
				FlurryAgent.setReportLocation(false);
			}

			bRet = flurryAvailable;
		}

		return bRet;

	}

	private boolean isInitialized() {
		return !StringExtra2.isEmpty(_id);
	}

	public void init(Context ctx, String id) {
		Ln.d("fc_flurry", "DefaultFlurryProvider.init() - id: %s", id);
		// A null id leaves _id as it was, so if no id was stored earlier, later session and event
		// calls stay silent.
		if (id != null) {
			_id = id;
			FlurryAgent.init(ctx, id);
		} else {
			Ln.w("fc_flurry",
					"* * * Warning: DefaultFlurryProvider.init() - affilliate info not ready yet.");
		}
	}

	@Override
	public void showBanner(Activity activity, String network, String type,
			ViewGroup layout) {
		//not implemented
	}

	@Override
	public void showInterstitial(Activity activity, String id) {
		//not implemented
	}

	@Override
	public void onEndSession(Context ctx) {
		if (isFlurryAvailable() && isInitialized()) {
			Log.d("fc_flurry","endSession()");
			FlurryAgent.onEndSession(ctx);
		}
	}

	@Override
	public void onStartSession(Context ctx, String id) {
		if (isFlurryAvailable() && isInitialized()) {
			Ln.d("fc_flurry",
					"DefaultFlurryProvider.onStartSession() - id: %s", id);
			FlurryAgent.onStartSession(ctx, id);
		}
	}

	@Override
	public void onEvent(String evtName, Map<String, String> params) {

		if (isFlurryAvailable() && isInitialized()) {
			// Exceptions from the agent are printed and dropped so that they do not propagate to
			// the caller.
			try {
				Ln.d("fc_flurry",
						"DefaultFlurryProvider.onEvent() - event: %s, params: %s",
						evtName, params);
				FlurryAgent.onEvent(evtName, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onEvent(String evt) {
		if (isFlurryAvailable() && isInitialized()) {
			try {
				Ln.d("fc_flurry",
						"DefaultFlurryProvider.onEvent() - evt: %s", evt);
				FlurryAgent.onEvent(evt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(String errId, String msg, String cls) {
		if (isFlurryAvailable() && isInitialized()) {
			try {
				Ln.d("fc_flurry",
						"DefaultFlurryProvider.onEvent() - errid: %s, message: %s, class: %s",
						errId, msg, cls);
				FlurryAgent.onError(errId, msg, cls);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Static front for analytics that holds one IFlurry provider, a counter of open sessions and the
 * ad network id read from AffiliateManager. The class initialiser fetches the id if the affiliate
 * data is ready and hands it to the provider. initID repeats this later, when the id may have
 * become ready. Session, event and error calls are gated on AppConfig.analyticsEnabled, and
 * session calls also require the agent to be loadable. Event and error calls print exceptions
 * rather than throw them.
 */
package com.belmevia.sdk.thirdparty.flurry;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.ads.AdNetworkType;
import com.belmevia.sdk.core.management.ads.AdSpaceId;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AdSpace;
import com.belmevia.sdk.lib.config.AppConfig;
import com.belmevia.sdk.lib.contact2.ThreadExtra;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.util.HashMap;
import java.util.Map;

public class Flurry {

	static private IFlurry __instance = new DefaultFlurryProvider();
	/**
	 * Raised by each started session and lowered by each ended one; it is used only in log output.
	 */
	static private int __startEndCount;

	static private String __id = null;

	static {
		if (AffiliateManager.instance().isAdNetworIdReady(
				AdNetworkType.ADN_FLURRY)) {
			__id = AffiliateManager.instance().getAdNetworkId(
					AdNetworkType.ADN_FLURRY, "YOUR_FLURRY_API_KEY");
		}

		Ln.d("fc_flurry", "Flurry.<init> - AppId: %s", __id);

		__instance.init(C2CallSdk.context(), __id);
		__startEndCount = 0;

	}

	static public void initID() {
		if (AffiliateManager.instance().isAdNetworIdReady(
				AdNetworkType.ADN_FLURRY)) {
			__id = AffiliateManager.instance().getAdNetworkId(
					AdNetworkType.ADN_FLURRY, "YOUR_FLURRY_API_KEY");
		}

		__instance.init(C2CallSdk.context(), __id);

	}

	static public void onStartSession(Context ctx) {
		if (DefaultFlurryProvider.isFlurryAvailable()) {
			boolean isReady = AffiliateManager.instance().isAdNetworIdReady(
					AdNetworkType.ADN_FLURRY);
			Ln.d("fc_flurry",
					"Flurry.onStartSession() - id: %s, isReady: %b", __id,
					isReady);
			// A session starts only if __id was already set, by the class initialiser or an
			// earlier initID. initID then re-reads the id and re-inits the provider before the
			// session is opened with it.
			if (__id != null && isReady && AppConfig.analyticsEnabled) {
				initID();
				__instance.onStartSession(ctx, __id);
				__startEndCount++;
				Ln.d("fc_flurry", "Flurry.onStartSession() - %d",
						__startEndCount);
			}
		}

	}

	static public void onEndSession(Context ctx) {
		if (DefaultFlurryProvider.isFlurryAvailable() && AppConfig.analyticsEnabled) {
			__instance.onEndSession(ctx);
			__startEndCount--;
			Ln.d("fc_flurry", "Flurry.onEndSession() - %d", __startEndCount);
		}

	}

	static public void onEvent(FlurryEventType eventType, String paramName,
			String param) {
		try {

			if (AppConfig.analyticsEnabled) {
				// The single name and value become a one-entry map; for example, paramName
				// "screen" and param "chat" give {screen=chat}.
				Map<String, String> pairs = new HashMap<String, String>();
				pairs.put(paramName, param);
				__instance.onEvent(eventType.value(), pairs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void onEvent(FlurryEventType eventType) {
		try {
			if (AppConfig.analyticsEnabled) {
				__instance.onEvent(eventType.value());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void onUnhandledException(Throwable t) {
		if (t != null) {
			try {
				// Builds the stack text from frame 0, filtered on the SDK package prefix. It
				// reports this as a "DebugCrash" error when the SDK is in debug mode, or as
				// "Crash" otherwise, together with the throwable's class name.
				String stackTrace = ThreadExtra.stackTraceToStringFiltered(
						t.getStackTrace(), 0, "com.belmevia");
				String type = C2CallSdk.instance().isDebug() ? "DebugCrash"
						: "Crash";
				String className = t.getClass().getName();
				Flurry.onError(type, stackTrace, className);
				Ln.d("fc_flurry", "onUnhandledException() - %s / %s",
						className, stackTrace);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static public void onError(String id, String msg, String className) {
		Ln.d("fc_tmp", "Flurry.onError() - %s");
		try {
			if (AppConfig.analyticsEnabled) {
				__instance.onError(id, msg, className);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void showBanner(Activity activity, AdSpace adspace,
			ViewGroup layout) {
		// Both ad calls go straight to the provider; DefaultFlurryProvider leaves them empty.
		__instance.showBanner(activity, adspace.getType(), adspace.getName(),
				layout);
	}

	static public void showInterstitial(Activity activity, AdSpaceId id) {
		__instance.showInterstitial(activity, id.value());
	}
}

/*
 * Keeps a process-wide map from each gated feature to the set of affiliate IDs allowed to use it.
 * The constructor fills the sets for screen sharing, audio recording and GPU image, and
 * isWhitelisted then treats a feature with no set as open to any non-empty ID.
 */
package com.belmevia.sdk.core.management.affiliate.data;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class C2CallFeatureWhitelist extends HashMap<C2CallFeature, Set<String>>{

	/**
	 * Created during class initialisation, so the map is already filled when instance() first
	 * returns it.
	 */
	private static final C2CallFeatureWhitelist __instance = new C2CallFeatureWhitelist();

	public static final C2CallFeatureWhitelist instance() {
		return __instance;
	}


	private C2CallFeatureWhitelist() {
		addScreenSharing();
		addAudioRecording();
		addGPUImage();
	}

	private void addGPUImage() {
		Set<String> list = new HashSet<String>();
		list.add("YOUR_AFFILIATE_ID_1");
		list.add("YOUR_AFFILIATE_ID_2");
		put(C2CallFeature.GPUImage, list);
	}

	private void addScreenSharing() {
		Set<String> list = new HashSet<String>();
		list.add("YOUR_AFFILIATE_ID_3");
		list.add("YOUR_AFFILIATE_ID_2");
		list.add("YOUR_AFFILIATE_ID_4");
		put(C2CallFeature.ScreenSharing, list);
	}

	private void addAudioRecording() {
		Set<String> list = new HashSet<String>();
		list.add("YOUR_AFFILIATE_ID_3");
		list.add("YOUR_AFFILIATE_ID_1");
		put(C2CallFeature.AudioRecording, list);
	}

	/**
	 * A null feature or empty uid is rejected before lookup; otherwise AddCredit, which has no
	 * entry, passes for any uid, while AudioRecording passes only for IDs in its set.
	 */
	public boolean isWhitelisted(C2CallFeature feature, String uid) {
		Ln.d("fc_tmp", "C2CallFeatureWhitelist.isWhiteListed() - %s / %s ...", feature, uid);
		if (feature == null || StringExtra2.isEmpty(uid))
			return false;
		Set<String> list = get(feature);
		// features without a whitelist are open to everyone
		boolean whiteListed = list == null || list.contains(uid);
		Ln.d("fc_tmp", "C2CallFeatureWhitelist.isWhiteListed() - %s / %s -> %b", feature, uid, whiteListed);
		return whiteListed;
	}
}

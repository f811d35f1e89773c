/*
 * Keeps one shared instance that records which ad space should show an interstitial. It stores
 * that space's string id in global preferences under a single key, so the mark lasts until it is
 * cleared. The show methods display nothing and return false, and the profile change callback only
 * writes a debug log.
 */
package com.belmevia.sdk.core.management.ads;

import android.app.Activity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadController;
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController;
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController;
import com.belmevia.sdk.thirdparty.flurry.Flurry;

/**
 * AdManager is responsible for managing displaying of advertisements.
 */
public final class AdManager implements IDataChangedListener<SCProfile> {

	/**
	 * Built eagerly when the class loads, so instance() never returns null and needs no locking.
	 */
	private final static AdManager __instance= new AdManager();
	
	public static AdManager instance() {
		return __instance;
	}
	
    private final static String __bannerTag = "SC_BANNER_TAG";
	
	/**
	 * Has no setup, and being private it leaves __instance as the only object of this class.
	 */
	private AdManager() {

	}
	
		
	public void setInterstitialMark(AdSpaceId adSpaceId) { 
		Ln.d("fc_tmp", "AdManager.setInterstitialMark() - %s", adSpaceId);
		// Stores the enum's string id, not its constant name, and overwrites any earlier mark, so
		// at most one space is marked at a time. adSpaceId must be non-null because value() is
		// called on it.
		GlobalPrefs.getInstance().putString("sc_show_interstitial", adSpaceId.value());
	}
	
	public void clearInterstitialMark(AdSpaceId adSpaceId) { 
		// Removes the one shared preference key, which drops the mark whichever space it named.
		GlobalPrefs.getInstance().remove("sc_show_interstitial");
	}
	/**
	 * Currently never shows an interstitial.
	 * 
	 * @param activity
	 * @return always false
	 */
	public boolean showInterstitalIfMarkIsSet(final Activity activity) {
		return false;
	}

	/**
	 * Currently never shows an interstitial.
	 * 
	 * @param activity
	 * @param adSpaceId
	 * @return always false
	 */
	public boolean showInterstitial(final Activity activity, AdSpaceId adSpaceId) {
		return false;
	}

	
	@SuppressWarnings("unused")
	private boolean handleFlurryInterstitial(Activity activity, AdSpaceId adSpaceId) {
		boolean showed = false;

		try {
			Flurry.showInterstitial(activity, adSpaceId);
			showed = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return showed;
	}


	
	public void destroy(SCBaseController<?> controller) {
	}

	
	@Override
	public void onDataChanged(SCProfile data) {
		// Only logs; no state is kept from the changed profile.
		Ln.d("fc_tmp", "AdManager.onDataChanged(Profile)");

		
	}
	
	
	private AdSpaceId getAdsAdSpaceId(SCBaseController<?> controller) {
		AdSpaceId adSpaceId = null;
		if(controller instanceof IFriendsController) {
			adSpaceId = AdSpaceId.FRIEND_LIST_BANNER;
		}
		else if(controller instanceof IBoardController) {
			adSpaceId = AdSpaceId.BOARD_BANNER;
		}
		else if(controller instanceof IContactDetailController) {
			adSpaceId = AdSpaceId.CONTACT_DETAIL_BANNER;
		}
		else if(controller instanceof IDialpadController) {
			adSpaceId = AdSpaceId.DIALPAD_BANNER;
		}
		else if(controller instanceof IGroupDetailController) {
			adSpaceId = AdSpaceId.GROUP_DETAIL_BANNER;
		}
		return adSpaceId;
	}
}

package com.belmevia.sdk.core.management.ads;

/**
 * Identifies each ad space by the string id used as a storage and lookup key, with banners listed
 * before interstitials.
 */
public enum AdSpaceId {
	FRIEND_LIST_BANNER("SCFriendListBannerAdSpace"),
	BOARD_BANNER("SCBoardBannerAdSpace"),
	DIALPAD_BANNER("SCDialPadBannerAdSpace"),
	ADDRESS_BOOK_BANNER("SCAddressBookBannerAdSpace"),
	FRIEND_DETAIL_BANNER("SCFriendDetailBannerAdSpace"),
	CONTACT_DETAIL_BANNER("SCContactDetailBannerAdSpace"),
	GROUP_DETAIL_BANNER("SCGroupDetailBannerAdSpace"),
	
	LOCATION_VIEWER_INTERSTITIAL("SCLocationViewerInterstitialAdSpace"),
	VIDEO_PLAYER_INTERSTITIAL("SCVideoPlayerInterstitialAdSpace"),
	PHOTO_VIEWER_INTERSTITIAL("SCPhotoViewerInterstitialAdSpace"),
	AUIO_PLAYER_INTERSTITIAL("SCAudioPlayerInterstitialAdSpace"),
	CALL_INTERSTITIAL("SCCallInterstitialAdSpace")
	;

	
	private static AdSpaceId[] __values = values();
	
	private String _value;
	
	
	AdSpaceId(String value) {
		_value = value;
	}
	
	/**
	 * This string, not name(), is what AdMemory and AdManager store, so renaming it leaves
	 * previously saved counts and marks unmatched.
	 */
	public String value() { return _value; }
	
	public static AdSpaceId create(String value) {
		// Null returns null without scanning. Otherwise the first constant whose id equals value
		// exactly is returned.
		if(value != null) {
			for(AdSpaceId type : __values) {
				if(value.equals(type._value))
					return type;
			}
		}
		return null;
	}
	
}

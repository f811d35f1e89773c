package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.db.data.SCFriendData;

/**
 * Shortcuts to the logged-in user's profile, as held by the service's profile provider.
 */
public class SCProfileHandler {

	private static final SCProfileHandler __instance = new SCProfileHandler();

	public static SCProfileHandler instance() {
		return __instance;
	}

	/**
	 * null until the profile was received from the server.
	 */
	public SCProfile getProfile() {
		return ServiceAccessors.getUserProfileData().getProfile();
	}

	public String getProfileUserId() {
		final SCProfile profile = getProfile();
		return profile != null ? profile.getId() : null;
	}

	public boolean isProfileUserId(String userid) {
		return userid != null && userid.equals(getProfileUserId());
	}

	public boolean isProfileUserEmail(String email) {
		final SCProfile profile = getProfile();
		return email != null && profile != null && email.equalsIgnoreCase(profile.getEmail());
	}

	/**
	 * SMS are sent only from a verified own number.
	 */
	public boolean isSmsAvailable() {
		final SCProfile profile = getProfile();
		return profile != null && profile.isOwnNumberVerified();
	}

	public SCCallMeLink getCallMeLink() {
		final SCProfile profile = getProfile();
		return profile != null ? profile.getCallMeLink() : null;
	}

	/**
	 * True for the friend entry that stands for the user's own call-me link.
	 */
	public boolean isCallmeLink(SCFriendData friend) {
		final SCCallMeLink link = getCallMeLink();
		return friend != null && link != null && link.getId() != null && link.getId().equals(friend.getId());
	}

	public String getDisplayName() {
		final SCProfile profile = getProfile();
		if (profile == null) {
			return null;
		}
		final String first = profile.getFirstName() != null ? profile.getFirstName() : "";
		final String last = profile.getLastName() != null ? profile.getLastName() : "";
		final String name = (first + " " + last).trim();
		return name.length() > 0 ? name : profile.getEmail();
	}

	public String getImage(boolean large) {
		final SCProfile profile = getProfile();
		if (profile == null) {
			return null;
		}
		return large ? profile.getLargeImage() : profile.getSmallImage();
	}
}

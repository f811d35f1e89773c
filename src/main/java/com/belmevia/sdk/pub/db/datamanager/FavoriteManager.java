package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.j256.ormlite.stmt.SelectArg;

import java.util.List;

/**
 * Looks up the stored favorite flag of a user, given the user id or the e-mail address.
 */
public class FavoriteManager {

	public static boolean isFavorite(String userIdOrEmail) {
		try {
			SCFavoriteData favorite = SCFavoriteData.dao().queryForId(userIdOrEmail);
			if (favorite == null) {
				final List<SCFriendData> friends = SCFriendData.dao().queryBuilder().where().eq(SCFriendData.EMAIL, new SelectArg(userIdOrEmail)).query();
				if (!friends.isEmpty()) {
					favorite = SCFavoriteData.dao().queryForId(friends.get(0).getId());
				}
			}
			return favorite != null && favorite.isFavorite();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

/*
 * ORMLite row for a friend's favorite flag, with the friend's user id as the primary key, so each
 * friend has at most one row. The no-argument constructor is used by ORMLite.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Favorite flag of a friend, keyed by the friend's user id.
 */
@DatabaseTable(tableName = "c2call_favorite")
public class SCFavoriteData extends SCBaseData<String> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String IS_FAVORITE = "is_favorite";

	@DatabaseField(columnName = _ID, id = true)
	private String _id;

	/**
	 * Defaults to false until setFavorite is called, so a new row is not a favorite.
	 */
	@DatabaseField(columnName = IS_FAVORITE)
	private boolean _isFavorite;

	public SCFavoriteData() {
	}

	public SCFavoriteData(String userid) {
		_id = userid;
	}

	public static ObservableDao<SCFavoriteData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCFavoriteData.class);
	}

	@Override
	public String getId() {
		return _id;
	}

	public boolean isFavorite() {
		return _isFavorite;
	}

	public void setFavorite(boolean favorite) {
		_isFavorite = favorite;
	}
}

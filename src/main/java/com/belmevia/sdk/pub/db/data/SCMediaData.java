/*
 * Plain ORMLite row with no XML mapping, keyed by the id of its message so both can be looked up
 * with one key. Every field besides the id is a nullable string. The class only holds these
 * values; callers fill them in and store the row through dao().
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Local state of a rich media message, sharing the message's id: the media key, the local file
 * and thumbnail paths, and a readable description of the content.
 */
@DatabaseTable(tableName = "c2call_media")
public class SCMediaData extends SCBaseData<String> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names for the annotations below and for query builders.
	 */
	public static final String MEDIA_KEY = "media_key";
	public static final String LOCATION = "location";
	public static final String THUMB_LOCATION = "thumb_location";
	public static final String MEDIA_TEXT = "media_text";

	/**
	 * Assigned by the caller through the id constructor or setId, not generated by the database.
	 */
	@DatabaseField(columnName = _ID, id = true)
	private String _id;

	@DatabaseField(columnName = MEDIA_KEY, canBeNull = true)
	private String _mediaKey;

	@DatabaseField(columnName = LOCATION, canBeNull = true)
	private String _location;

	@DatabaseField(columnName = THUMB_LOCATION, canBeNull = true)
	private String _thumbLocation;

	@DatabaseField(columnName = MEDIA_TEXT, canBeNull = true)
	private String _mediaText;

	/**
	 * No-argument constructor ORMLite needs when it builds rows read from the table.
	 */
	public SCMediaData() {
	}

	/**
	 * Use this constructor with the message's id so the media row shares that key.
	 */
	public SCMediaData(String id) {
		_id = id;
	}

	public static ObservableDao<SCMediaData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCMediaData.class);
	}

	@Override
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getMediaKey() {
		return _mediaKey;
	}

	public void setMediaKey(String mediaKey) {
		_mediaKey = mediaKey;
	}

	public String getLocation() {
		return _location;
	}

	public void setLocation(String location) {
		_location = location;
	}

	public String getThumbLocation() {
		return _thumbLocation;
	}

	public void setThumbLocation(String thumbLocation) {
		_thumbLocation = thumbLocation;
	}

	public String getMediaText() {
		return _mediaText;
	}

	public void setMediaText(String mediaText) {
		_mediaText = mediaText;
	}
}

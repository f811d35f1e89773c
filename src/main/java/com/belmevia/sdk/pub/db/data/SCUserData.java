/*
 * A key/value pair a friend published, mapped to the UserData XML element and to a table row with
 * a generated id. The Key attribute, the Public attribute and the text map to columns. The owning
 * friend is a foreign key with no XML mapping, so parsed entries get it through setUser, while
 * code-built ones get it from the constructor. The key has no setter once the object is built.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A keyed value a friend published. In XML: &lt;UserData Key="k" Public="true"&gt;value&lt;/UserData&gt;.
 */
@Root(name = "UserData", strict = false)
@DatabaseTable(tableName = "c2call_userdata")
public class SCUserData extends SCBaseData<Long> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String USERID = "userid";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String PUBLIC = "public";

	@DatabaseField(columnName = _ID, generatedId = true)
	private Long _id;

	/**
	 * Stored as the friend's id column only; it must be set before storing for the row to be
	 * linked.
	 */
	@DatabaseField(columnName = USERID, foreign = true, canBeNull = true)
	private SCFriendData _user;

	@DatabaseField(columnName = KEY, canBeNull = true)
	@Attribute(name = "Key", required = false)
	private String _key;

	@DatabaseField(columnName = VALUE, canBeNull = true)
	@Text(required = false)
	private String _value;

	/**
	 * A primitive: a missing Public attribute leaves false.
	 */
	@DatabaseField(columnName = PUBLIC)
	@Attribute(name = "Public", required = false)
	private boolean _isPublic;

	public SCUserData() {
	}

	/**
	 * Builds a stub SCFriendData that carries only the id, which is enough for ORMLite to write
	 * the userid column. A null userid leaves the entry without an owner.
	 */
	public SCUserData(String userid, String key, String value, boolean isPublic) {
		_user = userid != null ? new SCFriendData(userid) : null;
		_key = key;
		_value = value;
		_isPublic = isPublic;
	}

	public static ObservableDao<SCUserData, Long> dao() {
		return DatabaseHelper.getDefaultDao(SCUserData.class);
	}

	@Override
	public Long getId() {
		return _id;
	}

	public void setUser(SCFriendData user) {
		_user = user;
	}

	public SCFriendData getUser() {
		return _user;
	}

	public String getKey() {
		return _key;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	public boolean isPublic() {
		return _isPublic;
	}

	public void setPublic(boolean isPublic) {
		_isPublic = isPublic;
	}
}

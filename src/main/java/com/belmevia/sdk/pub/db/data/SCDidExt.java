/*
 * Maps one extra number of a friend to an ORMLite row and a Simple XML element. strict = false
 * skips unknown XML parts, and the no-argument constructor lets both libraries create instances.
 * dao() hands out the shared DAO for this table.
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
 * An additional phone number (DID) of a friend, by its index. In XML:
 * &lt;DidNumberExt didNum="1"&gt;number&lt;/DidNumberExt&gt;.
 */
@Root(name = "DidNumberExt", strict = false)
@DatabaseTable(tableName = "c2call_didext")
public class SCDidExt extends SCBaseData<Long> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String USERID = "userid";
	public static final String DIDNUM = "didnum";
	public static final String NUMBER = "number";

	/**
	 * Row key generated by the database; it stays null until the row is stored.
	 */
	@DatabaseField(columnName = _ID, generatedId = true)
	private Long _id;

	/**
	 * A foreign field stores only the friend's id in the userid column.
	 */
	@DatabaseField(columnName = USERID, foreign = true, canBeNull = true)
	private SCFriendData _user;

	/**
	 * A missing didNum attribute leaves the int default of 0.
	 */
	@DatabaseField(columnName = DIDNUM)
	@Attribute(name = "didNum", required = false)
	private int _didnum;

	@DatabaseField(columnName = NUMBER, canBeNull = true)
	@Text(required = false)
	private String _number;

	public SCDidExt() {
	}

	public SCDidExt(String userid, int didnum, String number) {
		// Builds a friend object from the id alone, so the foreign column gets that id; a null
		// userid leaves the row without a user.
		_user = userid != null ? new SCFriendData(userid) : null;
		_didnum = didnum;
		_number = number;
	}

	public static ObservableDao<SCDidExt, Long> dao() {
		return DatabaseHelper.getDefaultDao(SCDidExt.class);
	}

	@Override
	public Long getId() {
		return _id;
	}

	public void setUser(SCFriendData user) {
		_user = user;
	}

	public int getDidnum() {
		return _didnum;
	}

	public String getNumber() {
		return _number;
	}

	public void setNumber(String number) {
		_number = number;
	}
}

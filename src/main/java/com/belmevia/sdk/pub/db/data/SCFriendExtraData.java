/*
 * Maps one address-book contact to an ORMLite table row and to a Simple XML element, so a parsed
 * ContactList entry can be stored as it is. Phone numbers arrive as inline Phone elements in
 * _phoneNumbers. linkForeignCollections sets each number's extra field to this contact, which
 * gives the rows their extraid key. getManager creates one BaseFriendManager per instance on first
 * use. getDisplayName builds a label from the name parts and falls back to the e-mail.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.datamanager.BaseFriendManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A contact of the user's server-side address book (element C2CallContact of the ContactList
 * reply), with its phone numbers.
 */
@Root(name = "C2CallContact", strict = false)
@DatabaseTable(tableName = "c2call_friend_extra")
public class SCFriendExtraData extends SCBaseData<String> implements IBaseFriendData, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names shared by the field annotations; query builders can use them as well.
	 */
	public static final String EMAIL = "email";
	public static final String FIRST_NAME = "firstname";
	public static final String LAST_NAME = "lastname";
	public static final String USERTYPE = "usertype";
	public static final String PHONE_NUMBERS = "phone_numbers";

	/**
	 * The primary key is the server's ContactId, not a generated value, so it stays null when the
	 * element is absent.
	 */
	@DatabaseField(columnName = _ID, id = true)
	@Element(name = "ContactId", required = false)
	private String _id;

	@DatabaseField(columnName = EMAIL, canBeNull = true)
	@Element(name = "EMail", required = false)
	private String _email;

	@DatabaseField(columnName = FIRST_NAME, canBeNull = true)
	@Element(name = "Firstname", required = false)
	private String _firstname;

	@DatabaseField(columnName = LAST_NAME, canBeNull = true)
	@Element(name = "Name", required = false)
	private String _lastname;

	/**
	 * A primitive with no setter: an absent UserType element leaves 0, and the value only comes
	 * from parsing or loading.
	 */
	@DatabaseField(columnName = USERTYPE)
	@Element(name = "UserType", required = false)
	private int _userType;

	/**
	 * Loaded eagerly with the row. Inline means the Phone elements sit directly under
	 * C2CallContact with no wrapper element. The field starts as an empty list for contacts built
	 * in code.
	 */
	@ForeignCollectionField(eager = true, columnName = PHONE_NUMBERS)
	@ElementList(required = false, inline = true, entry = "Phone")
	private Collection<SCPhoneData> _phoneNumbers = new ArrayList<SCPhoneData>();

	/**
	 * Transient, so it is not serialized; after deserialization it is null and getManager builds
	 * it again.
	 */
	private transient BaseFriendManager<SCFriendExtraData> _manager;

	/**
	 * No-argument constructor used by ORMLite and Simple XML to create instances by reflection.
	 */
	public SCFriendExtraData() {
	}

	public SCFriendExtraData(String id) {
		_id = id;
	}

	public static ObservableDao<SCFriendExtraData, String> dao() {
		return DatabaseHelper.getDefaultDao(SCFriendExtraData.class);
	}

	/**
	 * Points each phone number back at this contact before they are stored.
	 */
	public void linkForeignCollections() {
		// setPhoneNumbers may have stored null, so the loop is skipped in that case.
		if (_phoneNumbers != null) {
			for (SCPhoneData p : _phoneNumbers) {
				p.setExtra(this);
			}
		}
	}

	@Override
	public synchronized BaseFriendManager<SCFriendExtraData> getManager() {
		// The null check runs under the object lock, so concurrent callers get the same manager
		// instance.
		if (_manager == null) {
			_manager = new BaseFriendManager<SCFriendExtraData>(this);
		}
		return _manager;
	}

	@Override
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	@Override
	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = email;
	}

	@Override
	public String getFirstname() {
		return _firstname;
	}

	public void setFirstname(String firstname) {
		_firstname = firstname;
	}

	@Override
	public String getLastname() {
		return _lastname;
	}

	public void setLastname(String lastname) {
		_lastname = lastname;
	}

	@Override
	public int getUserType() {
		return _userType;
	}

	@Override
	public Collection<SCPhoneData> getPhoneNumbers() {
		return _phoneNumbers;
	}

	public void setPhoneNumbers(Collection<SCPhoneData> phoneNumbers) {
		_phoneNumbers = phoneNumbers;
	}

	@Override
	public String getDisplayName() {
		// Null parts count as empty before trimming. Firstname "Ann" with a null lastname gives
		// "Ann " and then "Ann". Both null give " ", which trims to "", so the e-mail is returned,
		// and that may also be null.
		final String name = ((_firstname != null ? _firstname : "") + " " + (_lastname != null ? _lastname : "")).trim();
		return StringExtra2.isEmpty(name) ? _email : name;
	}
}

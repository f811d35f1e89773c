/*
 * One phone number row owned either by a friend (userid) or by an address-book contact (extraid).
 * Both foreign keys are nullable, and the owner constructor sets at most one of them based on the
 * owner's class. XML parsing fills only the number and its type, so owners are attached afterwards
 * through setUser or setExtra. toString renders the row as "type:number".
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.datamanager.PhoneManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A phone number of a friend (column userid) or of a phone book contact (column extraid). In XML:
 * &lt;Phone numberType="NT_MOBILE"&gt;number&lt;/Phone&gt;.
 */
@Root(name = "Phone", strict = false)
@DatabaseTable(tableName = "c2call_phone")
public class SCPhoneData extends SCBaseData<Long> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String NUMBER = "number";
	public static final String NUMBER_TYPE = "number_type";
	public static final String USERID = "userid";
	public static final String EXTRAID = "extraid";

	/**
	 * Generated on insert, so it is null until the row is created; there is no setter.
	 */
	@DatabaseField(columnName = _ID, generatedId = true)
	private Long _id;

	@DatabaseField(columnName = NUMBER, canBeNull = true)
	@Text(required = false)
	private String _number;

	@DatabaseField(columnName = NUMBER_TYPE, canBeNull = true)
	@Attribute(name = "numberType", required = false)
	private String _numberType;

	/**
	 * Only one of _user and _extra is meant to be set. An owner of any other IBaseFriendData class
	 * leaves both null.
	 */
	@DatabaseField(columnName = USERID, foreign = true, canBeNull = true)
	private SCFriendData _user;

	@DatabaseField(columnName = EXTRAID, foreign = true, canBeNull = true)
	private SCFriendExtraData _extra;

	/**
	 * Transient; getManager creates it again on demand after deserialization.
	 */
	private transient PhoneManager _manager;

	public SCPhoneData() {
	}

	public SCPhoneData(String number, SCPhoneNumberType type, IBaseFriendData owner) {
		// Stores the enum's string form; a null type throws NullPointerException here.
		this(number, type.toString(), owner);
	}

	/**
	 * The owner is linked as friend or as phone book contact, by its class.
	 */
	public SCPhoneData(String number, String numberType, IBaseFriendData owner) {
		_number = number;
		_numberType = numberType;
		// instanceof is false for null, so a null owner leaves both links unset.
		if (owner instanceof SCFriendData) {
			_user = (SCFriendData) owner;
		} else if (owner instanceof SCFriendExtraData) {
			_extra = (SCFriendExtraData) owner;
		}
	}

	public static ObservableDao<SCPhoneData, Long> dao() {
		return DatabaseHelper.getDefaultDao(SCPhoneData.class);
	}

	public synchronized PhoneManager getManager() {
		// Created on first call under the object lock, so every caller shares one PhoneManager.
		if (_manager == null) {
			_manager = new PhoneManager(this);
		}
		return _manager;
	}

	@Override
	public Long getId() {
		return _id;
	}

	public String getNumber() {
		return _number;
	}

	public void setNumber(String number) {
		_number = number;
	}

	public String getNumberType() {
		return _numberType;
	}

	public void setNumberType(String numberType) {
		_numberType = numberType;
	}

	public SCFriendData getUser() {
		return _user;
	}

	public void setUser(SCFriendData user) {
		_user = user;
	}

	public SCFriendExtraData getExtra() {
		return _extra;
	}

	public void setExtra(SCFriendExtraData extra) {
		_extra = extra;
	}

	@Override
	public String toString() {
		// Type "NT_MOBILE" with number "555" gives "NT_MOBILE:555"; a null part prints as "null".
		return _numberType + ":" + _number;
	}
}

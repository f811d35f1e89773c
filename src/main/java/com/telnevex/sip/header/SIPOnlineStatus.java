package com.telnevex.sip.header;

import java.text.ParseException;

import javax_c2call.sip.header.ExtensionHeader;

/**
 * Extension SIP header named X-OnlineStatus whose value is a single integer status, normally one
 * of the OS_ constants. No constant is defined for 8.
 */
public class SIPOnlineStatus implements ExtensionHeader {

	/**
	 * Online Status: Offline.
	 */
	public static final int OS_OFFLINE = 0;

	/**
	 * Online Status: Online.
	 */
	public static final int OS_ONLINE = 1;

	/**
	 * Online Status: Forward Call.
	 */
	public static final int OS_FORWARDED = 2;

	/**
	 * Online Status: Appear Offline.
	 */
	public static final int OS_INVISIBLE = 3;

	/**
	 * Online Status: Away.
	 */
	public static final int OS_AWAY = 4;

	/**
	 * Online Status: Busy.
	 */
	public static final int OS_BUSY = 5;

	/**
	 * Online Status: CallMe.
	 */
	public static final int OS_CALLME = 6;

	/**
	 * Online Status: Online Video.
	 */
	public static final int OS_ONLINEVIDEO = 7;

	/**
	 * Online Status: Push Call.
	 */
	public static final int OS_PUSHCALL = 9;

	// ///////////////////////////////////////////////////////////////////////////
	// Member & Definitions
	// ///////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 24568200309L;

	public static final String NAME = "X-OnlineStatus";
	private Integer onlineStatus;

	public SIPOnlineStatus() {
		super();
	}

	public SIPOnlineStatus(int status) {
		super();
		setOnlineStatus(status);
	}

	/**
	 * A null status is accepted and leaves the header without a value.
	 */
	public SIPOnlineStatus(Integer status) {
		super();
		setOnlineStatus(status);
	}

	public SIPOnlineStatus(String status) throws ParseException {
		super();
		setValue(status);
	}

	@Override
	public String getValue() {
		// With no status set, the value is null, not an empty string.
		return (onlineStatus != null) ? onlineStatus.toString() : null;
	}

	@Override
	public void setValue(String value) throws ParseException {
		// A non-numeric or null value is reported as the declared ParseException.
		try {
			this.onlineStatus = new Integer(value);
		} catch (NumberFormatException e) {
			throw new ParseException(value, 0);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	public Integer getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int status) {
		this.onlineStatus = new Integer(status);
	}

	public void setOnlineStatus(Integer onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	@Override
	public Object clone() {
		// The field is an Integer, so this picks the Integer constructor and a null status is
		// copied as null instead of being unboxed.
		return new SIPOnlineStatus(this.onlineStatus);
	}
}

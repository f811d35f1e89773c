/*
 * Message notification that carries message text, a message id, a line, an original text and an
 * action type on top of the user id. The parcel constructor reads fields in the order
 * writeToParcel writes them: base fields, uid, message, action ordinal, mid, line, orig. The
 * rich-message helpers search both the display message and the original text for SCRichMessageType
 * prefixes.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.os.Parcel;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.common.SCRichMessageType;

public class SCMessageNotification extends SCBaseFriendNotification {
	/**
	 * Lets Android rebuild instances from a Parcel through the protected parcel constructor.
	 */
	public static final Creator<SCMessageNotification> CREATOR = new Creator<SCMessageNotification>() {

		@Override
		public SCMessageNotification createFromParcel(Parcel source) {
			return new SCMessageNotification(source);
		}

		@Override
		public SCMessageNotification[] newArray(int size) {
			return new SCMessageNotification[size];
		}
	};

	private String _message;
	private String _mid;
	private String _line;
	private String _orig;
	private SCMessageActionType _actionType = SCMessageActionType.None;

	/**
	 * Any change to writeToParcel must be mirrored here field for field, or every later read gets
	 * the wrong value.
	 */
	protected SCMessageNotification(Parcel source) {
		super.readFromParcel(source);
		_message = source.readString();
		int id = source.readInt();
		_actionType = id == -1 ? null : SCMessageActionType.values()[id];
		_mid = source.readString();
		_line = source.readString();
		_orig = source.readString();
	}

	/**
	 * The original text is not set here and stays null until setOrig is called.
	 */
	public SCMessageNotification(String message, String uid, String line, String mid,
								 SCMessageActionType actionType, SCEventSource source) {
		super(NotificationType.Message, uid, source);
		_message = message;
		_actionType = actionType;
		_mid = mid;
		_line = line;
	}
	
	public SCMessageNotification(){
		this(SCEventSource.UNSPECIFIED);
	}
	
	public SCMessageNotification(SCEventSource source){
		this(null, source);
	}
	
	public SCMessageNotification(String uid, SCEventSource source){
		// Delegates with a null message, mid and action type, so the None initializer ends up
		// replaced by null.
		this(null, uid, null, null, source);
	}

	public SCMessageNotification(String message, String uid, String mid, SCMessageActionType actionType, SCEventSource source) {
		this(message, uid, null, mid, actionType, source);
	}
	
	/**
	 * Drops everything up to and including the first colon of the trimmed message, without
	 * trimming what follows, so "Bob: hi" gives " hi". Text without a colon is returned trimmed.
	 */
	public String getMessageWithoutPrefix(){
		String str = StringExtra2.nullToEmpty(getDisplayMessage()).trim();
		int sep = str.indexOf(":");
		return (sep >= 0 ? str.substring(sep + 1, str.length()): str);
	}

	public SCRichMessageType getRichMessageType(){
		final String m = StringExtra2.nullToEmpty(getDisplayMessage()).trim();
		final String r = StringExtra2.nullToEmpty(getOrig()).trim();

		// Types are tried in toArray order, and the first whose prefix occurs anywhere in either
		// string wins. The result is null when none matches.
		for (SCRichMessageType type : SCRichMessageType.toArray()) {
			if(m.contains(type.getPrefix()) || r.contains((type.getPrefix()))){
				return type;
			}
		}

		return null;
	}

	public String getRichMessageKey(){
		final String m = StringExtra2.nullToEmpty(getDisplayMessage()).trim();
		final String r = StringExtra2.nullToEmpty(getOrig()).trim();

		// For each type the message is searched before the original text, so an earlier type found
		// only in the original beats a later type found in the message. The result runs from the
		// prefix to the end of that string, e.g. a prefix at index 4 returns the text from index 4
		// on.
		for (SCRichMessageType type : SCRichMessageType.toArray()) {
			int sep = m.indexOf(type.getPrefix());
			if(sep >= 0){
				return m.substring(sep);
			} else {
				sep = r.indexOf(type.getPrefix());
				if(sep >= 0){
					return r.substring(sep);
				}
			}
		}

		return null;
	}


	public String getOrig() {
		return _orig;
	}

	public void setOrig(String orig) {
		this._orig = orig;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(_message);
		dest.writeInt(_actionType == null ? -1 : _actionType.ordinal());
		dest.writeString(_mid);
		dest.writeString(_line);
		dest.writeString(_orig);
	}

	public String getRawMessage() {
		return _message;
	}

	/**
	 * Returns the same field as getRawMessage. The prefix and rich-message helpers read this
	 * getter, so an override of it changes what they parse.
	 */
	public String getDisplayMessage() {
		return _message;
	}

	public void setMessage(String message) {
		this._message = message;
	}

	public String getMid() {
		return _mid;
	}

	public void setMid(String m) {
		this._mid = m;
	}

	public SCMessageActionType getActionType() {
		return _actionType;
	}

	public void setActionType(SCMessageActionType actionType) {
		this._actionType = actionType;
	}

	public String getLine() {
		return _line;
	}

	public void setLine(String _line) {
		this._line = _line;
	}

	@Override
	public String toString() {
		return "SCMessageNotification{" +
				"_source=" + getSource() +
				", _uid=" + getUid() +
				", _actionType=" + _actionType +
				", _mid='" + _mid + '\'' +
				", _line='" + _line + '\'' +
				"_message='" + _message + '\'' +
				"_orig='" + _orig + '\'' +
				"} " + super.toString();
	}

}

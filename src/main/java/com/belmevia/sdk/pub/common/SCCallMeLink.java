/*
 * Holds a link id and an active flag in an object that is both a binder stub and a Parcelable. The
 * full link string is built from the id on the first getLink call and then cached, and
 * _isLinkValid says whether that cache matches the current id. create builds an instance from the
 * attributes of an XML document's root element.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.common.aidl.ICallMeLink;
import com.belmevia.sdk.lib.contact2.StringExtra2;

import org.w3c.dom.Document;

public class SCCallMeLink extends ICallMeLink.Stub implements Parcelable{
	private static final String __attrLinkId = "linkid";
	private static final String __attrActive = "active";
	private String _id;
	private String _link;
	private boolean _isActive;
	private boolean _isLinkValid = false;

	public SCCallMeLink() {
	}

	public SCCallMeLink(Parcel in) {
		_id = in.readString();
		_link = in.readString();
		boolean bools[] = new boolean[2];
		in.readBooleanArray(bools);
		_isActive = bools[0];
		_isLinkValid = bools[1];

	}


	public SCCallMeLink(SCCallMeLink src) {
		if (src != null) {
			this._id = src._id;
			this._link = src._link;
			this._isActive = src._isActive;
			this._isLinkValid = src._isLinkValid;
		}

	}

	public SCCallMeLink(String id, boolean isActive) {
		setId(id);
		setActive(isActive);
	}

	/**
	 * Clears the cache flag, so the next getLink rebuilds the link from the new id.
	 */
	public void setId(String id) {
		_id = id;
		_isLinkValid = false;
	}

	public String getId() {
		return _id;
	}

	public void setActive(boolean isActive) {
		this._isActive = isActive;
	}

	public boolean isActive() {
		return _isActive;
	}

	/**
	 * An empty id yields an empty string. Otherwise the id is appended to a fixed base address.
	 */
	public String getLink() {
		if (!_isLinkValid) {
			_link = StringExtra2.isEmpty(_id) ? "" : "http://www.linkhost.example/callme/index.html?id=" + _id;
			_isLinkValid = true;
		}
		return _link;
	}

	@Override
	public String toString() {
		return "CallMeLink [_id=" + _id + ", _link=" + _link + ", _isActive="
				+ _isActive + ", _isLinkValid=" + _isLinkValid + "]";
	}


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Both the linkid and active attributes on the root element must be non-empty. active is true
	 * only for the exact text "true", so "TRUE" or "1" mean inactive. Missing attributes or any
	 * exception give null.
	 */
	public static SCCallMeLink create(Document doc) {
		SCCallMeLink ret = null;
		try {
			if (doc != null && doc.getDocumentElement() != null) {
				String linkId = doc.getDocumentElement().getAttribute(__attrLinkId);
				String isActive = doc.getDocumentElement().getAttribute(__attrActive);
				if (! (StringExtra2.isEmpty(linkId) || StringExtra2.isEmpty(isActive))) {
					boolean active = isActive.equals("true");
					ret = new SCCallMeLink(linkId, active);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	public static final Parcelable.Creator<SCCallMeLink> CREATOR  = new Parcelable.Creator<SCCallMeLink>() {

		@Override
		public SCCallMeLink createFromParcel(Parcel source) {
			return new SCCallMeLink(source);
		}

		@Override
		public SCCallMeLink[] newArray(int size) {
			return new SCCallMeLink[size];
		}
	};
	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeString(_link);
		dest.writeBooleanArray(new boolean[] {
				_isActive,
				_isLinkValid
		});
	}
}

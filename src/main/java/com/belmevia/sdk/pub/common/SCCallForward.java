/*
 * Holds a call-forwarding setting, a flag plus a target, and moves it between processes as a
 * Parcelable. The flag alone does not make forwarding take effect, because isEnabled also requires
 * a non-empty target.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.contact2.StringExtra2;

public class SCCallForward implements Parcelable {
	
	private boolean _enableForward;
	private String	_forwardTo;
	
	public SCCallForward() {
		
	}

	/**
	 * Copy constructor that reads src's fields directly, so src must not be null.
	 */
	public SCCallForward(SCCallForward src) {
		this._enableForward = src._enableForward;
		this._forwardTo = src._forwardTo;
	}

    /**
     * Reads the fields in the order writeToParcel writes them, with the flag stored as an int
     * where non-zero means true. The two methods must change together.
     */
    public SCCallForward(Parcel in) {
        _enableForward = in.readInt() != 0;
        _forwardTo = in.readString();
    }
	
	public SCCallForward(boolean enableForward, String forwardTo) {
		setEnableForward(enableForward);
		setForwardTo(forwardTo);
	}

	public void setEnableForward(boolean enableForward) {
		this._enableForward = enableForward;
	}

	public boolean isEnableForward() {
		return _enableForward;
	}

	public void setForwardTo(String forwardTo) {
		this._forwardTo = forwardTo;
	}

	public String getForwardTo() {
		return _forwardTo;
	}

	/**
	 * An enabled flag with a null or empty target still counts as disabled.
	 */
	public boolean isEnabled() {
		return (_enableForward && !StringExtra2.isEmpty(_forwardTo));
	}

	@Override
	public String toString() {
		return "CallForward [_enableForward=" + _enableForward
				+ ", _forwardTo=" + _forwardTo + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_enableForward ? 1 : 0);
		dest.writeString(_forwardTo);
	}

    public static final Parcelable.Creator<SCCallForward> CREATOR
            = new Parcelable.Creator<SCCallForward>() {
        public SCCallForward createFromParcel(Parcel in) {
            return new SCCallForward(in);
        }

        public SCCallForward[] newArray(int size) {
            return new SCCallForward[size];
        }
    };
}

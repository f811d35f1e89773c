package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An attachment to send as rich message. type: 0 location, 1 Google place, 2 friends, 3 media.
 */
public abstract class SCBaseRichMessageSendObject implements Parcelable {

	public final int type;
	public String userid;
	public final String text;

	protected SCBaseRichMessageSendObject(int type, String userid, String text) {
		this.type = type;
		this.userid = userid;
		this.text = text;
	}

	protected SCBaseRichMessageSendObject(Parcel source) {
		type = source.readInt();
		userid = source.readString();
		text = source.readString();
	}

	/**
	 * Preview of the attachment, or null when there is none.
	 */
	public abstract Bitmap createThumb(Context context, int width, int height);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(userid);
		dest.writeString(text);
	}
}

/*
 * Describes a local file to upload and send, parcelled as the base fields, then the bucket, then
 * the path. The bucket also picks the kind of thumbnail: createThumb turns it into an
 * SCRichMessageType and hands that, with the path, to MediaUtil.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

/**
 * A file (image, video, audio, vCard, other) to upload to its bucket and send.
 */
public class SCMediaSendObject extends SCBaseRichMessageSendObject {

	public static final Creator<SCMediaSendObject> CREATOR = new Creator<SCMediaSendObject>() {

		@Override
		public SCMediaSendObject[] newArray(int size) {
			return new SCMediaSendObject[size];
		}

		@Override
		public SCMediaSendObject createFromParcel(Parcel source) {
			return new SCMediaSendObject(source);
		}
	};

	public final AwsBucket bucket;
	public final String path;

	public SCMediaSendObject(String userid, AwsBucket bucket, String path) {
		// Passes 3 as the base's first argument, where the location and place objects pass 0 and
		// 1.
		super(3, userid, null);
		this.bucket = bucket;
		this.path = path;
	}

	public SCMediaSendObject(Parcel source) {
		super(source);
		// Read in the order writeToParcel writes them, bucket before path; changing one side alone
		// would misread the parcel.
		bucket = source.readParcelable(AwsBucket.class.getClassLoader());
		path = source.readString();
	}

	@Override
	public Bitmap createThumb(Context context, int width, int height) {
		// The message type comes from the bucket, so the same path can yield a different preview
		// under another bucket.
		return MediaUtil.createThumb(context, path, SCRichMessageType.create(bucket), width, height);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(bucket, flags);
		dest.writeString(path);
	}
}

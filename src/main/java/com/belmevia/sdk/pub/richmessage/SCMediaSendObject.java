package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;

import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

/**
 * A file (image, video, audio, vCard, other) to upload to its bucket and send.
 */
public class SCMediaSendObject extends SCBaseRichMessageSendObject {

	public final AwsBucket bucket;
	public final String path;

	public SCMediaSendObject(String userid, AwsBucket bucket, String path) {
		super(3, userid, null);
		this.bucket = bucket;
		this.path = path;
	}

	@Override
	public Bitmap createThumb(Context context, int width, int height) {
		return MediaUtil.createThumb(context, path, SCRichMessageType.create(bucket), width, height);
	}
}

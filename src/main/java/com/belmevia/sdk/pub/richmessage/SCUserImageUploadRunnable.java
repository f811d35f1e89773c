/*
 * Uploads one local file to the UserImage bucket with no recipients and no listener, using
 * AwsUploadWorker's upload logic.
 */
package com.belmevia.sdk.pub.richmessage;

import com.belmevia.sdk.lib.service.AwsUploadWorker;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

public class SCUserImageUploadRunnable extends AwsUploadWorker {

	public SCUserImageUploadRunnable(SCRichMessagingManager manager, String localFile) {
		super(manager, (String[])null, localFile, AwsBucket.UserImage, null);
	}
}

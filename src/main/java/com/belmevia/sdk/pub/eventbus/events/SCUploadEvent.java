/*
 * Transfer event fixed to the Upload type. Each constructor hands the key, download type, file
 * path and state to the base class, adding either a progress value or a tag.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;

/**
 * State or progress of one upload.
 */
public class SCUploadEvent extends SCBaseTransferEvent {

	public SCUploadEvent(String key, SCDownloadType downloadType, String path, SCDownloadState state) {
		super(TransferType.Upload, key, downloadType, path, state);
	}

	public SCUploadEvent(String key, SCDownloadType downloadType, String path, SCDownloadState state, int progress) {
		super(TransferType.Upload, key, downloadType, path, state, progress);
	}

	/**
	 * Passes -1 in the progress slot, since this variant carries a tag instead of a progress
	 * value.
	 */
	public SCUploadEvent(String key, SCDownloadType downloadType, String path, SCDownloadState state, Object tag) {
		super(TransferType.Upload, key, downloadType, path, state, -1, tag);
	}
}

/*
 * A download-typed transfer event. Each constructor fixes TransferType.Download and passes the
 * key, the download type, the file path and the state on to SCBaseTransferEvent.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;

/**
 * State or progress of one download.
 */
public class SCDownloadEvent extends SCBaseTransferEvent {

	public SCDownloadEvent(String key, SCDownloadType downloadType, String path, SCDownloadState state) {
		super(TransferType.Download, key, downloadType, path, state);
	}

	public SCDownloadEvent(String key, SCDownloadType downloadType, String path, SCDownloadState state, int progress) {
		super(TransferType.Download, key, downloadType, path, state, progress);
	}

	public SCDownloadEvent(String key, SCDownloadType downloadType, String path, SCDownloadState state, Object tag) {
		// The tag variant passes -1 as progress, so it reports a state with a tag attached and no
		// progress value.
		super(TransferType.Download, key, downloadType, path, state, -1, tag);
	}
}

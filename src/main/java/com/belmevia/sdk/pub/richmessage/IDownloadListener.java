package com.belmevia.sdk.pub.richmessage;

import com.belmevia.sdk.pub.core.SCDownloadType;

/**
 * Told of the state and progress of a download or upload, identified by its key.
 */
public interface IDownloadListener {
	void onDownloadStatus(String key, String uri, SCDownloadState status, SCDownloadType downloadType, Object... args);

	void onDownloadProgress(String key, int progress, SCDownloadType downloadType);
}

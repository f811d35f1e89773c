/*
 * Download callback for the rich messaging manager that reacts only when a download reaches
 * Finished, and even then only logs through two deprecated helpers. Progress callbacks are
 * ignored.
 */
package com.belmevia.sdk.pub.richmessage;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.SCDownloadType;

import java.util.Arrays;

public class SCDownloadListener implements IDownloadListener {

	private final SCRichMessagingManager _manager;

	SCDownloadListener(SCRichMessagingManager manager){
		_manager = manager;
	}



	@Override
	public synchronized void onDownloadStatus(String key, String uri, SCDownloadState status, SCDownloadType downloadType,
			Object... args) {
		Ln.d("fc_tmp", "SCDownloadListener.onDownloadStatus() - %s / %s / %s / %s",key, uri, status, Arrays.toString(args));
		
		// Only Finished is handled, so every other state, including Error, ends after the log line
		// above. A null status throws NullPointerException at this switch.
		switch(status){
		case Finished:
			// Both helpers only write a warning and a debug log line.
			saveToMediaStore(key, uri, downloadType, args);
			updateMessageTable(status, key, uri, downloadType, args);
			break;
		}
		

	}

	@Override
	public void onDownloadProgress(String key, int progress, SCDownloadType downloadType) {
		
	}

	@Deprecated
	private void updateMessageTable(SCDownloadState status, String key, String uri, SCDownloadType downloadType,
			Object[] args) {
		
		Ln.w("fc_error", "* * * Warning: DownloadListener.updateMessageTable() - deprecated");
		
		Ln.d("fc_tmp", "SCDownloadListener.updateMessageTable() - status: %s, key: %s, uri: %s, downloadType: %s, args: %s",
				status,
				key,
				uri,
				downloadType,
				Arrays.toString(args));
	}

	@Deprecated
	private void saveToMediaStore(String key, String uri, SCDownloadType downloadType, Object[] args) {
		
		Ln.w("fc_error", "* * * Warning: DownloadListener.saveToMediaStore() - deprecated");
		
		Ln.d("fc_tmp", "SCDownloadListener.saveToMediaStore() - key: %s, uri: %s, downloadType: %s, args: %s",
				key,
				uri,
				downloadType,
				Arrays.toString(args));
	}
}

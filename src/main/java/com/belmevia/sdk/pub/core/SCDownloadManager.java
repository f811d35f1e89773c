/*
 * Downloads stored objects through AwsHandler into local files, one download per key at a time,
 * and decrypts each finished file in place. startDownload registers the caller's listener for the
 * key, marks the key in the pending-progress map and builds a DownloadFile that runs either on the
 * caller's thread or on a fixed pool of four threads. DownloadFile streams the object to disk,
 * updating the pending map and posting progress events as it goes, then decrypts and reports
 * Finished or Error to the listener and the event bus. The pending map doubles as the "already
 * running" guard and as the progress store that getPendingTransfer reads.
 */
package com.belmevia.sdk.pub.core;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.S3Object;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.FileUtil2;
import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.events.SCDownloadEvent;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;
import com.belmevia.sdk.pub.storage.Cache;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SCDownloadManager {

	private static final SCDownloadManager __instance = new SCDownloadManager();

	private final ExecutorService _executor = Executors.newFixedThreadPool(4);
	private final Cache<String, String> _cache = new Cache<String, String>(500);
	/**
	 * Each key maps to at most one listener; this map and the reverse map below are updated
	 * together under the manager's lock so both directions stay consistent.
	 */
	private final Map<String, IDownloadListener> _keyToListenerMap = Collections.synchronizedMap(new HashMap<String, IDownloadListener>());
	private final Map<IDownloadListener, String> _liistenerToUrlKey = Collections.synchronizedMap(new HashMap<IDownloadListener, String>());
	/**
	 * Key to progress percent (0 to 100); a key is present only while its download is running, and
	 * removing it lets the same key be started again.
	 */
	private final Map<String, Integer> _pendingDownloads = Collections.synchronizedMap(new HashMap<String, Integer>());

	public static SCDownloadManager instance() {
		return __instance;
	}

	/**
	 * Binds the listener to the key, replacing any listener already bound to that key; the
	 * replaced listener also loses its reverse entry so it is no longer tied to any key. Returns
	 * false when the listener or the key is null.
	 */
	public synchronized boolean addListener(IDownloadListener listener, String key) {
		if(listener == null || key == null)
			return false;

		IDownloadListener previous = _keyToListenerMap.put(key, listener);
		if(previous != null && previous != listener)
			_liistenerToUrlKey.remove(previous);
		_liistenerToUrlKey.put(listener, key);
		return true;
	}

	/**
	 * Unbinds the listener from whatever key it held and returns true only if it was bound.
	 */
	public synchronized boolean removeListener(IDownloadListener listener) {
		if(listener == null)
			return false;
		String key = _liistenerToUrlKey.remove(listener);
		if(key != null) {
			_keyToListenerMap.remove(key);
			return true;
		}
		return false;
	}

	/**
	 * Returns a buffered stream over the object's content, or null when AWS is unavailable, the
	 * object can't be fetched or any error is thrown; the caller owns and must close the stream.
	 */
	public synchronized InputStream getInputStream(String key) {
		if(!AwsHandler.isAvailable("SCDownloadManager.getInputStream()"))
			return null;

		InputStream ret = null;
		try
		{
			S3Object object = AwsHandler.instance().getS3Object(key);

			if(object == null) {
				Ln.e("fc_error", "* * * Warning DownloadManager.download() - Unable to get S3Object for: %s", key);
				return ret;
			}

			Ln.d("fc_downloadmanager", "getInputStream(): %s", key);
			ret = new BufferedInputStream(object.getObjectContent());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null for an empty key or a key with no running download.
	 */
	public Integer getPendingTransfer(String key) {
		return StringExtra2.isEmpty(key) ? null : _pendingDownloads.get(key);
	}

	/**
	 * A null progress clears the key's entry; an empty key is ignored.
	 */
	public void setPendingTransfer(String mediaKey, Integer progress) {
		if(!StringExtra2.isEmpty(mediaKey)) {
			if(progress == null)
				_pendingDownloads.remove(mediaKey);
			else
				_pendingDownloads.put(mediaKey, progress);
		}
	}

	/**
	 * Passes a null sender id, so decryption always uses the user's own private key.
	 */
	public synchronized String startDownload(final String key, final String destination, final SCDownloadType downloadType, final IDownloadListener listener, boolean synch, final Object arg) {
		return startDownload(key, destination, null, downloadType, listener, synch, arg);
	}

	/**
	 * Returns the destination when the download was started or finished, and null for a null key,
	 * a failed blocking download or any exception. A key that is already pending returns the
	 * destination at once, without starting a second download or registering this listener.
	 */
	public synchronized String startDownload(final String key, final String destination, final String senderId, final SCDownloadType downloadType, final IDownloadListener listener, boolean synch, final Object arg)
	{
		try
		{
			Ln.d("fc_downloadmanager", "SCDownloadManager.startDownload() - %s / %s", key, destination);
			if(key == null) {
				return null;
			}

			if(_pendingDownloads.containsKey(key)) {
				Ln.d("fc_downloadmanager", "SCDownloadManager.startDownload() - download already starded: %s", key);
				return destination;
			}

			// Unbinding first ties the listener only to this key; with a null listener both calls
			// return false and nothing is notified.
			removeListener(listener);
			addListener(listener, key);
			// Marked before running so any concurrent call for the same key takes the early return
			// above.
			_pendingDownloads.put(key, 0);

			final DownloadFile downloadRunnable = new DownloadFile(key, destination, senderId, downloadType, listener, arg);

			// when the flag is set the download is handed to the executor and this call returns at once
			if (synch) {
				new Thread () {
					@Override
					public void run () {
						_executor.execute(downloadRunnable);
					}
				}.start ();
			}
			else {
				// Runs on the calling thread while holding the manager's lock, so other
				// synchronized calls wait until the download ends.
				downloadRunnable.run();
				int error = downloadRunnable.getError();
				if(error != 0) {
					Ln.w("fc_downloadmanager", "* * * Warning: SCDownloadManager.run() - Download failed with error: %d (mediaKey: %s)", error, key);
					return null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Clears the pending entry so the key can be started again.
			onError(key);
			return null;
		}

		return destination;
	}

	private void onError(String mediaKey) {
		_pendingDownloads.remove(mediaKey);
	}

	/**
	 * One download job; _error stays 0 on success, becomes -1 on any failure and -100 when the
	 * service rejects the request for clock skew.
	 */
	private class DownloadFile implements Runnable {
		private final String _key;
		private final String _destination;
		private final String _senderId;
		private final IDownloadListener _listener;
		private final SCDownloadType _downloadType;
		private final Object _arg;
		private int _error;

		public DownloadFile(String key, String destination, String senderId, SCDownloadType downloadType, IDownloadListener listener, Object arg) {
			_key = key;
			_destination = destination;
			_senderId = senderId;
			_listener = listener;
			_downloadType = downloadType;
			_arg = arg;
		}

		public int getError() {
			return _error;
		}

		/**
		 * Picks the user's private key, or the group's key when the sender id resolves to a group
		 * with a stored key pair; lookup errors fall back to the user's key. With no key the file
		 * is left as downloaded. A null result from decryptFile also leaves it unchanged;
		 * otherwise the decrypted copy overwrites the destination. Decryption errors are rethrown,
		 * so run reports them as error -1.
		 */
		public void handleDecryption(String destination) {
			PrivateKey prvKey = SCSecurityFacade.instance().getPrivateKey();
			// files sent to a group are encrypted with the group's key instead of the user's
			if(!StringExtra2.isEmpty(_senderId)) {
				try {
					SCFriendData sender = SCFriendData.dao().queryForId(_senderId);
					Ln.d("fc_tmp", "DownloadFile.handleDecryption() - Resolved Sender: %s", sender);
					if(sender != null && sender.getManager().isGroup()) {
						KeyPair keyPair = SCFriendGroup.loadKeyPair(C2CallSdk.context(), _senderId);
						Ln.d("fc_tmp", "DownloadFile.handleDecryption() - loaded group key: %s", keyPair);
						if(keyPair != null) {
							prvKey = keyPair.getPrivate();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Ln.d("fc_tmp", "SCDownloadManager.handleDecryption() - file: %s - prvkey: %s", destination, prvKey);
			if(prvKey != null) {
				try {
					File file  = new File(destination);
					if(!file.exists()) {
						Ln.w("fc_tmp", "* * * Warning SCDownloadManager.handleDecryption() - file does not exist: %s", destination);
						return;
					}

					String decrypedFile = UserSecurityManager.decryptFile(C2CallSdk.context(), destination, prvKey);
					if(decrypedFile == null) {
						Ln.w("fc_tmp", "SCDownloadManager.handleDecryption() - this file is not encrypted");
						return;
					}
					Ln.d("fc_tmp", "SCDownloadManager.handleDecryption() - decrypted file to: %s", decrypedFile);
					FileUtil2.copyFile(decrypedFile, destination);
					Ln.d("fc_tmp", "SCDownloadManager.handleDecryption() - done.");
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
		}

		@Override
		public void run() {
			// This failure and the missing-object case below set the error but send no status to
			// the listener or the event bus.
			if(!AwsHandler.isAvailable("SCDownloadManager.run()")) {
				_error = -1;
				onError(_key);
				return;
			}

			try {
				S3Object object = AwsHandler.instance().getS3Object(_key);

				if(object == null) {
					Ln.e("fc_error", "* * * Warning SCDownloadManager.run() - Unable to get S3Object for: %s", _key);
					_error = -1;
					_pendingDownloads.remove(_key);
					return;
				}
				Ln.d("fc_downloadmanager", "DOWNLOAD: %s / %s / %s, arg: %s", _key, _downloadType, _destination, _arg);
				notifyDownloadStatus(_key, _destination, SCDownloadState.Started, _downloadType, _arg);

				// Total size used as the progress denominator.
				final long readTotal = object.getObjectMetadata().getContentLength();
				long read = 0;

				InputStream in = new BufferedInputStream(object.getObjectContent());
				OutputStream out = null;
				try {
					out = new FileOutputStream(_destination);
					byte[] buffer = new byte[1024];
					int len;
					while((len = in.read(buffer)) != -1) {
						read += len;
						out.write(buffer, 0, len);
						// Computed in long before the cast: 1024 bytes read of 4096 gives
						// 100*1024/4096 = 25.
						int progress = (int)(100 * read /  readTotal);
						_pendingDownloads.put(_key, progress);
						notifyDownloadProgress(_key, _destination, progress, _downloadType);
					}

					out.flush();
				} finally {
					// Nested so the input stream is closed even when closing the file throws.
					try {
						if(out != null)
							out.close();
					} finally {
						in.close();
					}
				}

				// Runs only after the file is fully written and closed, and before Finished is
				// reported, so listeners see the decrypted file.
				handleDecryption(_destination);

				Ln.d("fc_downloadmanager", "SCDownloadManager.run() - Download finished: %s / %s / %s, arg: %s, listener: %s", _key, _downloadType, _destination, _arg, _listener);
				notifyDownloadStatus(_key, _destination, SCDownloadState.Finished, _downloadType, _arg);
				// Cleared after the Finished notification, so during it getPendingTransfer still
				// returns the last progress.
				_pendingDownloads.remove(_key);
			} catch(AmazonS3Exception e) {
				e.printStackTrace();
				_error = -1;
				onError(_key);
				if(_listener != null) {
					// the device clock differs too much from the server's
					if(e.getStatusCode() == 403 && e.getErrorCode().equals("RequestTimeTooSkewed"))
						_error = -100;

					// The listener receives the error code as the single element of its argument
					// array, for example { -100 } for clock skew.
					Object[] args = getErrorArgs(_error);
					_listener.onDownloadStatus(_key, _destination, SCDownloadState.Error, _downloadType, args);
				}
			} catch(Throwable e) {
				e.printStackTrace();
				_error = -1;
				onError(_key);
				if(_listener != null) {
					Object[] args = getErrorArgs(-1);
					_listener.onDownloadStatus(_key, _destination, SCDownloadState.Error, _downloadType, args);
				}
			}
		}

		/**
		 * The listener gets the caller's extra argument; the event bus event carries key, type,
		 * destination and state only.
		 */
		private void notifyDownloadStatus(String key, String destination, SCDownloadState state, SCDownloadType downloadType, Object arg) {
			if(_listener != null)
				_listener.onDownloadStatus(key, destination, state, downloadType, arg);
			EventBus.getDefault().post(new SCDownloadEvent(key, downloadType, destination, state));
		}

		/**
		 * Progress goes only to the event bus, as a Pending event with the percent; the listener
		 * is not called.
		 */
		protected void notifyDownloadProgress(String key, String destination, int progress, SCDownloadType downloadType) {
			EventBus.getDefault().post(new SCDownloadEvent(key, downloadType, destination, SCDownloadState.Pending, progress));
		}


		private Object [] getErrorArgs(int error){
			return new Object[] { error };
		}
	}

}

/*
 * Refreshes encrypted friend groups in the background, and refreshes friends and message history
 * when a group's stored private key differs afterwards. updateGroupForMessage drops message ids it
 * has already seen, then calls updateGroup. updateGroup lets one update per group id run at a time
 * through groupsInProgress, takes a snapshot of the current key and hands an UpdateGroupTask to a
 * three-thread pool. The task fetches and parses the group XML, reloads the key and compares it
 * with the snapshot. It releases the group id in finally whatever the outcome.
 */
package com.belmevia.sdk.lib.runtime;

import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2Keystore;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.storage.Cache;

import java.security.KeyPair;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SecureGroupLoader
{
	private static SecureGroupLoader instance = new SecureGroupLoader();
	
	public static SecureGroupLoader getInstance() { return instance; }
	
	private final ExecutorService executor;
	
	/**
	 * Keys are message ids. Values stay null because only membership is checked.
	 */
	private final Cache<String, String> messageCache;
	
	private final Set<String> groupsInProgress;
	
	private SecureGroupLoader()
	{
		executor = Executors.newFixedThreadPool(3);
		this.messageCache = new Cache<String, String>(100);
		this.groupsInProgress = new HashSet<String>();
	}
	
	public void updateGroupForMessage(final String gid, final String mid)
	{
		Ln.d("fc_tmp", "SecureGroupLoaderHandler.updateGroupForMessage() - groupid: %s, mid: %s", gid, mid);
		if (messageCache.containsKey(mid)) { 
			Ln.d("fc_tmp", "SecureGroupLoaderHandler.updateGroupForMessage() - message already processed: %s -> ignore", mid);
			return;
		}
		// The id is recorded before the group update, so a repeated delivery of the same message
		// is ignored even if the update is skipped or fails.
		messageCache.put(mid, null);
		this.updateGroup(gid);
	}
	
	public void updateGroup(final String gid)
	{
		Ln.d("fc_tmp", "SecureGroupLoaderHandler.updateGroup() - groupid: %s", gid);
		// The set is shared with worker threads, which remove ids in finally, so every check, add
		// and remove locks on it. A second call for a busy group returns without queuing anything.
		synchronized (groupsInProgress) {
			if (groupsInProgress.contains(gid)) {
				Ln.d("fc_tmp", "SecureGroupLoaderHandler.updateGroup() - already processing groupid: %s -> igonre", gid);
				return;
			}
			else {
				groupsInProgress.add(gid);
			}
		}
		// The key is loaded on the calling thread before the fetch and serves as the baseline for
		// the comparison in run(). It may be null when no key is stored.
		KeyPair keyPair = C2Keystore.instance().loadUserKey(C2CallSdk.context(), gid);
		final UpdateGroupTask task = new UpdateGroupTask(gid, keyPair);
		executor.execute(task);
	}

	private class UpdateGroupTask implements Runnable
	{
		private final String groupId;
		private final String previousPrivateKey;
		
		public UpdateGroupTask(String groupId, KeyPair previousKeyPair) {
			super();
			this.groupId = groupId;
			// The snapshot is kept as a Base64 string without line breaks so run() can compare
			// with equals. It is null when no key existed, and then any later key counts as new.
			this.previousPrivateKey = previousKeyPair != null ? Base64.encodeToString(previousKeyPair.getPrivate().getEncoded(), Base64.NO_WRAP) : null;
		}

		@Override
		public void run() 
		{
			Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - groupid: %s", groupId);
			try
			{
				String xml = C2CallServiceMediator.getInstance().getGroup(groupId);
				
				// Empty XML ends the task early. The finally block still frees the group id.
				if (StringExtra2.isEmpty(xml))
				{
					Ln.w("fc_tmp", "* * * Warning - SecureGroupLoaderHandler.UpdateGroup.run() - groupxml is null");
					return;
				}
				
				SCFriendGroup group = SCFriendGroup.fromXml(xml);
				if (group == null) {
					Ln.w("fc_tmp", "* * * Warning - SecureGroupLoaderHandler.UpdateGroup.run() - group is null, xml was: %s", xml);
					return;
				}
				
				KeyPair keyPair = C2Keystore.instance().loadUserKey(C2CallSdk.context(), groupId);
				Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - new key: %s", keyPair);
				// With no key after the fetch there is nothing to compare, so no refresh happens.
				if (keyPair == null) {
					Ln.w("fc_tmp", "* * * Warning - SecureGroupLoaderHandler.UpdateGroup.run() - new key is null", keyPair);
					return;
				}
				
				String privateKeyString = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
				// Private key material is never written to the log.
				Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - old prv.-key: %s", previousPrivateKey != null ? "<hidden>" : null);
				Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - new prv.-key: %s", "<hidden>");
				// Example: snapshot null and a key present gives not-equal, so a refresh runs. The
				// same encoding on both sides means no refresh.
				if (!privateKeyString.equals(previousPrivateKey)) {
					Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - new prv.-key found -> refresh message history");
					C2CallServiceMediator.getInstance().refreshFriends();
					C2CallServiceMediator.getInstance().refreshMessageHistoryIfEnabled();
				}
			}
			catch(Exception ex)
			{
				// The exception is printed and swallowed, and the finally block still releases the
				// group id.
				ex.printStackTrace();
			}
			finally {
				// Release runs on every path, including early returns, so the group can be updated
				// again.
				synchronized (groupsInProgress) {
					groupsInProgress.remove(groupId);
				}
				Ln.d("fc_tmp", "SecureGroupLoaderHandler.UpdateGroup.run() - done. - groupid: %s", groupId);
			}

		}
	}
}

/*
 * Keeps one process-wide KeyguardManager and at most one KeyguardLock so the lock screen can be
 * dismissed while it is showing and restored later; every method synchronizes on the class, so
 * disable and restore calls don't interleave.
 */
package com.belmevia.sdk.lib.contact2;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardUtils {
	private static KeyguardManager keyguardManager = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;

	public static synchronized void initKeyguardManager(Context appContext) {
		if(keyguardManager == null) {
			keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
		}
	}	
	
	public static synchronized void disableKeyguardIfLocked(Context appContext) {
		initKeyguardManager(appContext);

		// A lock is taken only when the keyguard is active; otherwise the field is cleared so a
		// later restoreKeyguard does nothing.
		if(keyguardManager.inKeyguardRestrictedInputMode()) {
			keyguardLock = keyguardManager.newKeyguardLock("FriendCaller");
			keyguardLock.disableKeyguard();
		} else {
			keyguardLock = null;
		}			
	}
	
	public static synchronized void restoreKeyguard() {
		if(keyguardManager == null || keyguardLock == null)
			return;
		keyguardLock.reenableKeyguard();
		// Clearing the field makes repeated restore calls no-ops.
		keyguardLock = null;
	}
	
}

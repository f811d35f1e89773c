/*
 * Creates, reuses and removes the key pair of the current profile user. Each method first requires
 * a non-empty profile user id; the two create paths then check C2Keystore for a stored key and
 * only ask UserSecurityManager for a new one when none exists or overwrite is set.
 */
package com.belmevia.sdk.pub.util;

import android.app.Activity;
import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2Keystore;
import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.core.SCProfileHandler;

import java.security.KeyPair;

public class SecurityUtil {
	/**
	 * The flag in result becomes true only after a new pair is generated without an exception; a
	 * reused key, a missing user id or a failure leave it false.
	 */
	public static KeyPair generateKeyPair(Context ctx, boolean overwrite, Out<Boolean> result) {
		KeyPair pair = null;
		if(result != null)
			result.value = false;
		final String userId = SCProfileHandler.instance().getProfileUserId();
		if(StringExtra2.isEmpty(userId)) {
			Ln.w("fc_tmp", "* * * Warning: SecurityUtil.generateKeyPair() - userid is null!");
			return pair;
		}
		pair = C2Keystore.instance().loadUserKey(ctx, userId);
		// An existing key with overwrite false is returned as loaded, and no new key is made.
		if(pair != null && !overwrite) {
			Ln.d("fc_tmp", "SecurityUtil.generateKeyPair() - this user already has a key, do NOT create a new one.");
			
		} else {
			try {
				Ln.d("fc_tmp", "SecurityUtil.generateKeyPair() - generating new key...");
				pair = UserSecurityManager.getInstance().generateKeyPair(ctx);
				if(result != null)
					result.value = true;
				Ln.d("fc_tmp", "SecurityUtil.generateKeyPair() - generating new key... - done: %s", pair);
			} catch(Exception ex) {
				ex.printStackTrace();
				pair = null;
			}
		}
		return pair;
	}
	
	public static void generateKeyPairAsync(final Activity ctx, final boolean overwrite, final IBooleanResultListener listener) {
		final String userId = SCProfileHandler.instance().getProfileUserId();
		if(StringExtra2.isEmpty(userId)) {
			if(listener != null)
				listener.onResult(false);
			return;
		}
		// An existing key is reported as true at once on the calling thread, without starting a
		// task.
		KeyPair pair = C2Keystore.instance().loadUserKey(ctx, userId);
		if(pair != null && !overwrite) {
			if (listener != null) {
				listener.onResult(true);
			}
			// The user already has a key, do not create a new one
			return;
		}

		
		// The task shows a progress dialog on the activity; a null pair from a caught exception
		// counts as failure, so the listener gets false and the default failure toast appears.
		new SimpleAsyncTask<KeyPair>(ctx) {
			@Override
			protected KeyPair doInBackground(Void... params) {
				KeyPair kp = null;
				try {
					kp = UserSecurityManager.getInstance().generateKeyPair(ctx);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return kp;
			}
			
			@Override
			protected void onSuccess(KeyPair result) {
				if(listener != null) {
					listener.onResult(true);
				}
			}
			
			@Override
			protected void onFailure() {
				if(listener != null) {
					listener.onResult(false);
				}
			}
		}.execute();
	}
	
	public static boolean deleteKeyPair(Context ctx) {
		boolean result = false;
		// The user id only gates the call; removeKeyPair gets the context alone, and false comes
		// back when there is no user or it throws.
		if(StringExtra2.isEmpty(SCProfileHandler.instance().getProfileUserId())) {
			Ln.w("fc_tmp", "* * * Warning: SecurityUtil.deleteKeyPair() - userid is null!");
			return false;
		}
		try {
			result = UserSecurityManager.getInstance().removeKeyPair(ctx);
			Ln.d("fc_tmp", "SecurityUtil.deleteKeyPair() - success: %b", result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}

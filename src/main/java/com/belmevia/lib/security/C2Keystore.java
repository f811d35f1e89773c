package com.belmevia.lib.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Keeps one RSA key pair per alias (a user or group id) in the app's private preferences:
 * the PKCS#8 private key and the X.509 public key, Base64 encoded.
 */
public class C2Keystore {

	private static final String PREFS = "c2keystore";
	private static final String PVT = ".pvt";
	private static final String PUB = ".pub";

	private static final C2Keystore _instance = new C2Keystore();

	public static C2Keystore instance() {
		return _instance;
	}

	public synchronized void storeUserKey(Context context, KeyPair kp, String alias) {
		prefs(context).edit()
			.putString(alias + PVT, Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.NO_WRAP))
			.putString(alias + PUB, Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP))
			.commit();
	}

	/** the stored key pair of alias, or null when there is none. */
	public synchronized KeyPair loadUserKey(Context context, String alias) {
		SharedPreferences prefs = prefs(context);
		String pvt = prefs.getString(alias + PVT, null);
		String pub = prefs.getString(alias + PUB, null);
		if (pvt == null || pub == null) {
			return null;
		}
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return new KeyPair(
					kf.generatePublic(new X509EncodedKeySpec(Base64.decode(pub, Base64.NO_WRAP))),
					kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pvt, Base64.NO_WRAP))));
		} catch (Exception e) {
			Ln.e("crypto", "C2Keystore.loadUserKey() - cannot read key of %s: %s", alias, e);
			return null;
		}
	}

	/** removes the key pair of alias; false when there was none. */
	public synchronized boolean removeUserKey(Context context, String alias) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains(alias + PVT)) {
			return false;
		}
		return prefs.edit().remove(alias + PVT).remove(alias + PUB).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

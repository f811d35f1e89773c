// Stand-in for Google Play services InstanceID (play-services-iid; no package serves it):
// one random id per install, kept in the app's preferences; a token is that id bound to the
// sender id and scope. The push stand-in (portal side) addresses the device by this token; the
// senders asked for are kept in the preferences too ("senders"), where the host, as GCM, finds them.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class InstanceID {
	private static final String PREFS = "com.google.android.gms.iid";
	private static InstanceID sInstance;
	private final String mId;
	private SharedPreferences mPrefs;

	private InstanceID(String id) {
		mId = id;
	}

	public static synchronized InstanceID getInstance(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sInstance == null) {
			String id = prefs.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("id", id).commit();
			}
			sInstance = new InstanceID(id);
		}
		sInstance.mPrefs = prefs;
		return sInstance;
	}

	public String getId() {
		return mId;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null)
			throw new IOException("INVALID_PARAMETERS");
		synchronized (InstanceID.class) {
			Set<String> senders = new HashSet<String>(mPrefs.getStringSet("senders", new HashSet<String>()));
			senders.add(authorizedEntity);
			mPrefs.edit().putStringSet("senders", senders).commit();
		}
		return mId + ":" + scope + ":" + authorizedEntity;
	}
}

// Stand-in for Google Play services GCM's GcmListenerService (play-services-gcm; no package
// serves it). A push arrives as Android delivers it to the app: a started-service intent
// with action com.google.android.c2dm.intent.RECEIVE whose extras are the message data plus the
// sender ("from"). onMessageReceived runs off the main thread, one message at a time.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public abstract void onMessageReceived(String from, Bundle data);

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
		final String from = data.getString("from");
		data.remove("from");
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					onMessageReceived(from, data);
				} finally {
					stopSelf(startId);
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}
}

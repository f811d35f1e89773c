package com.mobile.android.sdnd;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by HomeScreen; kept running (sticky) while the kiosk runs. Nothing in the app tells
 * more of its work.
 */
public class TimeService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TimeService", "started");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

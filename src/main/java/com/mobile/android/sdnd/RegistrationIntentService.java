/*
 * Fetches this app's GCM registration token on the IntentService worker thread. It then broadcasts
 * the token as TOKEN_REGISTERED to receivers inside this app, together with the pdin passed in the
 * starting Intent.
 */
package com.mobile.android.sdnd;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

	InstanceID instanceID;

	public RegistrationIntentService(String name) {
		super(name);
	}
	/**
	 * The system needs this no-argument constructor to create the service; the name passed up
	 * labels the worker thread.
	 */
	public RegistrationIntentService() {
		this("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			instanceID = InstanceID.getInstance(this);
		}catch (Exception e) {
			e.printStackTrace();

		}
		try {
			try {
			String pdin=  intent.getStringExtra("pdin");
			// getToken blocks on the network, which this worker thread allows. Any failure here,
			// including a null instanceID left by the step above, skips the broadcast and shows
			// the Toast instead.
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i("GCM Test Activity", "Registering device " + token);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("TOKEN_REGISTERED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("GCM_DEVICE_TOKEN", token);
			broadcastIntent.setPackage(getPackageName());
			broadcastIntent.putExtra("pdin", pdin);
			sendBroadcast(broadcastIntent);
		}
		catch (Exception e) {
			Toast.makeText(this, "Step 3 - Registration Intent service Catch Exception", Toast.LENGTH_LONG).show();
		}
		}finally {

		}
	}
}

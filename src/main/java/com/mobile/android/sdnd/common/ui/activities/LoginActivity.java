/*
 * Gets the SDK logged in, then opens the activity class named in the launching intent. A stored
 * e-mail and password start a background login whose success opens that class. Otherwise the SDK
 * login screen inherited from the superclass does the work, and the LoginSuccessEvent callback
 * opens the class. Both paths can fire, so openMainActivity acts only once, guarded by
 * _mainOpened.
 */
package com.mobile.android.sdnd.common.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCLoginFragmentActivity;
import com.belmevia.sdk.pub.c2callclient.events.LoginSuccessEvent;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.common.ui.core.ExtraData;

/**
 * Logs in to the SDK, with the kiosk's stored VoIP account (sdd c2cemail / c2cpassword) when the
 * caller stored one, else through the SDK login screen; then opens the class passed in
 * ExtraData.Login.MAIN_ACTIVITY.
 */
public class LoginActivity extends SCLoginFragmentActivity {
	private boolean _mainOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribing here lets onEvent receive LoginSuccessEvent; onDestroy unsubscribes to
		// match.
		SCCoreFacade.instance().subscribe(this);

		SharedPreferences prefs = getSharedPreferences("sdd", Context.MODE_PRIVATE);
		final String email = prefs.getString("c2cemail", "");
		final String password = prefs.getString("c2cpassword", "");
		if (email.length() > 0 && password.length() > 0) {
			new SimpleAsyncTask<Boolean>(this, 0, null, getString(R.string.sc_msg_login_failed)) {
				@Override
				protected Boolean doInBackground(Void... params) {
					int result = SCCoreFacade.instance().login(email, password);
					Ln.d("c2app", "LoginActivity - login %s: %d", email, result);
					// A login result of 0 maps to true; any other code maps to false.
					return result == 0;
				}

				@Override
				protected void onSuccess(Boolean result) {
					openMainActivity();
				}
			}.execute();
		}
	}

	@Override
	protected void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	private void onEvent(LoginSuccessEvent evt) {
		openMainActivity();
	}

	private void openMainActivity() {
		if (_mainOpened)
			return;
		_mainOpened = true;
		// If the class extra is missing, this activity still finishes, and nothing opens after it.
		Class<?> main = (Class<?>) getIntent().getSerializableExtra(ExtraData.Login.MAIN_ACTIVITY);
		if (main != null)
			startActivity(new Intent(this, main));
		finish();
	}
}

/*
 * On creation this subscribes to the core facade's events and reads the stored pdin. If no account
 * email is stored yet, it registers a new user in a background task. That user's email and first
 * name come from pdin, and the password is a random UUID. A result of 0 saves the credentials and
 * opens LoginActivity. With an email already stored, it opens LoginActivity at once. A main-thread
 * LoginSuccessEvent finishes this activity, and onDestroy ends the subscription.
 */
package com.mobile.android.sdnd.common.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.util.UUID;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.c2callclient.events.LoginSuccessEvent;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.common.ui.core.ExtraData;
import com.mobile.android.sdnd.samplevoip.SimpleVoipMainActivity;
import com.mobile.android.sdnd.util.LogUtil;

/**
 * Registers a new user derived from the stored pdin if no account has been stored yet,
 * then opens the Login screen with SimpleVoipMainActivity as the after-login activity.
 */
public class SampleOverviewActivity extends Activity {

	/**
	 * Preferences file named by sdd; the constants below are the keys read from and written to it.
	 */
	SharedPreferences sharedpreferences;
	public static final String sdd = "sdd";
	public static final String Pdin = "pdin";
	public static final String c2cemail = "c2cemail";
	public static final String c2cusername = "c2cusername";
	public static final String c2cpassword = "c2cpassword";
	String pdin;
	String	c2callemail;
	String	c2callusername;
	String	c2callpassword;
			
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_sample_overview);
        
        
		// Subscribes so the LoginSuccessEvent callback below is delivered; onDestroy must
		// unsubscribe to match.
		SCCoreFacade.instance().subscribe(this);
		
		// With no stored pdin, the empty default is used, so the registration data is built from
		// an empty string.
		sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
		pdin = sharedpreferences.getString(Pdin, "");
		// A fresh password is made on every creation, but it is only kept when registration
		// returns 0.
		final String password = UUID.randomUUID().toString();
		final SCRegistrationData data = new SCRegistrationData();
		data.setEmail(pdin+"@mail.example");
		data.setFirstName(pdin);
		data.setPassword(password);
		
		c2callemail = sharedpreferences.getString(c2cemail, "");
		// The stored email decides the path, so after one successful registration later launches
		// skip straight to login.
		if (c2callemail==null || c2callemail.isEmpty()) {
			new SimpleAsyncTask<Boolean>(this, 0, getString(R.string.sc_msg_register_success), getString(R.string.sc_msg_register_fail)) {

				@Override
				protected Boolean doInBackground(Void... params) {
					// Runs off the UI thread; the facade reports the outcome as an int, and only 0
					// counts as success.
					final int result = SCCoreFacade.instance().registerNewUser(data);
					final String msg = getString(R.string.app_lowlevel_register_result, result);
					LogUtil.postLog(msg);
					boolean success = true;
					if(result == 0){
						// commit writes synchronously, so all three credentials are stored before
						// the login screen is started.
						SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putString(c2cemail, pdin+"@mail.example");
						editor.putString(c2cusername, pdin);
						editor.putString(c2cpassword, password);
						editor.commit();
						final Intent intent = new Intent(SampleOverviewActivity.this, LoginActivity.class);
						// Passes the class to open once login completes, under the Login extra
						// key.
						intent.putExtra(ExtraData.Login.MAIN_ACTIVITY, SimpleVoipMainActivity.class);
						startActivity(intent);
						
					}
					// Any non-zero result returns false, stores nothing and starts no screen from
					// this path.
					success = result == 0 ? true : false;
					return success;
				}
			}.execute();
		}  else {

			final Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(ExtraData.Login.MAIN_ACTIVITY, SimpleVoipMainActivity.class);
			startActivity(intent);
		}
		
		
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	
	/**
	 * Launch the Login screen with SimpleVoipMainActivity as the after-login activity
	 * @param v
	 */
	public void onSampleVoipClicked(View v){
		final Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(ExtraData.Login.MAIN_ACTIVITY, SimpleVoipMainActivity.class);
		startActivity(intent);
	}

    /**
     * Delivered on the main thread, so finish can be called directly.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(LoginSuccessEvent evt) {
		Ln.d("c2app", "SampleOverviewActivity.onEvent() - evt: %s", evt);
		finish();
    }
}

package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.android.sdnd.common.ui.activities.LoginActivity;
import com.mobile.android.sdnd.common.ui.core.ExtraData;
import com.mobile.android.sdnd.samplevoip.SimpleVoipMainActivity;

/**
 * Video call to the home owner from AudioVideoCall: the doorbell's way, logging in the kiosk's
 * VoIP account and opening the call screen.
 */
public class VideoCallCamera extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra(ExtraData.Login.MAIN_ACTIVITY, SimpleVoipMainActivity.class);
		startActivity(i);
		finish();
	}
}

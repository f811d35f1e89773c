package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * End of the device setup (the lock is paired and ready): shows it, then opens HomeScreen.
 */
public class Success extends Activity {
	private final int SPLASH_DISPLAY_LENGTH = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_success);
		((TextView) findViewById(R.id.txtSuccess)).setText("SETUP COMPLETE");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(Success.this, HomeScreen.class));
				finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	public void onBackPressed() {
		// the kiosk keeps this screen until it moves on
	}
}

package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.mobile.android.sdnd.database.DataHelper;

/**
 * End of a delivery or unlock: the handled rows leave the local lists (m_otp for the one-time
 * codes of ccode "sd&d", m_trackingid for the rest), the user is thanked, and HomeScreen opens
 * after two seconds. Extras: doorduration, imgpath1, imgname1, trackingid, orderid, pdin,
 * fahrenheit, signemail, ccode.
 */
public class DeliveredProduct extends Activity {
	private final int SPLASH_DISPLAY_LENGTH = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_success);
		String trackingid = getIntent().getStringExtra("trackingid");
		String ccode = getIntent().getStringExtra("ccode");
		if (trackingid != null && trackingid.length() > 0) {
			DataHelper dbHelper = new DataHelper(this);
			if ("sd&d".equalsIgnoreCase(ccode))
				dbHelper.deleteOTP(trackingid);
			else
				dbHelper.deleteTrackingId(trackingid);
		}
		((TextView) findViewById(R.id.txtSuccess)).setText("THANK YOU");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(DeliveredProduct.this, HomeScreen.class));
				finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	public void onBackPressed() {
		// the kiosk keeps this screen until it moves on
	}
}

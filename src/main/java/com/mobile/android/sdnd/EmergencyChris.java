/*
 * Kiosk-mode emergency screen where any of four title rows dials 911 through call(), while the
 * logo and the home image open HomeScreen. call() turns kiosk mode off before starting the call
 * and turns it back on only if no activity handles the call; onResume turns it on again when the
 * user returns. Like the other screens, it shows the date, a rounded temperature and a clock
 * refreshed each second by a background thread, and it swallows Back and the volume keys.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EmergencyChris extends Activity {
	TextView txtDate, txtTime, txtWeather;
	Double fah;
	private Thread myThread;

	String fahrenheit;
	public static final String sdd = "sdd";
	ImageView imgLogo;
	LinearLayout llHomes;
	SharedPreferences sharedpreferences;
	
	/**
	 * Boxed volume key codes, checked in dispatchKeyEvent.
	 */
	private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.emergency_chris);
		// Kiosk mode is turned on here and again whenever the screen resumes.
		PrefUtils.setKioskModeActive(true, getApplicationContext());
		sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
		fahrenheit = getIntent().getStringExtra("fahrenheit");

		txtWeather = (TextView) findViewById(R.id.txtWeather);
		txtDate = (TextView) findViewById(R.id.txtdate);
		txtTime = (TextView) findViewById(R.id.txttime);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		// These four rows share one action: each one calls call().
		LinearLayout ll = (LinearLayout) findViewById(R.id.title);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.title1);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.title2);
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.title3);
		llHomes = (LinearLayout) findViewById(R.id.llimage);

		final Calendar calendar = Calendar.getInstance();
		SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
		String strDate = "" + mdformat.format(calendar.getTime());
		txtDate.setText(strDate);

		Runnable myRunnableThread = new CountDownRunner();
		myThread = new Thread(myRunnableThread);
		myThread.start();

		// parseDouble throws when the fahrenheit extra is absent; for 68.4 the label reads "68°F".
		fah = Double.parseDouble(fahrenheit);
		String fahrenhei_val = String.format("%.0f", fah);
		txtWeather.setText(fahrenhei_val + "°F");

		imgLogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmergencyChris.this,HomeScreen.class);
				startActivity(intent);
			}
		});

		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				call();

			}
		});

		ll1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				call();
			}
		});

		ll2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				call();
			}
		});

		ll3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				call();
			}
		});

		llHomes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmergencyChris.this, HomeScreen.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PrefUtils.setKioskModeActive(true, getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		if (myThread != null) {
			// Interrupting ends CountDownRunner's loop so it stops posting clock updates once the
			// screen is gone.
			myThread.interrupt();
		}
		super.onDestroy();
	}

	private void call() {
		// Kiosk mode is switched off first so the dialer can come to the foreground; ACTION_CALL
		// dials at once and needs the CALL_PHONE permission.
		try {
			PrefUtils.setKioskModeActive(false, getApplicationContext());
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:911"));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			Log.e("dialing-example", "Call failed", activityException);
			// When nothing can handle the call, this screen stays in front, so kiosk mode is
			// restored.
			PrefUtils.setKioskModeActive(true, getApplicationContext());
		}
	}

	/**
	 * Same 12-hour format as the other screens. Calendar.HOUR runs 0–11; 0 is shown as 12.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Calendar time = Calendar.getInstance();
					StringBuffer timestamp = new StringBuffer();
					int hour = time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR);
					// Hour 9 is padded to "09"; values of 10 and above are appended as they are.
					if (hour > 9) {
						timestamp.append(hour);
					} else {
						timestamp.append("0" + hour);
					}
					timestamp.append(":");
					if (time.get(Calendar.MINUTE) > 9) {
						timestamp.append(time.get(Calendar.MINUTE));
					} else {
						timestamp.append("0" + time.get(Calendar.MINUTE));
					}
					timestamp.append(" ");
					if (time.get(Calendar.AM_PM) >= 1) {
						timestamp.append("PM");
					} else {
						timestamp.append("AM");
					}
					txtTime.setText(timestamp);
				} catch (Exception e) {
				}
			}
		});
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	 
	    // Any focus loss broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to dismiss system overlays such as
	    // the notification shade.
	    if(!hasFocus) {
	        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	        sendBroadcast(closeDialog);
	    }
	}

	/**
	 * The empty body consumes Back so the screen cannot be left that way.
	 */
	public void onBackPressed() {
		
	}

	/**
	 * Runs until interrupted; onDestroy interrupts it.
	 */
	class CountDownRunner implements Runnable {
		/**
		 * The InterruptedException from sleep clears the flag; setting it again lets the while
		 * test end the loop.
		 */
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000); // Pause of 1 Second
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // true marks the event handled, so the volume up and down keys never change the volume
	    // here.
	    return (blockedKeys.contains(event.getKeyCode())) ? true : super.dispatchKeyEvent(event);

	}
}

/*
 * Shows a fixed delivery instruction in kiosk mode, then after two seconds opens DoorOpening with
 * every delivery extra it received. Meanwhile a background thread posts a 12-hour clock update to
 * the UI thread once a second; onStop interrupts that thread and onRestart starts a fresh one.
 * Volume keys and Back are swallowed, and losing window focus broadcasts a request to close system
 * dialogs.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DoorSuccess extends Activity {

	/**
	 * 2000 ms is how long the instruction stays on screen before DoorOpening starts.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 2000;

	TextView txtSuccess;

	String img_path1, img_name1, trackingid, orderid, PDIN, sign_email, ccode;

	TextView txtDate, txtTime, txtWeather;

	String fahrenheit;

	Double fah;

	Thread myThread;
	
	/**
	 * Holds boxed key codes, so contains(event.getKeyCode()) matches by Integer equality after
	 * autoboxing.
	 */
	private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.door_success);
		PrefUtils.setKioskModeActive(true, getApplicationContext());
		// getExtras() is null when the intent carries no extras, so this screen must be started
		// with them.
		trackingid = getIntent().getExtras().getString("trackingid");
		orderid = getIntent().getExtras().getString("orderid");
		PDIN = getIntent().getExtras().getString("pdin");
		img_path1 = getIntent().getStringExtra("imgpath1");
		img_name1 = getIntent().getExtras().getString("imgname1");
		fahrenheit = getIntent().getStringExtra("fahrenheit");
		sign_email = getIntent().getExtras().getString("signemail");
		ccode = getIntent().getExtras().getString("ccode");

		txtDate = (TextView) findViewById(R.id.txtdate);
		txtTime = (TextView) findViewById(R.id.txttime);
		txtWeather = (TextView) findViewById(R.id.txtWeather);

		final Calendar calendar = Calendar.getInstance();
		SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
		String strDate = "" + mdformat.format(calendar.getTime());
		txtDate.setText(strDate);

		Runnable myRunnableThread = new CountDownRunner();
		myThread = new Thread(myRunnableThread);
		myThread.start();

		// Throws if the fahrenheit extra is missing or not numeric; %.0f rounds, so 68.4 shows as
		// "68°".
		fah = Double.parseDouble(fahrenheit);
		String fahrenhei_val = String.format("%.0f", fah);
		txtWeather.setText(fahrenhei_val + "°");

		txtSuccess = (TextView) findViewById(R.id.txtSuccess);
		txtSuccess.setText("PROCEED TO DOOR,\nDELIVER PACKAGE AND \nRETURN TO CONFIRM");
		// The Handler is bound to the main thread's looper, so the launch runs on the UI thread
		// once the delay has passed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(DoorSuccess.this,
						DoorOpening.class);
				mainIntent.putExtra("imgpath1", img_path1);
				mainIntent.putExtra("imgname1", img_name1);
				mainIntent.putExtra("trackingid", trackingid);
				mainIntent.putExtra("orderid", orderid);
				mainIntent.putExtra("pdin", PDIN);
				mainIntent.putExtra("fahrenheit", fahrenheit);
				mainIntent.putExtra("signemail", sign_email);
				mainIntent.putExtra("ccode", ccode);
				DoorSuccess.this.startActivity(mainIntent);
			}
		}, SPLASH_DISPLAY_LENGTH);
	}
	



	
	@Override
	protected void onStop() {
		super.onStop();
		myThread.interrupt();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A new Thread is needed because a finished thread cannot be started again.
		myThread = new Thread(new CountDownRunner());
		myThread.start();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	 
	    if(!hasFocus) {
	        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	        sendBroadcast(closeDialog);
	    }
	}

	/**
	 * Left empty so that Back does nothing.
	 */
	public void onBackPressed() {
		
	}



	/**
	 * The InterruptedException from sleep clears the flag, so setting it again is what ends the
	 * loop; other exceptions are dropped and the loop goes on.
	 */
	class CountDownRunner implements Runnable {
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

	/**
	 * At 12:05 AM, HOUR is 0 and prints as 12, giving "12:05 AM"; 9:07 PM gives "09:07 PM". The
	 * work is posted because only the UI thread may touch txtTime.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Calendar time = Calendar.getInstance();
					StringBuffer timestamp = new StringBuffer();
					int hour = time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR);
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
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Returning true consumes the volume key so it never reaches default handling.
	    return (blockedKeys.contains(event.getKeyCode())) ? true : super.dispatchKeyEvent(event);

	}
}

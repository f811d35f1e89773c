/*
 * A gate in front of the settings screens: it checks for a network connection, then asks for a
 * settings code. The code is compared, ignoring case, with the "pdin" value stored in the "sdd"
 * shared preferences. A match opens LockActivity and a mismatch opens SettingsError, and both get
 * the "fahrenheit" extra. When offline, no views are wired, and an alert's OK button relaunches
 * this activity with the same Intent so the check runs again. Once online, the screen shows the
 * date, the temperature and a 12-hour clock driven by a background thread that is stopped in
 * onStop and rebuilt in onRestart; back, volume keys and system dialogs are blocked throughout.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.error.SettingsError;
import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SettingsPassword extends Activity {
	
	public static final String sdd = "sdd", Pdin = "pdin";
	SharedPreferences sharedpreferences;
	// Volume keys are swallowed while this screen is shown
	private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	EditText et_pdin;

	String PDIN,et_pdind;
	 Button btnEnter;
	TextView txtDate, txtTime, txtWeather, txtHeading;
	ImageView imgLogo,imgBack;
	Double fah;
	String fahrenheit;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	Thread myThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.unlock);
		// Kiosk mode is set on regardless of connectivity, before the check below.
		PrefUtils.setKioskModeActive(true, getApplicationContext());
		
		Intent intent = getIntent();
		fahrenheit = intent.getStringExtra("fahrenheit");
	
		cd = new ConnectionDetector(SettingsPassword.this);

		// Every view lookup and listener sits inside this branch, so when offline the layout
		// appears but its controls have no handlers.
		isInternetPresent = cd.isConnectingToInternet();

		// Check for internet connection
		if (isInternetPresent) {
			txtDate = (TextView) findViewById(R.id.txtdate);
			txtTime = (TextView) findViewById(R.id.txttime);
			imgBack= (ImageView)findViewById(R.id.imgBack);
			imgLogo = (ImageView) findViewById(R.id.imgLogo);
			txtWeather = (TextView) findViewById(R.id.txtWeather);
			txtHeading = (TextView) findViewById(R.id.txtHeading);
			btnEnter = (Button) findViewById(R.id.enterid);
			et_pdin = (EditText) findViewById(R.id.et_pdin);
			txtHeading.setText("ENTER SETTINGS CODE");
			
			// date and time
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
			String strDate = "" + mdformat.format(calendar.getTime());
			txtDate.setText(strDate);

			// parseDouble throws on a null or non-numeric "fahrenheit" extra; "%.0f" rounds, so
			// 72.6 is shown as 73°.
			fah = Double.parseDouble(fahrenheit);
			txtWeather.setText(String.format("%.0f", fah) + "\u00B0");
			Runnable myRunnableThread = new CountDownRunner();
			myThread = new Thread(myRunnableThread);
			myThread.start();
			// shared pref
			sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
			// PDIN is read once at creation, so a change to the preference while this screen stays
			// open is not seen.
			PDIN = sharedpreferences.getString(Pdin, "");
			
			
			// logo button
			imgLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SettingsPassword.this, HomeScreen.class);
					startActivity(intent);
				}
			});
			
			imgBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SettingsPassword.this, HomeScreen.class);
					startActivity(intent);
				}
			});

			

			btnEnter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The entered text is compared ignoring case, so any letters in the stored
					// pdin match in either case.
					et_pdind = et_pdin.getText().toString();
					
					// The stored PDIN doubles as the settings code
					if (PDIN.equalsIgnoreCase(et_pdind)) {
						Intent intent = new Intent(SettingsPassword.this, LockActivity.class);
						intent.putExtra("fahrenheit", fahrenheit);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SettingsPassword.this, SettingsError.class);
						intent.putExtra("fahrenheit", fahrenheit);
						startActivity(intent);
					}
				}
			});

		} else {
			showAlertDialog(SettingsPassword.this, "Error", "The internet connection appears to be offline", false);

		}
	}
	/**
	 * Shows a dialog with one button; its OK restarts this activity with the original Intent and
	 * finishes the current one, so connectivity is checked again with the same extras.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// startActivity comes before finish, so the new instance is already queued when
				// this one closes.
				startActivity(getIntent());
				SettingsPassword.this.finish();			
				
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// myThread is non-null only when the online branch started the clock, so an offline screen
		// never gets a clock thread.
		if (myThread != null) {
			// A Thread cannot be started twice, so a fresh one replaces the one interrupted in
			// onStop.
			myThread = new Thread(new CountDownRunner());
			myThread.start();
		}
	}

	@Override
	protected void onStop() {
		if (myThread != null) {
			// Interrupting here ends the tick loop while the screen is hidden, and onRestart
			// starts a replacement.
			myThread.interrupt();
		}
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are swallowed.
		return;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key code is autoboxed, so contains compares it with the boxed volume codes;
		// returning true consumes the key press.
		if (blockedKeys.contains(event.getKeyCode())) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	class CountDownRunner implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000); // Pause of 1 Second
				} catch (InterruptedException e) {
					// This sets again the interrupt flag that sleep cleared, so the loop condition
					// ends the thread.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	public void doWork() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					Calendar datetime = Calendar.getInstance();

					StringBuffer sb = new StringBuffer();

					// Calendar.HOUR runs 0–11 and 0 is shown as 12, so 12:05 PM shows "12:05 PM".
					// Single-digit hours and minutes get a leading zero.
					int hour = datetime.get(Calendar.HOUR) == 0 ? 12 : datetime.get(Calendar.HOUR);
					if (hour > 9) {
						sb.append(hour);
					} else {
						sb.append("0" + hour);
					}

					sb.append(":");

					if (datetime.get(Calendar.MINUTE) > 9) {
						sb.append(datetime.get(Calendar.MINUTE));
					} else {
						sb.append("0" + datetime.get(Calendar.MINUTE));
					}
					sb.append(" ");
					// AM_PM is 1 after noon, so 21:40 is shown as "09:40 PM".
					if (datetime.get(Calendar.AM_PM) >= 1) {
						sb.append("PM");
					} else {
						sb.append("AM");
					}

					// This runs inside runOnUiThread because views may only be changed on the UI
					// thread.
					txtTime.setText(sb);
				} catch (Exception e) {
				}
			}
		});
	}
}

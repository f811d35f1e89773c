/*
 * An activity that lets the user start an audio or a video call screen, and shows the date, a
 * clock that ticks every second, and a temperature. onCreate runs a connection check. When it
 * passes, onCreate binds the views, starts a worker thread that calls doWork once a second to
 * refresh the clock on the UI thread, and shows the "fahrenheit" extra, falling back to the value
 * saved in the "sdd" preferences. When the check fails, a dialog offers to relaunch the activity
 * instead. The activity also swallows Back and the volume keys, closes system dialogs when it
 * loses focus, and interrupts the clock thread in onDestroy.
 */
package com.mobile.android.sdnd.audioVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.sdnd.AudioCallCamera;
import com.mobile.android.sdnd.HomeScreen;
import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.VideoCallCamera;
import com.mobile.android.sdnd.json.UnCaughtException;
import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AudioVideoCall extends Activity implements View.OnClickListener,
		SendAudioListener {
	/**
	 * These views are bound only when the connection check passes; offline they stay null.
	 */
	private ImageView skype_video, skype_audio;
	TextView txtWeather, txtDate, txtTime;
	ImageView imgLogo;
	String mySkypeUri;
	String skypeName, fahrenheit;
	/**
	 * The temperature parsed from the extra or from the saved preference.
	 */
	Double fah;
	Button click;
	ConnectionDetector cd;
	LinearLayout llHomes;
	Boolean isInternetPresent = false;
	/**
	 * The preferences file name and key here match the ones declared in LeaveMessageNavigat.
	 */
	public static final String sdd = "sdd";
	public static final String s_fahrenheit = "s_fahrenheit";
	SharedPreferences sharedpreferences;
	/**
	 * Stays null when offline because the thread is only started in the online branch.
	 */
	private Thread myThread;
	/**
	 * Key codes are autoboxed to Integer, so contains(event.getKeyCode()) matches by Integer
	 * equality.
	 */
	private final List blockedKeys = new ArrayList(Arrays.asList(
			KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this window dismiss a non-secure keyguard when it is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.audio_video_main);
		sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
		// Used this to disable the kiosk mode
		PrefUtils.setKioskModeActive(false, getApplicationContext());
		cd = new ConnectionDetector(AudioVideoCall.this);
		fahrenheit = getIntent().getStringExtra("fahrenheit");
		isInternetPresent = cd.isConnectingToInternet();
		// Offline, no views are bound, no listeners are set and no clock thread starts.
		if (isInternetPresent) {
			skype_video = (ImageView) findViewById(R.id.skype_video);
			skype_audio = (ImageView) findViewById(R.id.skype_audio);
			txtWeather = (TextView) findViewById(R.id.txtWeather);
			txtDate = (TextView) findViewById(R.id.txtdate);
			txtTime = (TextView) findViewById(R.id.txttime);
			imgLogo = (ImageView) findViewById(R.id.imgLogo);
			llHomes = (LinearLayout) findViewById(R.id.llimage);
			Calendar c = Calendar.getInstance();
			// The spaces in the pattern are kept, so the date is padded with one space on each
			// side.
			SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
			String strDate = "" + mdformat.format(c.getTime());
			txtDate.setText(strDate);
			// Started here and stopped by the interrupt in onDestroy.
			Runnable myRunnableThread = new CountDownRunner();
			myThread = new Thread(myRunnableThread);
			myThread.start();
			try {
				// A fresh extra takes priority and is saved, so a later launch without the extra
				// can still show it.
				if (fahrenheit != null && !fahrenheit.isEmpty()) {
					fah = Double.parseDouble(fahrenheit);
					// %.0f rounds to whole degrees, for example "72.6" becomes "73°F".
					txtWeather.setText(String.format("%.0f", fah) + "\u00b0F");
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString(s_fahrenheit, fahrenheit);
					editor.commit();
				} else {
					// If nothing was saved, the default "" makes parseDouble throw, so the weather
					// text stays unset.
					fahrenheit = sharedpreferences.getString(s_fahrenheit, "");
					fah = Double.parseDouble(fahrenheit);
					txtWeather.setText(String.format("%.0f", fah) + "\u00b0F");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any parse failure, this installs UnCaughtException as the default handler for
				// later uncaught exceptions in the process.
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						AudioVideoCall.this));
			}
			// The listeners are set after the try, so they are registered even when temperature
			// parsing fails.
			skype_video.setOnClickListener(this);
			skype_audio.setOnClickListener(this);

			// This activity is not finished, so it stays on the back stack under HomeScreen.
			imgLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent myIntent = new Intent(AudioVideoCall.this,
							HomeScreen.class);
					startActivity(myIntent);
				}
			});

			llHomes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent myIntent = new Intent(AudioVideoCall.this,
							HomeScreen.class);
					startActivity(myIntent);
				}
			});
		} else {
			// Internet Connection is not present
			showAlertDialog(AudioVideoCall.this, "Error",
					"The internet connection appears to be offline", false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skype_audio:
			Intent i = new Intent(this, AudioCallCamera.class);
			startActivity(i);
			break;
		case R.id.skype_video:
			Intent intentVideo = new Intent(AudioVideoCall.this,
					VideoCallCamera.class);
			startActivity(intentVideo);

			break;

		default:
			break;
		}
	}

	/**
	 * When the hard-coded client package is absent, this opens its store listing and returns.
	 * Otherwise it sends ACTION_VIEW with the given URI to that package's named component.
	 * NEW_TASK is set because myContext need not be an Activity.
	 */
	public void SkypeUri(Context myContext, String mySkypeUri) {
		if (!isSkypeClientInstalled(myContext)) {
			goToMarket(myContext);
			return;
		}

		Uri skypeUri = Uri.parse(mySkypeUri);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
		myIntent.setComponent(new ComponentName("com.skype.raider",
				"com.skype.raider.Main"));
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		myContext.startActivity(myIntent);
	}

	/**
	 * Presence is judged only by whether getPackageInfo throws NameNotFoundException.
	 */
	public boolean isSkypeClientInstalled(Context myContext) {
		PackageManager myPackageMgr = myContext.getPackageManager();
		try {
			myPackageMgr.getPackageInfo("com.skype.raider",
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return (false);
		}
		return (true);
	}

	public void goToMarket(Context myContext) {
		Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(myIntent);
		return;

	}

	
	/**
	 * Both SendAudioListener callbacks have empty bodies in this activity.
	 */
	@Override
	public void onSendAudioClicked(String[] mStringAudioArray) {

	}




	@Override
	public void onSendAudioClicked() {
			
	}

	private String getCurrentTime() {
		String timeFormat = "kk:mm";
		return (String) DateFormat.format(timeFormat,
				Calendar.getInstance().getTime());

	}

	/**
	 * The OK button relaunches this activity with its own launching intent and finishes the
	 * current one, so the connection check runs again in the new instance's onCreate.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AudioVideoCall.this.startActivity(AudioVideoCall.this.getIntent());
				AudioVideoCall.this.finish();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Losing focus, for example when the notification shade is pulled down, broadcasts
	 * ACTION_CLOSE_SYSTEM_DIALOGS to close it.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			Intent closeDialog = new Intent(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	/**
	 * The empty body consumes Back, so the user cannot leave this screen with it.
	 */
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		if (myThread != null) {
			// This sets the interrupt flag or wakes the sleep, and either way the loop in
			// CountDownRunner ends.
			myThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes volume key events before any default handling.
		if (blockedKeys.contains(event.getKeyCode())) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Runs on the worker thread; only the Runnable that doWork posts touches views.
	 */
	class CountDownRunner implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000);// Pause of 1 Second
				} catch (InterruptedException e) {
					// sleep clears the interrupt flag when it throws, so the flag is set again
					// here for the while condition to see it and exit.
					Thread.currentThread().interrupt();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Posts the update to the UI thread because views may only be changed there.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Calendar cal = Calendar.getInstance();
					StringBuffer strBuf = new StringBuffer();
					// Calendar.HOUR runs 0 to 11, so twelve o'clock is shown as 12, e.g. 12:05 PM.
					int hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
					// Pads to two digits, for example 7 becomes "07".
					if (hour > 9) {
						strBuf.append(hour);
					} else {
						strBuf.append("0" + hour);
					}
					strBuf.append(":");

					// Minutes are padded the same way, so 7:05 in the evening shows as "07:05 PM".
					if (cal.get(Calendar.MINUTE) > 9) {
						strBuf.append(cal.get(Calendar.MINUTE));
					} else {
						strBuf.append("0" + cal.get(Calendar.MINUTE));
					}

					strBuf.append(" ");

					// AM_PM is 0 for AM and 1 for PM.
					if (cal.get(Calendar.AM_PM) >= 1)
						strBuf.append("PM");
					else
						strBuf.append("AM");

					txtTime.setText(strBuf);
				} catch (Exception e) {
				}
			}
		});
	}

}

/*
 * A settings menu for kiosk mode that shows the date, a 12-hour clock refreshed every second, and
 * a rounded temperature taken from the "fahrenheit" extra. A background CountDownRunner thread
 * calls doWork once a second, and doWork posts the clock update to the UI thread; onDestroy
 * interrupts that thread to end the loop. The bluetooth icon opens LockActivity and passes the
 * temperature on, the kiosk icon turns kiosk mode off, and the logo and back icons return to
 * HomeScreen. Back presses, volume keys and system dialogs that take focus are all blocked while
 * this screen is up.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings({ "rawtypes" })
public class SettingsOption extends Activity implements View.OnClickListener {

	public static final String sdd = "sdd";
	SharedPreferences sharedpreferences;
	
	private ImageView bluetooth, kiosk;	
	ImageView imgLogo,imgBack;
	TextView txtDate,txtTime,txtWeather;
	Double fah;
	String fahrenheit;
	private Thread myThread;
	
	// Volume keys are swallowed while this screen is shown
	private final List blockedKeys = new ArrayList(Arrays.asList(
			KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window win = getWindow();
		// FLAG_DISMISS_KEYGUARD lets this screen appear without the user first dismissing a
		// non-secure keyguard.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.settings_option);
		// Kiosk mode is set on each time the screen is created, so an earlier tap on the kiosk
		// icon is undone when the screen opens again.
		PrefUtils.setKioskModeActive(true, getApplicationContext());
		sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);

		Intent intent = getIntent();
		fahrenheit = intent.getStringExtra("fahrenheit");
		bluetooth = (ImageView) findViewById(R.id.bluetooth);
		kiosk = (ImageView) findViewById(R.id.kiosk);
		txtWeather = (TextView) findViewById(R.id.txtWeather);
		txtDate = (TextView) findViewById(R.id.txtdate);
		txtTime = (TextView) findViewById(R.id.txttime);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		imgBack = (ImageView) findViewById(R.id.imgBack);

		// time and date
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
		String strDate = "" + mdformat.format(calendar.getTime());
		// The date is set only once, here; the tick thread refreshes just the time label, so the
		// date goes stale across midnight.
		txtDate.setText(strDate);

		Runnable myRunnableThread = new CountDownRunner();
		myThread = new Thread(myRunnableThread);
		myThread.start();

		// This needs a numeric "fahrenheit" extra, because parseDouble throws on null or
		// non-numeric text. "%.0f" rounds, so 72.6 is shown as 73°.
		fah = Double.parseDouble(fahrenheit);
		txtWeather.setText(String.format("%.0f", fah) + "\u00B0");

		bluetooth.setOnClickListener(this);
		kiosk.setOnClickListener(this);

		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsOption.this, HomeScreen.class);
				startActivity(intent);
			}
		});
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsOption.this, HomeScreen.class);
				startActivity(intent);
			}
		});
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bluetooth:
			Intent intent = new Intent(this, LockActivity.class);
			intent.putExtra("fahrenheit", fahrenheit);
			startActivity(intent);
			
			break;
		case R.id.kiosk:
			PrefUtils.setKioskModeActive(false, getApplicationContext());
			Toast.makeText(getApplicationContext(), "Kiosk mode is -- OFF", Toast.LENGTH_SHORT).show();
			break;
		}

	}
	// the current time on a 24-hour clock
	private String getCurrentTime() {
		String dateTimeFormat = "kk:mm";
		Calendar cal = Calendar.getInstance();
		return (String) DateFormat.format(dateTimeFormat, cal.getTime());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus) {
			// When another window takes focus, ACTION_CLOSE_SYSTEM_DIALOGS asks the system to
			// close its open dialogs and panels.
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	//handles the back button.
	@Override
	public void onBackPressed() {
		// This empty override ignores back presses, so leaving this screen goes through the
		// on-screen icons.
		return;
	}

	@Override
	protected void onDestroy() {
		if (myThread != null) {
			// Interrupting ends the CountDownRunner loop; without it the thread would keep posting
			// clock updates after the activity is gone.
			myThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// getKeyCode is autoboxed to an Integer, so contains matches it against the boxed codes in
		// blockedKeys; returning true consumes the key press.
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
					// sleep clears the interrupt flag when it throws, so the flag is set again
					// here for the while check to see it and exit.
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
		            // Single digits are padded, so 7 becomes "07".
		            int hour = datetime.get(Calendar.HOUR) == 0 ? 12 : datetime.get(Calendar.HOUR);
		            if(hour > 9) {
		                sb.append(hour); 
		            } else {
		                sb.append("0" + hour); 
		            }

		            sb.append(":");


		            if(datetime.get(Calendar.MINUTE) > 9) {
		                sb.append(datetime.get(Calendar.MINUTE)); 
		            } else {
		                sb.append("0" + datetime.get(Calendar.MINUTE)); 
		            }
		            sb.append(" ");
		            // AM_PM is 0 before noon and 1 after, so 13:05 is shown as "01:05 PM".
		            if(datetime.get(Calendar.AM_PM) >= 1) {
		            	sb.append("PM"); 
		            } else {
		            	 sb.append("AM"); 
		            }
		            

		            txtTime.setText(sb); 
				} catch (Exception e) {
				}
			}
		});
	}
}

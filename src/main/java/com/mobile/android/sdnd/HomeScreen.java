/*
 * Runs the kiosk home screen. On creation it dismisses the keyguard, switches Bluetooth on, marks
 * kiosk mode active and creates the local SQLite tables. When the network is reachable it also
 * wires the tile buttons, clock, address and cached temperature. The shared cursor field c carries
 * data through a chain of background tasks: the onCreate query of pending tracking numbers feeds
 * GetImageBlink, which swaps c for a query of owner messages valid now and starts
 * GetOwnerMessages, which fills the message arrays and shows MessagePopup. Two worker threads loop
 * until interrupted, posting the clock and brightness update every second and the message-expiry
 * check every minute to the UI thread. Back and volume keys are swallowed, system dialogs are
 * closed when the window loses focus, and a login success event from the SDK event bus finishes
 * the screen.
 */
package com.mobile.android.sdnd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.c2callclient.events.LoginSuccessEvent;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.async.SecretKeyResponseReceiver;
import com.mobile.android.sdnd.common.ui.activities.LoginActivity;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.json.ServiceHandler;
import com.mobile.android.sdnd.json.UnCaughtException;
import com.mobile.android.sdnd.kiosk.PrefUtils;
import com.mobile.android.sdnd.samplevoip.SimpleVoipMainActivity;
import com.mobile.android.sdnd.util.LogUtil;
import com.mobile.android.sdnd.weather.AppLocationService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends Activity {

	ImageView imgDelivery;
	ImageView imgUnlock;
	ImageView img_SettNav;
	ImageView imgLogo;
	ImageView imgMessage;
	ImageView imgEmergency;
	ImageView imgDoor;
	ImageView imgSettings;

	public static final String DEVICE1 = "DEVICE1";
	private static final int REQUEST_SELECT_DEVICE = 0;

	private static final int REQUEST_ENABLE_BT = 2;

	Map<String, Integer> devRssiValues;

	/** is device scanning */
	protected boolean mScanning;
	private Handler mHandler;

	List<BluetoothDevice> myDeviceList;

	// volume keys swallowed by dispatchKeyEvent
	private final List blockedKeys = new ArrayList(Arrays.asList(
			KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	Boolean isInternetPresent = false;
	// Connection detector class
	ConnectionDetector cd;
	private static final long SCAN_PERIOD = 10000;

	public static final String battery_percentage = "battery";

	TextView txtAddress;
	TextView txtDate;
	TextView txtTime;
	protected Button retrieveLocationButton;
	TextView txtWeather;

	AppLocationService appLocationService;
	String url;
	String fah;

	String timestampString;
	/**
	 * timeDim holds the raw Calendar.HOUR value (0 to 11) and ampmDim is 0 for AM and 1 for PM;
	 * doWork sets both every second and uses them together to pick the screen brightness.
	 */
	int timeDim;
	int ampmDim;

	String fahrenheitText;
	String sta;
	String countr;
	String pincode;
	String add_1;
	String add_2;
	String cit;
	Double fahrenheit;
	String pdin;
	String ppdin;
	String c2callemail;
	String et_pdin;

	String battery;

	/**
	 * Counts taps on img_SettNav; it is reset only after the seventh tap, so taps made at any time
	 * accumulate toward seven.
	 */
	int count;

	private BluetoothAdapter mBtAdapter = null;
	private LockService mService = null;

	SharedPreferences sharedpreferences;
	private Runnable delayed_thread = null;

	/**
	 * db is opened once in onCreate and closed in onDestroy; c is the cursor the background tasks
	 * read and replace, and each replacement closes the previous cursor first.
	 */
	SQLiteDatabase db;
	Cursor c;

	Thread myThread;
	Thread myThreadmessage;

	// weather widget

	Integer temp;

	// C2Call credential keys

	public static final String c2cusername = "c2cusername";
	public static final String c2cpassword = "c2cpassword";
	public static final String c2cemail = "c2cemail";

	/**
	 * "0" before any query has been read, "1" when the last cursor read was empty, "2" when it had
	 * at least one row; shared by GetImageBlink and GetOwnerMessages.
	 */
	String lookupResult = "0";

	private DataHelper dbHelper;

	/**
	 * Holds the most recent owner-message popup; MessagedoWork and the popup's close button both
	 * dismiss whatever dialog this field holds at the moment they run.
	 */
	Dialog customDialog;

	String hm_id;
	String hm_messageTitle;
	String hm_messageBody;
	String hm_date;
	String hm_todate;
	String hm_fromtime;
	String hm_createdtime;
	/**
	 * Per-message columns collected by GetOwnerMessages, index-aligned so entry i of each list
	 * belongs to the same message; doInBackground replaces the five main lists with fresh ones on
	 * each run.
	 */
	public ArrayList<String> amesTitleList = new ArrayList<String>();
	public ArrayList<String> amesBodyList = new ArrayList<String>();
	public ArrayList<String> amesDateList = new ArrayList<String>();
	public ArrayList<String> amesFromDateList = new ArrayList<String>();
	public ArrayList<String> amesToDateList = new ArrayList<String>();
	public ArrayList<String> amescreatedtime = new ArrayList<String>();
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // Minimum
																	// time
																	// between
																	// two
																	// location
																	// updates
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
	protected LocationManager locationManager;
	Date curr_fromddates;
	Date fromddates;
	String fromdate;
	String todate;
	Date curr_datetime;
	String curr_timestamp;
	Date todates;

	/**
	 * Array copies of the lists above, rebuilt on every GetOwnerMessages run; MessagePopup reads
	 * the title and body arrays, and MessagedoWork reads mmesToDateArray, whose entries are end
	 * times in seconds since the epoch, the unit the owner-message query compares with
	 * strftime('%s', 'now').
	 */
	String[] mmesTitleArray;
	String[] mmesBodyArray;
	String[] mDateArray;
	String[] mmesFromDateArray;
	String[] mmesToDateArray;

	SecretKeyResponseReceiver secretreceiver;

	Double latitude;
	Double longitude;

	String s_trackNo;
	String s_trackNos;

	/**
	 * Key names in the "sdd" shared-preferences file; onCreate reads the address, pdin, battery
	 * and cached temperature through them.
	 */
	public static final String sdd = "sdd";
	public static final String address_1 = "address_1";
	public static final String address_2 = "address_2";
	public static final String state = "state";
	public static final String country = "country";
	public static final String postcode = "postcode";
	public static final String city = "city";
	public static final String Pdin = "pdin";
	public static final String s_fahrenheit = "s_fahrenheit";
	public static final String firstname = "firstname";

	public static final String lastname = "lastname";
	public static final String company = "company";
	public static final String sdd_service_secretkey = "secretkey";

	String sh_skype;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Everything below runs in a fixed order: views and listeners exist only on the online
		// path, so later methods that touch them assume onCreate took that branch.
		super.onCreate(savedInstanceState);
		// Dismisses a non-secure keyguard whenever this window is shown, so the kiosk opens
		// straight onto the home screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.homescreen);
		startService(new Intent(this, TimeService.class));
		// LoginSuccessEvent (onEvent below) reaches this screen only while it is subscribed.
		SCCoreFacade.instance().subscribe(this);

		url = Common.url;

		// Without an adapter the activity finishes before any view or database work; the subscribe
		// above has already run and onDestroy unsubscribes. An adapter that exists but is off is
		// switched on directly with enable(), not through a user prompt.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG)
					.show();
			finish();
			// here close the app
			return;
		} else {
			// first check Bluetooth status
			if (!mBtAdapter.isEnabled()){ 

			   BluetoothAdapter.getDefaultAdapter().enable();
			}
		}


		appLocationService = new AppLocationService(HomeScreen.this);

		// Sets the kiosk flag; call() clears it again before dialing.
		PrefUtils.setKioskModeActive(true, getApplicationContext());

		dbHelper = new DataHelper(this);

		// Opens the app-private database; CREATE TABLE IF NOT EXISTS makes repeated launches leave
		// existing tables and rows alone, while m_message is emptied on every launch.
		db = openOrCreateDatabase("sdnd", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS m_trackingid(t_id INTEGER PRIMARY KEY AUTOINCREMENT,orderid VARCHAR,trackno VARCHAR,ordergroupid VARCHAR,ordertype VARCHAR,ccode VARCHAR,active VARCHAR,consigner VARCHAR,status integer,createdtime datetime default current_timestamp);");
		db.execSQL("CREATE TABLE IF NOT EXISTS m_message(m_id INTEGER PRIMARY KEY AUTOINCREMENT,status VARCHAR,data VARCHAR,servermediaurl VARCHAR,mimetype VARCHAR,mediasize VARCHAR,localurl VARCHAR,pdin VARCHAR,mediatypeid VARCHAR,createdtime datetime default current_timestamp);");
		db.execSQL("CREATE TABLE IF NOT EXISTS m_ownermessage(om_id INTEGER PRIMARY KEY AUTOINCREMENT,messagetitle VARCHAR,messagebody VARCHAR,date VARCHAR,fromdate VARCHAR,todate VARCHAR,timestamp VARCHAR,createdtime datetime default current_timestamp);");
		db.execSQL("CREATE TABLE IF NOT EXISTS m_signature(s_id INTEGER PRIMARY KEY AUTOINCREMENT,pdin VARCHAR,signatureurl VARCHAR,createdtime datetime default current_timestamp);");
		db.execSQL("CREATE TABLE IF NOT EXISTS m_otp(otp_id INTEGER PRIMARY KEY AUTOINCREMENT,orderid VARCHAR,trackno VARCHAR,ordergroupid VARCHAR,ordertype VARCHAR,ccode VARCHAR,active VARCHAR,consigner VARCHAR,status integer,createdtime datetime default current_timestamp);");
		
		db.execSQL("DELETE FROM m_message");

		cd = new ConnectionDetector(this);

		// Check if Internet present
		isInternetPresent = cd.isConnectingToInternet();

		// Rows of m_trackingid with status '0'; GetImageBlink only counts them to decide whether
		// the delivery tile animates. The query runs even when offline, and onDestroy closes
		// whichever cursor c holds.
		c = db.rawQuery(
				"SELECT trackno FROM m_trackingid where status = '0'", null);

		if (isInternetPresent) {

			// Purges files older than 14 days from the three media folders on each online launch.
			deleteFilesOlderThanNdaysBeforeDelivery();
			deleteFilesOlderThanNdaysAfterDelivery();
			deleteFilesOlderThanNAudioVideoText();
			// register receiver for secret key

			IntentFilter ifb = new IntentFilter(
					"ACQUIRED_SECRET");
			// The secret-key receiver listens only when the device was online at creation;
			// onDestroy unregisters it only if it was registered.
			ifb.addCategory(Intent.CATEGORY_DEFAULT);

			secretreceiver = new SecretKeyResponseReceiver();
			registerReceiver(secretreceiver, ifb);

			img_SettNav = (ImageView) findViewById(R.id.img_SettNav);

			imgDelivery = (ImageView) findViewById(R.id.imgDelivery);
			// Starts the chain GetImageBlink then GetOwnerMessages over the cursor opened above;
			// imgDelivery must already be bound because GetImageBlink's onPostExecute changes its
			// image.
			new GetImageBlink().execute();

			imgUnlock = (ImageView) findViewById(R.id.imgUnlock);

			imgMessage = (ImageView) findViewById(R.id.imgMessage);

			imgEmergency = (ImageView) findViewById(R.id.imgEmergency);

			imgDoor = (ImageView) findViewById(R.id.imgDoorBell);

			imgLogo = (ImageView) findViewById(R.id.imgLogo);

			txtAddress = (TextView) findViewById(R.id.txtAddress);
			txtDate = (TextView) findViewById(R.id.txtdate);
			txtTime = (TextView) findViewById(R.id.txttime);
			txtWeather = (TextView) findViewById(R.id.txtWeather);

			// The date is set once per creation; the clock thread refreshes only txtTime.
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
			String strDate = "" + mdformat.format(calendar.getTime());
			txtDate.setText(strDate);

			sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);

			add_1 = sharedpreferences.getString(address_1, "");
			add_2 = sharedpreferences.getString(address_2, "");
			cit = sharedpreferences.getString(city, "");
			sta = sharedpreferences.getString(state, "");
			countr = sharedpreferences.getString(country, "");
			pincode = sharedpreferences.getString(postcode, "");
			ppdin = sharedpreferences.getString(Pdin, "");
			battery = sharedpreferences.getString(battery_percentage, "");

			txtAddress.setText(add_1 + add_2 + "\n" + cit + "  " + sta + "  "
					+ countr + "  " + pincode);

			// Time thread
			Runnable myRunnableThread = new CountDownRunner();

			// myThread posts the time and brightness update each second; onStop interrupts it and
			// onRestart replaces it.
			myThread = new Thread(myRunnableThread);
			myThread.start();

			imgLogo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					try {

						// A logo tap starts HomeScreen again, so the new instance repeats
						// onCreate's connectivity check and message lookup.
						Intent myIntent = new Intent(HomeScreen.this,
								HomeScreen.class);
						startActivity(myIntent);

					} catch (Exception e) {
						e.printStackTrace();
						// Each listener catches its own exceptions, prints them and installs
						// UnCaughtException as the default handler for later uncaught exceptions;
						// the tap itself then does nothing more.
						Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
								HomeScreen.this));

					}
				}
			});

			imgDelivery.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					try {
						// fahrenheit may still be null, in which case String.valueOf passes the
						// text "null" as the extra; every tile forwards the temperature this way.
						fah = String.valueOf(fahrenheit);
						Intent myIntent = new Intent(HomeScreen.this,
								Delivery.class);
						myIntent.putExtra("fahrenheit", fah);
						startActivity(myIntent);
					} catch (Exception e) {
						e.printStackTrace();
						Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
								HomeScreen.this));

					}
				}
			});

			imgUnlock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {
						fah = String.valueOf(fahrenheit);
						Intent myIntent = new Intent(HomeScreen.this,
								Unlock.class);
						myIntent.putExtra("fahrenheit", fah);
						startActivity(myIntent);

					} catch (Exception e) {
						e.printStackTrace();
						Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
								HomeScreen.this));

					}
				}
			});

			imgMessage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {
						fah = String.valueOf(fahrenheit);
						Intent myIntent = new Intent(HomeScreen.this,
								LeaveMessageNavigat.class);
						myIntent.putExtra("fahrenheit", fah);
						startActivity(myIntent);

					} catch (Exception e) {
						e.printStackTrace();
						Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
								HomeScreen.this));

					}
				}
			});

			imgDoor.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					try {

						// A random UUID password is made on each tap but only used when no
						// credentials are stored yet.
						final String password = UUID.randomUUID().toString();
						final SCRegistrationData data = new SCRegistrationData();

						data.setEmail(ppdin + "@voip-users.example");
						data.setFirstName(ppdin);
						data.setPassword(password);

						c2callemail = sharedpreferences
								.getString(c2cemail, "");

						// Credentials already stored: open the login screen directly, passing
						// SimpleVoipMainActivity as the activity to show after login.
						if (c2callemail != null && !c2callemail.isEmpty()) {
							Intent i = new Intent(HomeScreen.this,
									LoginActivity.class);
							i.putExtra("com.mobile.android.sdnd.LOGIN.MAINACTIVITY",
									SimpleVoipMainActivity.class);
							startActivity(i);

						} else {
							// First use: registration runs off the UI thread, and only a result
							// code of 0 stores the derived email, username and random password and
							// opens the login screen. A failed registration leaves the preferences
							// empty, so the next tap tries again with a new password.
							new SimpleAsyncTask<Boolean>(HomeScreen.this, 0,
									getString(R.string.sc_msg_register_success),
									getString(R.string.sc_msg_register_fail)) {
								@Override
								protected Boolean doInBackground(Void... params) {

									int result = SCCoreFacade.instance()
											.registerNewUser(data);
									// The result code is logged through LogUtil whether or not
									// registration succeeded.
									String msg = getString(
											R.string.app_lowlevel_register_result,
											result);
									LogUtil.postLog(msg);
									if (result == 0) {

										// commit() writes synchronously, so the values are on disk
										// before the login screen is started.
										SharedPreferences.Editor editor = sharedpreferences
												.edit();
										editor.putString(c2cemail,
												ppdin
														+ "@voip-users.example");
										editor.putString(c2cusername, ppdin);
										editor.putString(c2cpassword, password);
										editor.commit();

										Intent i = new Intent(HomeScreen.this,
												LoginActivity.class);
										i.putExtra(
												"com.mobile.android.sdnd.LOGIN.MAINACTIVITY",
												SimpleVoipMainActivity.class);
										startActivity(i);

									}

									return result == 0;
								}
							}.execute();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
								HomeScreen.this));

					}
				}

			});

			// Unlike the other tiles this listener has no try/catch, so an exception here
			// propagates.
			imgEmergency.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					fah = String.valueOf(fahrenheit);
					Intent myIntent = new Intent(HomeScreen.this,
							EmergencyChris.class);
					myIntent.putExtra("fahrenheit", fah);
					startActivity(myIntent);
				}
			});

			img_SettNav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try {

						// Example: taps 1 to 6 only increase count; the seventh opens
						// SettingsPassword and sets count back to 0.
						count++;
						if (count == 7) {

							fah = String.valueOf(fahrenheit);
							Intent myIntent = new Intent(
									HomeScreen.this,
									SettingsPassword.class);
							myIntent.putExtra("fahrenheit", fah);

							startActivity(myIntent);
							count = 0;
						}

					} catch (Exception e) {
						e.printStackTrace();
						Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
								HomeScreen.this));

					}

				}
			});

			// Reopens the same "sdd" preferences file already held in sharedpreferences.
			sharedpreferences = getSharedPreferences(sdd,
					Context.MODE_PRIVATE);

			try {

				// fahrenheitText is only assigned in the else branch, so on a fresh instance it is
				// null and the stored s_fahrenheit is used. An empty stored value makes parseDouble
				// throw, and the catch leaves txtWeather unchanged.
				if (fahrenheitText != null && !fahrenheitText.isEmpty()) {

					fahrenheit = Double.parseDouble(fahrenheitText);
					txtWeather.setText(String.format("%.0f", fahrenheit)
							+ "°");

					SharedPreferences.Editor editor = sharedpreferences.edit();

					editor.putString(s_fahrenheit, fahrenheitText);
					editor.commit();

				} else {
					fahrenheitText = sharedpreferences.getString(s_fahrenheit, "");

					fahrenheit = Double.parseDouble(fahrenheitText);
					txtWeather.setText(String.format("%.0f", fahrenheit)
							+ "°");

				}
			} catch (Exception e) {
				e.printStackTrace();
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						this));

			}

		}

		else {

			showAlertDialog(HomeScreen.this, "Error",
					"The internet connection appears to be offline", false);

		}

	}

	/**
	 * Posts a notification that opens MainActivity with CLEAR_TOP; the fixed id 0 makes each call
	 * replace the previous notification, and the one-shot PendingIntent can be sent only once.
	 */
	private void sendNotification(String msg) {

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_stat_ic_notification)
				.setContentTitle("GCM Message").setContentText(msg)
				.setAutoCancel(true).setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(0, notificationBuilder.build());
	}

	/**
	 * Clears the kiosk flag, then dials the emergency number with ACTION_CALL, which places the
	 * call directly rather than opening the dialer. Nothing here sets the flag back, so it stays
	 * off until onCreate runs again; a missing call handler is only logged.
	 */
	private void call() {
		try {

			PrefUtils.setKioskModeActive(false, getApplicationContext());

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:911"));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			Log.e("dialing-example", "Call failed", activityException);
		}
	}

	/**
	 * Shown when offline at creation: OK relaunches this activity with its original intent and
	 * finishes the current one, so the connectivity check runs again.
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
				startActivity(getIntent());

				finish();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Whenever the window loses focus, for example when the notification shade is pulled down, the
	 * close-system-dialogs broadcast asks the system to collapse it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			// Close every kind of system dialog
			Intent closeDialog = new Intent(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	/**
	 * Back does nothing, so the home screen cannot be left with the back key.
	 */
	@Override
	public void onBackPressed() {
		// Nothing
	}

	/**
	 * Returns true for both down and up events of the volume keys, consuming them; every other key
	 * goes through normal dispatch. The int key code is boxed to Integer, so contains matches the
	 * boxed constants in blockedKeys.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return blockedKeys.contains(event.getKeyCode()) || super
				.dispatchKeyEvent(event);
	}

	/**
	 * Offers a jump to the system location settings; provider only fills the title and message
	 * text.
	 */
	public void showSettingsAlert(String provider) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				HomeScreen.this);

		// Setting Dialog Title
		alertDialog.setTitle(provider + " SETTINGS");

		// Setting Dialog Message
		alertDialog.setMessage(provider + " GPS is not Enabled");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Deletes entries whose last-modified time is more than 14 days old: 14 * 24 * 60 * 60 * 1000
	 * = 1,209,600,000 ms, which still fits in an int. listFiles returns null for an unreadable
	 * folder, ending the method; a subdirectory is removed only if it is empty, and each failure
	 * is printed and skipped.
	 */
	public static void deleteFilesOlderThanNdaysBeforeDelivery() {
		File directory = new File("/sdcard/before delivery/");

		if (directory.exists()) {

			File[] listFiles = directory.listFiles();
			if (listFiles == null) {
				return;
			}
			long purgeTime = System.currentTimeMillis()
					- (14 * 24 * 60 * 60 * 1000);
			for (File listFile : listFiles) {
				if (listFile.lastModified() < purgeTime) {
					if (!listFile.delete()) {
						System.err.println("Unable to delete file: " + listFile);
					}
				}
			}
		}
	}

	/**
	 * Same 14-day purge as deleteFilesOlderThanNdaysBeforeDelivery, applied to the after-delivery
	 * folder.
	 */
	public static void deleteFilesOlderThanNdaysAfterDelivery() {
		File directory = new File("/sdcard/after delivery/");

		if (directory.exists()) {

			File[] listFiles = directory.listFiles();
			if (listFiles == null) {
				return;
			}
			long purgeTime = System.currentTimeMillis()
					- (14 * 24 * 60 * 60 * 1000);
			for (File listFile : listFiles) {
				if (listFile.lastModified() < purgeTime) {
					if (!listFile.delete()) {
						System.err.println("Unable to delete file: " + listFile);
					}
				}
			}
		}
	}

	/**
	 * Same 14-day purge, applied to the kiosk media folder.
	 */
	public static void deleteFilesOlderThanNAudioVideoText() {
		File directory = new File(
				"/sdcard/Pictures/KioskMedia");

		if (directory.exists()) {

			File[] listFiles = directory.listFiles();
			if (listFiles == null) {
				return;
			}
			long purgeTime = System.currentTimeMillis()
					- (14 * 24 * 60 * 60 * 1000);
			for (File listFile : listFiles) {
				if (listFile.lastModified() < purgeTime) {
					if (!listFile.delete()) {
						System.err.println("Unable to delete file: " + listFile);
					}
				}
			}
		}

	}

	/**
	 * Called once a second by CountDownRunner from a worker thread; the work is posted to the UI
	 * thread because it updates txtTime.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {

					Calendar c = Calendar.getInstance();

					// format the time in 12 hr format with AM/PM
					// into the string buffer.

					StringBuffer sb = new StringBuffer();

					// Calendar.HOUR runs from 0 to 11, so noon and midnight are shown as "12". For
					// example, 3:07 PM gives "03:07 PM", timeDim 3 and ampmDim 1.
					int hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
					if (hour > 9) {
						sb.append(hour);
					} else {
						sb.append("0" + hour);
					}

					timestampString = sb.toString();
					// timeDim keeps the raw 0 to 11 hour, not the 12-adjusted value shown. So the
					// screen is dark from 10:00 PM to 11:59 PM (HOUR 10 or 11 with PM) and from
					// 12:00 AM to 6:59 AM (HOUR 0 to 6 with AM); noon is HOUR 0 with PM and stays
					// bright.
					timeDim = c.get(Calendar.HOUR);
					sb.append(":");

					if (c.get(Calendar.MINUTE) > 9) {
						sb.append(c.get(Calendar.MINUTE));
					} else {
						sb.append("0" + c.get(Calendar.MINUTE));
					}

					sb.append(" ");

					if (c.get(Calendar.AM_PM) >= 1) {
						sb.append("PM");
						ampmDim = 1;
					} else {
						sb.append("AM");
						ampmDim = 0;
					}

					// dim the screen at night
					if (timeDim >= 10 && ampmDim == 1) {
						// System brightness is written on the 0 to 255 scale: 0 at night, 200
						// otherwise. If the write is refused, the exception skips setText below,
						// so the clock text is not updated that second.
						android.provider.Settings.System
								.putInt(getContentResolver(),
										android.provider.Settings.System.SCREEN_BRIGHTNESS,
										0);

					} else if (timeDim <= 6 && ampmDim == 0) {
						android.provider.Settings.System
								.putInt(getContentResolver(),
										android.provider.Settings.System.SCREEN_BRIGHTNESS,
										0);

					} else {

						android.provider.Settings.System
								.putInt(getContentResolver(),
										android.provider.Settings.System.SCREEN_BRIGHTNESS,
										200);

					}

					txtTime.setText(sb);

				}

				catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Called once a minute by MessageCountDown. The current time is formatted and reparsed at
	 * minute precision, so curr_timestamp is the start of the current minute in seconds since the
	 * epoch.
	 */
	public void MessagedoWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {

					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM/dd/yyyy h:mm a");
					String currentDateandTime = sdf.format(new Date());
					curr_datetime = sdf.parse(currentDateandTime);

					curr_timestamp = String.valueOf(curr_datetime.getTime() / 1000);

				} catch (Exception e) {

					e.printStackTrace();
				}

				try {

					// Example: with an entry "1000" and curr_timestamp "1060" the message has
					// expired, so the popup is dismissed, c is replaced by a fresh query of
					// messages valid now, and GetOwnerMessages rebuilds the arrays and shows a new
					// popup. break stops at the first expired entry; a value outside int range
					// throws and is printed, ending that minute's check.
					for (int i = 0; i < mmesToDateArray.length; i++) {

						int indto = Integer.parseInt(mmesToDateArray[i]);
						int cutime = Integer.parseInt(curr_timestamp);
						// message expired: reload the currently valid messages
						if (cutime > indto) {
							customDialog.dismiss();
							c.close();

							c = db.rawQuery(
									"SELECT DISTINCT messagebody,om_id,messagetitle,messagebody,date,fromdate,todate,timestamp,createdtime FROM m_ownermessage where CAST(fromdate AS BIGINT) <= CAST(strftime('%s', 'now') AS BIGINT) and CAST(todate AS BIGINT) >= CAST(strftime('%s', 'now') AS BIGINT)",
									null);

							new GetOwnerMessages().execute();
							break;

						}

					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * The typed text is compared with the stored pdin ignoring case, and a match opens
	 * SettingsOption. ppdin is loaded only in onCreate's online branch, so that branch must have
	 * run first.
	 */
	public void SettingAlert() {

		LayoutInflater factory = LayoutInflater.from(this);

		final View alertDialogView = factory.inflate(R.layout.settings_password,
				null, false);

		final EditText nameEditText = ((EditText) alertDialogView
				.findViewById(R.id.nameEditText));

		nameEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		AlertDialog alert = dialogBuilder
				.setView(alertDialogView)
				.setTitle("Settings Password")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@TargetApi(11)
					public void onClick(DialogInterface dialog, int id) {

						String et_pdin = nameEditText.getText().toString();

						if (ppdin.equalsIgnoreCase(et_pdin)) {
							fah = String.valueOf(fahrenheit);
							Intent myIntent = new Intent(
									HomeScreen.this,
									SettingsOption.class);
							myIntent.putExtra("fahrenheit", fah);
							startActivity(myIntent);
							dialog.cancel();

						} else {
							Toast.makeText(HomeScreen.this, "Wrong PDIN",
									Toast.LENGTH_LONG).show();

						}
					}
				}).show();

	}

	/**
	 * Popup on the choose layout with two ways to submit the pdin: the tr2 row and btnOk.
	 */
	private void showPopUp() {

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(HomeScreen.this);
		helpBuilder.setTitle("");

		View checkboxLayout = HomeScreen.this.getLayoutInflater().inflate(
				R.layout.choose, null);
		helpBuilder.setView(checkboxLayout);

		final AlertDialog helpDialog = helpBuilder.create();

		helpDialog.show();

		final EditText nameEditText = ((EditText) checkboxLayout
				.findViewById(R.id.nameEditText));

		Button btnOk = ((Button) checkboxLayout.findViewById(R.id.btnAdd));

		// et_pdin is read right after the dialog is shown, so the tr2 row compares ppdin with this
		// initial text unless btnOk has since stored newer input. btnOk rereads the field on each
		// press and, unlike the row, leaves the dialog open.
		et_pdin = nameEditText.getText().toString();

		final TableRow tablerowSms = ((TableRow) checkboxLayout
				.findViewById(R.id.tr2));

		tablerowSms.setClickable(true);

		tablerowSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				helpDialog.dismiss();

				if (ppdin.equalsIgnoreCase(et_pdin)) {
					fah = String.valueOf(fahrenheit);
					Intent myIntent = new Intent(
							HomeScreen.this,
							SettingsOption.class);
					myIntent.putExtra("fahrenheit", fah);
					startActivity(myIntent);
				} else {
					Toast.makeText(HomeScreen.this, "Wrong PDIN",
							Toast.LENGTH_LONG).show();

				}

			}

		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				et_pdin = nameEditText.getText().toString();

				if (ppdin.equalsIgnoreCase(et_pdin)) {
					fah = String.valueOf(fahrenheit);
					Intent myIntent = new Intent(
							HomeScreen.this,
							SettingsOption.class);
					myIntent.putExtra("fahrenheit", fah);
					startActivity(myIntent);
				} else {
					Toast.makeText(HomeScreen.this, "Wrong PDIN",
							Toast.LENGTH_LONG).show();

				}

			}

		});

	}

	/**
	 * Each title and its body go on separate lines in txtMessage, and the dialog is pinned to the
	 * bottom of the screen.
	 */
	public void MessagePopup() {

		View customView = getLayoutInflater().inflate(R.layout.dialog, null);

		TextView tv = (TextView) customView.findViewById(R.id.txtMessage);

		TextView view = (TextView) customView.findViewById(R.id.txtMessageTitle);

		Button imgClose = (Button) customView.findViewById(R.id.btn_imgClose);

		tv.setText("");

		// custom font
		Common.setCustomFontAvenirMedium(HomeScreen.this, imgClose,
				"avenirltstdmedium.otf");

		imgClose.setText("TEMPORARILY CLOSE");

		// Relies on the title and body arrays having the same length, as GetOwnerMessages builds
		// them.
		for (int i = 0; i < mmesTitleArray.length; i++) {

			tv.append(mmesTitleArray[i] + "\n" + mmesBodyArray[i] + "\n");

		}

		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {

					customDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
							HomeScreen.this));

				}

			}
		});

		// customDialog is assigned after the close listener is set, but the listener reads the
		// field when clicked, so it dismisses whichever popup is current at that moment.
		customDialog = new Dialog(HomeScreen.this, R.style.CustomDialog);
		customDialog.setContentView(customView);

		customDialog.show();
		 
		Window window = customDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the popup undimmed.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

	}

	class MessageCountDown implements Runnable {
		public void run() {

			while (!Thread.currentThread().isInterrupted()) {
				try {

					MessagedoWork();

					// Runs every 60 s. An interrupt ends the loop, and other exceptions are
					// ignored. A GetOwnerMessages that finds messages starts one of these threads
					// when none is running.
					Thread.sleep(60000);// Pause of 1 minute
				} catch (InterruptedException ce) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Clock loop: calls doWork once a second until the thread is interrupted.
	 */
	class CountDownRunner implements Runnable {
		@Override
		public void run() {

			while (!Thread.currentThread().isInterrupted()) {
				try {

					doWork();

					Thread.sleep(1000);// Pause of 1 Seconds
				} catch (InterruptedException ce) {
					// Restoring the interrupt flag makes the while test false, so an interrupt
					// during sleep, as sent by onStop, ends the thread; other exceptions keep it
					// looping.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads c on a background thread and keeps one entry per distinct body; onPostExecute shows
	 * the popup when rows were found. c must hold the owner-message query, whose index 3 is the
	 * body, 5 fromdate and 6 todate.
	 */
	private class GetOwnerMessages extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				amesTitleList.clear();
				amesBodyList.clear();
				amesDateList.clear();
				amesFromDateList.clear();
				amesToDateList.clear();

				amesTitleList = new ArrayList<String>();
				amesBodyList = new ArrayList<String>();
				amesDateList = new ArrayList<String>();
				amesFromDateList = new ArrayList<String>();
				amesToDateList = new ArrayList<String>();

				// An empty cursor sets "1" and the loop below never runs; any row sets "2".
				if (c.getCount() == 0) {
					lookupResult = "1";
				}

				StringBuffer buffer = new StringBuffer();
				while (c.moveToNext()) {

					lookupResult = "2";

					c.getString(0);

					hm_id = c.getString(1);
					hm_messageTitle = c.getString(2);

					hm_messageBody = c.getString(3);

					hm_date = c.getString(4);

					hm_fromtime = c.getString(5);
					hm_todate = c.getString(6);
					hm_createdtime = c.getString(7);

					// Bodies already collected are skipped, so two messages with the same body but
					// different titles show only the first one read.
					if (!amesBodyList.contains(hm_messageBody)) {

						amesTitleList.add(hm_messageTitle);
						amesBodyList.add(hm_messageBody);
						amesDateList.add(hm_date);
						amesFromDateList.add(hm_fromtime);
						amesToDateList.add(hm_todate);
						amescreatedtime.add(hm_createdtime);
					}

				}

				// toArray into an array of exactly the right size returns that same array, so each
				// field gets one element per kept message.
				mmesTitleArray = new String[amesTitleList.size()];
				mmesTitleArray = amesTitleList.toArray(mmesTitleArray);

				mmesBodyArray = new String[amesBodyList.size()];
				mmesBodyArray = amesBodyList.toArray(mmesBodyArray);

				mDateArray = new String[amesDateList.size()];
				mDateArray = amesDateList.toArray(mDateArray);

				mmesFromDateArray = new String[amesFromDateList.size()];
				mmesFromDateArray = amesFromDateList.toArray(mmesFromDateArray);

				mmesToDateArray = new String[amesToDateList.size()];
				mmesToDateArray = amesToDateList.toArray(mmesToDateArray);

			} catch (Exception e) {
				e.printStackTrace();
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						HomeScreen.this));

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				// lookupResult is only ever set to the literals "0", "1" or "2", so these reference
				// comparisons match the same interned constants. Assigning a built string would
				// make them fail.
				if (lookupResult != "1") {

					// On "2" the popup is shown and a minute checker is started unless one is
					// alive, so repeated runs do not stack MessageCountDown threads. A "1" result
					// leaves any existing popup as it is.
					if (lookupResult == "2") {
						MessagePopup();

						if (myThreadmessage == null || !myThreadmessage.isAlive()) {
							Runnable myRunnableThreadmessage = new MessageCountDown();

							myThreadmessage = new Thread(myRunnableThreadmessage);
							myThreadmessage.start();
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						HomeScreen.this));

			}

		}
	}

	/**
	 * Counts the pending tracking rows in the cursor from onCreate, then in onPostExecute switches
	 * c to the owner-message query and starts GetOwnerMessages.
	 */
	private class GetImageBlink extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				if (c.getCount() == 0) {
					lookupResult = "1";
				}

				StringBuffer buffer = new StringBuffer();
				// The values read are discarded; the loop only establishes whether any row exists.
				while (c.moveToNext()) {

					lookupResult = "2";

					c.getString(0);

				}
			} catch (Exception e) {
				e.printStackTrace();
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						HomeScreen.this));

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				// The tracking cursor is closed before c is reassigned; GetOwnerMessages then
				// reads the new cursor.
				c.close();
				c = db.rawQuery(
						"SELECT DISTINCT messagebody,om_id,messagetitle,messagebody,date,fromdate,todate,timestamp,createdtime FROM m_ownermessage where CAST(fromdate AS BIGINT) <= CAST(strftime('%s', 'now') AS BIGINT) and CAST(todate AS BIGINT) >= CAST(strftime('%s', 'now') AS BIGINT)",
						null);

				// The result is copied before GetOwnerMessages starts because that task overwrites
				// lookupResult in its own background work.
				String deliveryCount = lookupResult;
				new GetOwnerMessages().execute();
				if (deliveryCount == "1") {
					// No pending deliveries shows the static tile; pending deliveries set the
					// frame animation as background and start it.
					imgDelivery.setImageResource(R.drawable.delivery);
				} else {

					if (deliveryCount == "2") {

						imgDelivery
								.setBackgroundResource(R.drawable.new_arrivals_animation);
						AnimationDrawable frameAnimation = (AnimationDrawable) imgDelivery
								.getBackground();

						// start the animation!
						frameAnimation.start();

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						HomeScreen.this));

			}

		}
	}

	/**
	 * Stopping interrupts only the clock thread; the message thread keeps running until onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (myThread != null)
			myThread.interrupt();
	}

	/**
	 * A fresh clock thread replaces the interrupted one; the null check means this happens only
	 * after onCreate took its online branch and created the first thread.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (myThread != null) {
			myThread = new Thread(new CountDownRunner());
			myThread.start();
		}
	}

	/**
	 * Releases the event subscription, the secret-key receiver, the message thread, the cursor and
	 * the database, then runs the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		if (secretreceiver != null)
			unregisterReceiver(secretreceiver);
		if (myThreadmessage != null)
			myThreadmessage.interrupt();
		if (c != null)
			c.close();
		if (db != null)
			db.close();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread when the SDK reports a successful login and finishes this screen;
	 * events arrive only while subscribed, between onCreate and onDestroy.
	 */
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	private void onEvent(LoginSuccessEvent evt) {
		Ln.d("c2app", "HomeScreen.onEvent() - evt: %s", evt);

		finish();
	}

	// battery percentage notification

	private class BatteryNotification extends AsyncTask<Void, Void, Void> {

		/**
		 * The URL is built when the task object is constructed, so battery and ppdin are captured
		 * at that moment; the server's reply is ignored.
		 */
		String NotifyUrl = Common.url
				+ "?action=notify_critical_sdd_kit_events" + "&event_type="
				+ "lowbattery" + "&event_data=" + battery + "&pdin=" + ppdin;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.i("am in do in bg", "am in do in bg");
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url
			sh.makeServiceCall(NotifyUrl, ServiceHandler.GET);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Fetches current weather for latitude and longitude, which are joined into the URL when the
	 * task object is constructed (a null gives the text "null"). It then converts the Kelvin
	 * temperature to Fahrenheit and caches it under s_fahrenheit for onCreate.
	 */
	private class WeatherWidget extends AsyncTask<Void, Void, Void> {

		// URL to get JSON
		String WeatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat="
				+ latitude
				+ "&lon="
				+ longitude
				+ "&appid=YOUR_OPENWEATHERMAP_APP_ID";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.i("am in do in bg", "am in do in bg");
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(WeatherUrl, ServiceHandler.GET);

			if (jsonStr != null) {
				try {

					// Read the "main" object
					String mainJson = new JSONObject(jsonStr)
							.getString("main");
					JSONObject mainObject = new JSONObject(mainJson);

					// The loop reads the same "temp" key once per member of "main", so temp ends
					// with that single value; getInt truncates a fractional Kelvin reading, for
					// example 293.9 becomes 293.
					for (int i = 0; i < mainObject.length(); i++) {
						temp = mainObject.getInt("temp");

					}
				} catch (JSONException e) {
					e.printStackTrace();
					Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
							HomeScreen.this));

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Example: temp 293 gives (293 - 273.15) * 1.8 + 32 = 67.73, shown as "68°". If no
			// temperature was ever read, temp is null and unboxing throws, so the catch leaves the
			// display and the cached value unchanged.
			try {

				// Kelvin to Fahrenheit
				fahrenheit = (temp - 273.15) * 1.8 + 32;

				txtWeather.setText(String.format("%.0f", fahrenheit) + "°");
				SharedPreferences.Editor editor = sharedpreferences.edit();

				editor.putString(s_fahrenheit, fahrenheit.toString());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						HomeScreen.this));

			}
		}

	}

}

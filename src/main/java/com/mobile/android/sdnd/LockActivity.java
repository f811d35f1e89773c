/*
 * Shows and controls a Bluetooth door lock through a bound LockService, and displays a clock, a
 * date and a temperature taken from the launching intent. onCreate wires the views and calls
 * init(), which starts and binds the service and registers a receiver for bond and adapter
 * changes. Once bound, mServiceConnection hands mHandler to the service, which then posts
 * connection, command-result, battery and door messages that update the views. setUiState reads
 * the service's connection status to refresh the text, icon and on/off switch. A background
 * CountDownRunner thread calls doWork once a second to redraw the time until onDestroy interrupts
 * it.
 */
package com.mobile.android.sdnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LockActivity extends Activity {
	// Debugging
	public static final String TAG = LockActivity.class.getSimpleName();
	/**
	 * Local alias for the adapter's off state, compared against the adapter state extra in
	 * deviceStateListener.
	 */
	static final int STATE_OFF = BluetoothAdapter.STATE_OFF;
	/**
	 * Name of the SharedPreferences file where the battery handler stores the latest level under
	 * the battery_percentage key.
	 */
	public static final String sdd = "sdd";

	TextView txtBatPercentage, txtDeviceAddr, txtDate, txtTime, txtVERSION;
	SwitchCompat switchKiosk;
	LinearLayout btnHome;
	String fahrenheit;
	Double fah;
	Button btnPairDevice;
	ImageView imgLogo, imgBack;
	TextView txtWeather;

	// Intent request codes
	private static final int REQUEST_SELECT_DEVICE = 0;
	private static final int REQUEST_ENABLE_BT = 2;

	// UI elements
	TextView mTextDeviceAddr;
	TextView mTextViewConnectionState;
	Drawable mBmpConnected;
	Drawable mBmpConnecting;
	Drawable mBmpDisconnected;
	Drawable mBmpError;
	Switch mOnOffSwitch;
	Switch mOnOffSwitchNew;

	public static final String battery_percentage = "battery";

	// The device we are connected to/trying to connect to
	private LockService mService = null;
	private BluetoothDevice mDevice = null;
	private BluetoothAdapter mBtAdapter = null;
	private Thread mClockThread = null;

	/**
	 * Key codes that dispatchKeyEvent swallows. The raw list holds boxed Integers, so contains(int
	 * keyCode) matches by autoboxing.
	 */
	private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

	TextView txtHint;

	LinearLayout llOverall;

	SharedPreferences sharedpreferences;

	// Listener to monitor bonding and bluetooth adapter state changes
	private BroadcastReceiver deviceStateListener = new BroadcastReceiver() {

		// Handles the two actions registered in init(): bond changes produce a toast, and the
		// adapter turning off drops the remembered device.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A missing extra gives -1, which matches none of the bond states below, so no
				// toast is shown.
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				Log.d(TAG, "BluetoothDevice.ACTION_BOND_STATE_CHANGED");

				runOnUiThread(new Runnable() {
					public void run() {
						if (state == BluetoothDevice.BOND_BONDING) {
							Toast.makeText(getApplicationContext(), "Bonding...", Toast.LENGTH_LONG).show();
						} else if (state == BluetoothDevice.BOND_BONDED) {
							Toast.makeText(getApplicationContext(), "Bonded...", Toast.LENGTH_LONG).show();
						} else if (state == BluetoothDevice.BOND_NONE) {
							Toast.makeText(getApplicationContext(), "Not Bonded...", Toast.LENGTH_LONG).show();
						}
					}
				});
			}

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing state extra defaults to BluetoothAdapter.ERROR, which is not
				// STATE_OFF, so nothing changes.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				Log.d(TAG, "BluetoothAdapter.ACTION_STATE_CHANGEDstate is" + state);
				runOnUiThread(new Runnable() {
					public void run() {
						if (state == STATE_OFF) {
							mDevice = null;
							setUiStateForBTOff();
						}
					}
				});
			}
		}
	};

	// Manage the lifecycle of the Service
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		// Runs on the main thread after bindService succeeds, later than onCreate, so
		// mOnOffSwitchNew is already assigned. Registering mHandler here is what lets later
		// service events reach this activity.
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((LockService.LocalBinder) rawBinder).getService();
			Log.d(TAG, "onServiceConnected mService= " + mService);

			mService.setActivityHandler(mHandler);
			Boolean si = mService.IsConnected();

			// setChecked fires the switch's change listener when the value changes, so syncing the
			// switch here can itself call Connect or Disconnect on the service.
			mOnOffSwitchNew.setChecked(si);

			// Battery and door values are only available once notifications are enabled
			if (mService.getConnectionStatus() > 5) {
				int bat_level = mService.GetBatStatus();
				updateBatteryLevel(bat_level);

				boolean door_status = mService.GetDoorStatus();
				updateDoorStatus(door_status);
			}

			updateUi();
		}

		// After this, the null-guarded paths (buttons, switch, setUiState, remove bond) do nothing
		// until the service is bound again.
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Each case reads its values from the message Bundle. The key strings must match the
			// ones the service writes, character for character, or getInt/getBoolean quietly
			// returns 0 or false.
			switch (msg.what) {

			// Connection state changed
			case LockService.CONNECTION_STATUS_CHG_MSG: {

				Bundle bundle = msg.getData();
				final int new_connection_status = bundle.getInt("com.brainsystems.SDnD.NEW_CONNECTION_STATEE");
				final int previous_connection_status = bundle.getInt("com.brainsystems.SDnD.PREVIOUS_CONNECTION_STATE");

				runOnUiThread(new Runnable() {
					public void run() {
						// A negative status marks an error. For example, new -3 with previous 4
						// shows "Error -3, previous state 4" before the view refreshes.
						if (new_connection_status < 0) {
							String msg = String.format("Error %d, previous state %d", new_connection_status, previous_connection_status);
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}
						setUiState();
					}
				});
				break;
			}

			// Unlock result
			case LockService.UNLOCK_COMMAND_RESULT_MSG: {
				Bundle bundle = msg.getData();
				final int status = bundle.getInt("com.brainsystems.SDnD.WRITE_RESULT_STATUS");
				runOnUiThread(new Runnable() {
					public void run() {
						// Any status other than GATT_SUCCESS is shown with its number, such as
						// "Unlock error 5".
						String msg = (status == BluetoothGatt.GATT_SUCCESS) ? "Unlock sucessfull" : String.format("Unlock error %d", status);
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
				});
				break;
			}

			// Set new code result
			case LockService.SET_NEW_CODE_COMMAND_RESULT_MSG: {
				Bundle bundle = msg.getData();
				final int status = bundle.getInt("com.brainsystems.SDnD.WRITE_RESULT_STATUS");
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = (status == BluetoothGatt.GATT_SUCCESS) ? "Set new code sucessfull" : String.format("Set new code error %d", status);
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
				});
				break;
			}

			case LockService.BATT_UPDATE_MSG: {
				Log.d(TAG, "mHandler.BATT_UPDATE_MSG");

				Bundle bundle = msg.getData();
				final int battery_level = bundle.getInt("com.brainsystems.SDnD.BATTERY_LEVEL");
				// The level is saved as a string, and commit() writes it synchronously before the
				// views are updated.
				sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString(battery_percentage, String.valueOf(battery_level));
				editor.commit();
				updateBatteryLevel(battery_level);
				break;
			}

			case LockService.DOOR_SENSOR_UPDATE_MSG: {

				Log.d(TAG, "mHandler.DOOR_SENSOR_UPDATE_MSG");

				Bundle bundle = msg.getData();
				Boolean state = bundle.getBoolean("com.brainsystems.SDnD.DOOR_SENSOR_STATE");

				updateDoorStatus(state);

				break;

			}

			default:
				super.handleMessage(msg);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this window show over the keyguard. Volume keys are routed to the music stream,
		// though dispatchKeyEvent consumes them.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Kiosk mode is switched on before the layout loads and off again once the service is
		// bound, and the kiosk switch toggles it afterwards.
		PrefUtils.setKioskModeActive(true, getApplicationContext());

		setContentView(R.layout.settings_lock_activity);

		Intent getTempIntent = getIntent();
		// The launching intent must carry a numeric "fahrenheit" string, which is parsed further
		// down.
		fahrenheit = getTempIntent.getStringExtra("fahrenheit");

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Leave if the device has no Bluetooth
		if (mBtAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
		} else {
			llOverall = (LinearLayout) findViewById(R.id.llOverall);
			mTextDeviceAddr = (TextView) findViewById(R.id.textDeviceAddr);
			mTextViewConnectionState = (TextView) findViewById(R.id.textConnectionState);
			txtBatPercentage = (TextView) findViewById(R.id.txtBatPercentage);
			txtDeviceAddr = (TextView) findViewById(R.id.txtDeviceAddr);
			btnPairDevice = (Button) findViewById(R.id.btnPairDevice);
			txtWeather = (TextView) findViewById(R.id.txtWeather);
			txtDate = (TextView) findViewById(R.id.txtdate);
			txtTime = (TextView) findViewById(R.id.txttime);
			imgLogo = (ImageView) findViewById(R.id.imgLogo);
			imgBack = (ImageView) findViewById(R.id.imgBack);

			txtVERSION = (TextView) findViewById(R.id.txtVERSION);
			switchKiosk = (SwitchCompat) findViewById(R.id.switch_kiosk);

			// Current date

			Calendar calendar = Calendar.getInstance();

			// Month.day.year with a leading and trailing space. The date is set once here and is
			// not refreshed by the clock thread.
			SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");

			String strDate = "" + mdformat.format(calendar.getTime());
			txtVERSION.setText("07-11-2016");
			txtDate.setText(strDate);
			// The thread is kept in mClockThread so that onDestroy can interrupt it.
			Runnable myRunnableThread = new CountDownRunner();
			Thread myThread = new Thread(myRunnableThread);
			mClockThread = myThread;
			myThread.start();
			fah = Double.parseDouble(fahrenheit);
			// "%.0f" rounds half up with no decimals, so "72.6" is shown as 73°.
			txtWeather.setText(String.format("%.0f", fah) + "\u00B0");

			mBmpConnected = getResources().getDrawable(R.drawable.status_connected);
			mBmpConnecting = getResources().getDrawable(R.drawable.status_connecting);
			mBmpDisconnected = getResources().getDrawable(R.drawable.status_disconnected);
			mBmpError = getResources().getDrawable(R.drawable.status_error);
			btnHome = (LinearLayout) findViewById(R.id.address);
			txtHint = (TextView) findViewById(R.id.txtHint);
			btnHome.setVisibility(View.GONE);

			// setCompoundDrawables draws nothing for a drawable without bounds, so each icon is
			// sized to its minimum size once here.
			mBmpConnected.setBounds(0, 0, mBmpConnected.getMinimumWidth(), mBmpConnected.getMinimumHeight());
			mBmpConnecting.setBounds(0, 0, mBmpConnecting.getMinimumWidth(), mBmpConnecting.getMinimumHeight());
			mBmpDisconnected.setBounds(0, 0, mBmpDisconnected.getMinimumWidth(), mBmpDisconnected.getMinimumHeight());
			mBmpError.setBounds(0, 0, mBmpError.getMinimumWidth(), mBmpError.getMinimumHeight());
			// init() must run only when Bluetooth exists, because onDestroy unbinds and
			// unregisters under the same mBtAdapter check.
			init();

			PrefUtils.setKioskModeActive(false, getApplicationContext());

			findViewById(R.id.button_unlock).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (null != mService) {
						EditText code_edit = (EditText) findViewById(R.id.edit_unlock_code);
						EditText time_edit = (EditText) findViewById(R.id.edit_unlock_time);

						// An empty or non-numeric field throws NumberFormatException, which is
						// swallowed, so no unlock command is sent.
						try {
							int code = Integer.parseInt(code_edit.getText().toString());
							int time = Integer.parseInt(time_edit.getText().toString());
							mService.UnlockLock(code, time);
						} catch (Exception exp) {
						}
					}
				}
			});

			findViewById(R.id.button_change_lock_code).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (null != mService) {
						EditText current_code_edit = (EditText) findViewById(R.id.edit_change_code_current_code);
						EditText new_code_edit = (EditText) findViewById(R.id.edit_change_code_new_code);
						// As with unlock, bad input in either field means SetNewUnlockCode is
						// never called.
						try {
							int current_code = Integer.parseInt(current_code_edit.getText().toString());
							int new_code = Integer.parseInt(new_code_edit.getText().toString());

							mService.SetNewUnlockCode(current_code, new_code);
						} catch (Exception exp) {
						}
					}
				}
			});

			// Opens the device list, enabling Bluetooth first if needed
			btnPairDevice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// If Bluetooth is off, only the enable request is made. Its result lands in
					// the default branch of onActivityResult, so the user must tap again to pick a
					// device.
					if (!mBtAdapter.isEnabled()) {
						Log.i(TAG, "onClick - BT not enabled yet");
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
					} else {
						Intent newIntent = new Intent(LockActivity.this, DeviceListActivity.class);
						startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
					}
				}
			});

			// The whole llOverall section is hidden, though its listeners stay attached.
			llOverall.setVisibility(View.GONE);
			mOnOffSwitchNew = (Switch) findViewById(R.id.switch_on_off);
			mOnOffSwitchNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked means connect and unchecked means disconnect. Programmatic
					// setChecked calls from setUiState and the service callback also land here.
					if (buttonView.isChecked()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mService != null) {
									mService.Connect();
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mService != null) {
									mService.Disconnect();
								}
							}
						});
					}
				}
			});

			switchKiosk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The mapping is inverted: turning the switch on sets kiosk mode inactive, and
					// turning it off makes it active.
					if (buttonView.isChecked()) {
						PrefUtils.setKioskModeActive(false, getApplicationContext());
					} else {
						PrefUtils.setKioskModeActive(true, getApplicationContext());
					}
				}
			});

			// Both the logo and the back image open HomeScreen without finishing this activity.
			imgLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(LockActivity.this, HomeScreen.class);
					startActivity(intent);

				}
			});

			imgBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(LockActivity.this, HomeScreen.class);
					startActivity(intent);
				}
			});

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_options_menu, menu);

		MenuItem item = menu.findItem(R.id.action_switch);
		item.setActionView(R.layout.actionbar_main);

		View view = item.getActionView();

		// The header switch mirrors the layout switch, and both start from the service's
		// connection state (false while unbound).
		mOnOffSwitch = (Switch) view.findViewById(R.id.switch_on_off_new);

		Boolean si = (mService != null) && mService.IsConnected();
		mOnOffSwitch.setChecked(si);
		mOnOffSwitchNew.setChecked(si);

		mOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mService.Connect();
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mService.Disconnect();
						}
					});

				}
			}
		});
		// The action view is built and wired but left hidden.
		view.setVisibility(View.GONE);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This item is consumed without action, and the method returns true.
		case R.id.action_switch:
			break;

		// This follows the same enable-then-pick flow as btnPairDevice.
		case R.id.action_configuration: {
			if (!mBtAdapter.isEnabled()) {
				Log.i(TAG, "onClick - BT not enabled yet");
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				Intent newIntent = new Intent(LockActivity.this, DeviceListActivity.class);
				startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
			}
			break;
		}

		case R.id.action_remove_bond: {
			if (mService != null) {
				mService.RemoveBond();
			}
			break;
		}

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * A negative level means unknown. For example, 57 shows "57%" in both views with green text,
	 * and -1 shows "NA" and "N/A".
	 */
	private void updateBatteryLevel(final int level) {
		runOnUiThread(new Runnable() {
			public void run() {
				TextView batLevel = (TextView) findViewById(R.id.textBatLevel);
				if (level >= 0) {

					batLevel.setText(level + "%");
					txtBatPercentage.setText(level + "%");
					txtBatPercentage.setTextColor(Color.parseColor("#459f7b"));
				} else {
					batLevel.setText("NA");
					txtBatPercentage.setText("N/A");
				}
			}
		});
	}

	private void updateDoorStatus(final boolean state) {
		runOnUiThread(new Runnable() {
			public void run() {

				ToggleButton btn = (ToggleButton) findViewById(R.id.DoorIndicator);
				btn.setChecked(state);

			}
		});
	}

	/**
	 * startService before bindService keeps the service running after unbind, until onBackPressed
	 * stops it. The receiver registered here is unregistered in onDestroy.
	 */
	private void init() {
		Log.d(TAG, "init() mService= " + mService);
		// Start the service
		Intent bindIntent = new Intent(LockActivity.this, LockService.class);
		startService(bindIntent);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		// Add the listener to detect bonding and bluetooth adapter state changes
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(deviceStateListener, filter);
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d(TAG, "onStart() mService= " + mService);

	}

	@Override
	public void onDestroy() {
		if (mBtAdapter != null) {
			if (mClockThread != null) {
				// Interrupting the thread ends the CountDownRunner loop, so doWork stops posting
				// to a destroyed activity.
				mClockThread.interrupt();
			}
			unbindService(mServiceConnection);
			unregisterReceiver(deviceStateListener);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_SELECT_DEVICE:

			if (resultCode == Activity.RESULT_OK && data != null) {
				// The device list returns the chosen address under "DEVICE1". This branch
				// dereferences mService, so it expects the service to be bound by then.
				String deviceAddress = data.getStringExtra("DEVICE1");
				mService.SetDeviceAddr(deviceAddress);
				Boolean ss = mService.IsConnected();
				mOnOffSwitchNew.setChecked(ss);
				updateUi();

			}
			break;

		default:
			Log.e(TAG, "wrong requst Code");
			break;
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// mBtAdapter is non-null here because a null adapter makes onCreate call finish(), which
		// skips onResume.
		if (!mBtAdapter.isEnabled()) {
			Log.i(TAG, "onResume - BT not enabled yet");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
		updateUi();

	}

	private void updateUi() {
		runOnUiThread(new Runnable() {
			public void run() {
				setUiState();
			}
		});
	}

	/**
	 * READY is tested first, so it wins over the positive-status test. Every other positive status
	 * gets the connecting icon. Among the remaining values, only DISCONNECTED gets its own icon,
	 * and the rest get the error icon.
	 */
	Drawable GetConnectionStatusBmp(int status) {
		return ((status == LockService.BT_DEVICE_STATUS_READY) ? mBmpConnected : ((status > 0) ? mBmpConnecting : ((status == LockService.BT_DEVICE_STATUS_DISCONNECTED) ? mBmpDisconnected : mBmpError)));

	}

	/**
	 * Any negative status reads "Error", and a non-negative value matching no known constant reads
	 * "Error: Undefined state".
	 */
	String GetConnectionString(int status) {
		return ((status < 0) ? "Error" : ((status == LockService.BT_DEVICE_STATUS_DISCONNECTED) ? "Disconnected" : ((status == LockService.BT_DEVICE_STATUS_DISCONNECTING) ? "Disconnecting"
				: ((status == LockService.BT_DEVICE_STATUS_CONNECTING) ? "Connecting" : ((status == LockService.BT_DEVICE_STATUS_DISCOVERING) ? "Discovering Services"
						: ((status == LockService.BT_DEVICE_STATUS_ENABLING_DOOR_NOTIFICATIONS) ? "Enabling Door Notifications" : ((status == LockService.BT_DEVICE_STATUS_ENABLING_BAT_NOTIFICATIONS) ? "Enabling Battery Notifications"
								: ((status == LockService.BT_DEVICE_STATUS_READ_BAT_STATUS) ? "Reading battery status" : ((status == LockService.BT_DEVICE_STATUS_READ_DOOR_STATUS) ? "Reading door status"
										: ((status == LockService.BT_DEVICE_STATUS_BONDING) ? "Bonding" : ((status == LockService.BT_DEVICE_STATUS_READY) ? "Connected - Ready" : "Error: Undefined state")))))))))));
	}

	/**
	 * Does nothing while unbound. The switch changes only at READY or DISCONNECTED, so
	 * intermediate states leave a user's toggle as it is.
	 */
	private void setUiState() {
		if (mService != null) {
			Log.d(TAG, "... setUiState.mState " + mService.getConnectionStatus());
			int status = mService.getConnectionStatus();
			mTextViewConnectionState.setText(GetConnectionString(status));

			mTextViewConnectionState.setCompoundDrawables(null, null, GetConnectionStatusBmp(status), null);
			mTextDeviceAddr.setText("Device: " + mService.GetDeviceAddr());

			txtDeviceAddr.setText("DOOR - " + mService.GetDeviceAddr());

			if (mOnOffSwitchNew != null) {

				if (status == LockService.BT_DEVICE_STATUS_READY) {
					mOnOffSwitchNew.setChecked(true);
				} else if (status == LockService.BT_DEVICE_STATUS_DISCONNECTED) {
					mOnOffSwitchNew.setChecked(false);
				}
			}
		}
	}

	private void setUiStateForBTOff() {
	}

	@Override
	public void onBackPressed() {
		// A connected service is left running after the activity closes. Otherwise it is stopped
		// before finishing.
		if (mService != null && mService.IsConnected() == false) {
			Log.d(TAG, "stopping service");
			stopService(new Intent(LockActivity.this, LockService.class));
		}

		Log.d(TAG, "finish activity");
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Losing focus broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, which asks the system to close
		// dialogs and panels opened over this window.
		if (!hasFocus) {
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the blocked keys are consumed, so they never reach the
		// default handling.
		if (blockedKeys.contains(event.getKeyCode())) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Called from the clock thread, so the view update is posted to the UI thread, the only thread
	 * allowed to touch views.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Calendar time = Calendar.getInstance();

					StringBuffer timestamp = new StringBuffer();

					// Calendar.HOUR is the 12-hour field, 0 to 11; 0 is shown as 12 for noon and
					// midnight. For example, 14:05 is shown as "02:05 PM".
					int hour = time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR);
					// Values below 10 get a leading zero, so 9:05 becomes "09:05".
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
					// AM_PM is 0 before noon and 1 after.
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

	/**
	 * Loops until interrupted, redrawing the time about once a second.
	 */
	class CountDownRunner implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000); // Pause of 1 Second
				} catch (InterruptedException e) {
					// Catching the exception clears the interrupt flag, so it is set again to let
					// the loop condition end the thread.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}
}

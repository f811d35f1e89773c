/*
 * Runs the lock setup screen. It starts and binds LockService, hands the service mHandler, and
 * turns the service's messages into UI updates: connection text and icon, battery level, door
 * indicator, and toasts for command results. The menu switch, the unlock and change-code buttons
 * and the device picker call into the bound service, so each of these does nothing until
 * onServiceConnected has set mService. When the status first reads "Connected - Ready", setUiState
 * opens Success and closes this screen.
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

@SuppressLint("HandlerLeak")
public class LockActivityConfigure extends Activity{

	public static final String TAG = LockActivityConfigure.class
			.getSimpleName();

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; the click, menu and
	 * back handlers check it before calling the service.
	 */
	private LockService mService = null;

	/**
	 * Set to null when the adapter reports STATE_OFF.
	 */
	private BluetoothDevice mDevice = null;
	/**
	 * Null means the device has no Bluetooth: onCreate then finishes before init(), and onDestroy
	 * skips unbinding for the same reason.
	 */
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on
	 * REQUEST_SELECT_DEVICE and logs any other code.
	 */
	private static final int REQUEST_SELECT_DEVICE = 0;
	private static final int REQUEST_ENABLE_BT = 2;
	TextView mTextDeviceAddr;
	TextView mTextViewConnectionState;
	Switch mOnOffSwitch;
	TextView txtHint;
	/**
	 * Loaded and given bounds once in onCreate, then swapped into the connection-state text by
	 * GetConnectionStatusBmp.
	 */
	Drawable mBmpConnected, mBmpDisconnected, mBmpConnecting, mBmpError;
	/**
	 * sdd is the SharedPreferences file name and battery_percentage the key under which the last
	 * battery level is saved as a string.
	 */
	public static final String sdd = "sdd";
	public static final String battery_percentage = "battery";
	LinearLayout btnHome;

	SharedPreferences sharedpreferences;
	static final int STATE_OFF = BluetoothAdapter.STATE_OFF;

	/**
	 * Registered in init() and unregistered in onDestroy; it reacts to bond changes of any device
	 * and to the adapter turning off.
	 */
	private BroadcastReceiver deviceStateListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action
					.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The -1 default matches no case below, so an intent without the extra changes
				// nothing.
				final int state = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, -1);
				Log.d(TAG, "BluetoothDevice.ACTION_BOND_STATE_CHANGED");

				runOnUiThread(new Runnable() {
					public void run() {
						// Only BOND_NONE gives feedback; the bonding and bonded cases do nothing.
						switch (state) {
						case BluetoothDevice.BOND_BONDING:
							break;
						case BluetoothDevice.BOND_BONDED:
							break;
						case BluetoothDevice.BOND_NONE:
							Toast.makeText(getApplicationContext(),
									"Not Bonded...", Toast.LENGTH_LONG).show();
							break;
						}
					}
				});
			}

			if (action
					.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra gives BluetoothAdapter.ERROR, which is not STATE_OFF and so is
				// ignored.
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				Log.d(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED"
						+ "state is" + state);
				runOnUiThread(new Runnable() {
					public void run() {
						switch (state) {
						case BluetoothAdapter.STATE_OFF:
							mDevice = null;
							setUiStateForBTOff();
							break;
						}
					}
				});
			}
		}
	};

	/**
	 * Receives the LocalBinder after bindService in init(); the callback runs after onCreate has
	 * returned, so the views and drawables set up there are ready.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			mService = ((LockService.LocalBinder) rawBinder).getService();
			Log.d(TAG,
					"onServiceConnected mService= " + mService);
			// From here on the service can post status, result, door and battery messages to this
			// activity.
			mService.setActivityHandler(mHandler);

			// past the notification setup states the service knows battery and door values
			if (mService.getConnectionStatus() > 5) {
				int bat_level = mService.GetBatStatus();
				updateBatteryLevel(bat_level);
				boolean door_status = mService.GetDoorStatus();
				updateDoorStatus(door_status);
			}

			// Calls to setUiState made before this point did nothing because mService was null, so
			// the screen is refreshed now.
			updateUi();
		}

		// Clears the reference so later clicks and handler updates skip the service.
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LockService.CONNECTION_STATUS_CHG_MSG: {
				// connection state changed
				Bundle bundle = msg.getData();
				final int new_connection_status = bundle
						.getInt("com.brainsystems.SDnD.NEW_CONNECTION_STATEE");
				final int previous_connection_status = bundle
						.getInt("com.brainsystems.SDnD.PREVIOUS_CONNECTION_STATE");

				runOnUiThread(new Runnable() {
					public void run() {

						// A negative status is an error code; for example, new -2 after previous 3
						// shows "Error -2, previous state 3".
						if (new_connection_status < 0) {
							String msg = String.format(
									"Error %d, previous state %d",
									new_connection_status,
									previous_connection_status);
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_LONG).show();
						}

						setUiState();
					}
				});
				break;
			}

			case LockService.UNLOCK_COMMAND_RESULT_MSG: {
				// result of an unlock request
				Bundle bundle = msg.getData();
				final int status = bundle
						.getInt("com.brainsystems.SDnD.WRITE_RESULT_STATUS");
				runOnUiThread(new Runnable() {
					public void run() {
						// Only a failed unlock is reported; a successful one is silent, unlike the
						// change-code result below, which is toasted both ways.
						if (status != BluetoothGatt.GATT_SUCCESS) {
							String msg = String.format("Unlock error %d",
									status);
							Toast.makeText(getApplicationContext(), msg,
									Toast.LENGTH_LONG).show();
						}
					}
				});

				break;
			}

			case LockService.SET_NEW_CODE_COMMAND_RESULT_MSG: {
				// result of a change code request
				Bundle bundle = msg.getData();
				final int status = bundle
						.getInt("com.brainsystems.SDnD.WRITE_RESULT_STATUS");
				runOnUiThread(new Runnable() {
					public void run() {
						String msg;
						if (status == BluetoothGatt.GATT_SUCCESS)
							msg = "Set new code sucessfull";
						else
							msg = String.format("Set new code error %d", status);
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					}
				});
				break;
			}

			case LockService.DOOR_SENSOR_UPDATE_MSG: {
				Log.d(TAG, "mHandler.DOOR_SENSOR_UPDATE_MSG");
				Bundle bundle = msg.getData();
				Boolean state = bundle
						.getBoolean("com.brainsystems.SDnD.DOOR_SENSOR_STATE");
				updateDoorStatus(state);
				break;
			}

			case LockService.BATT_UPDATE_MSG: {
				Log.d(TAG, "mHandler.BATT_UPDATE_MSG");
				Bundle bundle = msg.getData();
				int battery_level = bundle
						.getInt("com.brainsystems.SDnD.BATTERY_LEVEL");

				// Persisting the level lets the last known value be read from the sdd preferences
				// by code outside this activity; commit writes it synchronously.
				sharedpreferences = getSharedPreferences(sdd,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString(battery_percentage,
						String.valueOf(battery_level));
				editor.commit();

				// Negative levels are shown as "NA".
				updateBatteryLevel(battery_level);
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
		// Lets the volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main_activity);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter the rest of setup is skipped, so the view fields and the service stay
		// unset.
		if (mBtAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			mTextDeviceAddr = (TextView) findViewById(R.id.textDeviceAddr);
			mTextViewConnectionState = (TextView) findViewById(R.id.textConnectionState);
			btnHome=(LinearLayout) findViewById(R.id.address);
			txtHint=(TextView) findViewById(R.id.txtHint);
			// The address row is hidden, but its click listener below is still attached.
			btnHome.setVisibility(View.GONE);

			mBmpConnected = getResources().getDrawable(
					R.drawable.status_connected);
			mBmpConnecting = getResources().getDrawable(
					R.drawable.status_connecting);
			mBmpDisconnected = getResources().getDrawable(
					R.drawable.status_disconnected);
			mBmpError = getResources().getDrawable(
					R.drawable.status_error);

			// setCompoundDrawables draws with the bounds already set, so each drawable is sized to
			// its minimum width and height here.
			mBmpConnected.setBounds(0, 0, mBmpConnected.getMinimumWidth(),
					mBmpConnected.getMinimumHeight());
			mBmpConnecting.setBounds(0, 0, mBmpConnecting.getMinimumWidth(),
					mBmpConnecting.getMinimumHeight());
			mBmpDisconnected
					.setBounds(0, 0, mBmpDisconnected.getMinimumWidth(),
							mBmpDisconnected.getMinimumHeight());
			mBmpError.setBounds(0, 0, mBmpError.getMinimumWidth(),
					mBmpError.getMinimumHeight());

			init();

			findViewById(R.id.button_unlock).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mService != null) {
								EditText code_edit = (EditText) findViewById(R.id.edit_unlock_code);
								EditText time_edit = (EditText) findViewById(R.id.edit_unlock_time);

								try {
									// Both fields are parsed as decimal ints; empty or non-numeric
									// text throws, the exception is swallowed and no unlock is
									// sent. For example, code "1234" with an empty time sends
									// nothing.
									int code = Integer.parseInt(code_edit
											.getText().toString());
									int time = Integer.parseInt(time_edit
											.getText().toString());

									mService.UnlockLock(code, time);
								} catch (Exception e) {
									// NOP
								}
							}
						}
					});

			findViewById(R.id.button_change_lock_code).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mService != null) {
								EditText current_code_edit = (EditText) findViewById(R.id.edit_change_code_current_code);
								EditText new_code_edit = (EditText) findViewById(R.id.edit_change_code_new_code);

								try {
									// Same rule as unlock: unless both codes parse, no change-code
									// request is sent.
									int current_code = Integer
											.parseInt(current_code_edit
													.getText().toString());
									int new_code = Integer.parseInt(new_code_edit
											.getText().toString());
									mService.SetNewUnlockCode(current_code,
											new_code);
								} catch (Exception e) {
									// NOP
								}
							}
						}
					});
			
			btnHome.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intents = new Intent(LockActivityConfigure.this,
							HomeScreen.class);
					startActivity(intents);
					
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_options_menu, menu);

		MenuItem item = menu.findItem(R.id.action_switch);
		// mOnOffSwitch exists only after the menu is created, which is why setUiState checks it
		// for null.
		item.setActionView(R.layout.actionbar_main);
		mOnOffSwitch = (Switch) item.getActionView().findViewById(
				R.id.switch_on_off_new);
		mOnOffSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// setChecked calls made from setUiState and onActivityResult also fire
						// this listener, so a refresh that changes the switch also calls Connect
						// or Disconnect on the service.
						if (buttonView.isChecked()) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (mService != null)
										mService.Connect();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									if (mService != null)
										mService.Disconnect();
								}
							});
						}
					}
				});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_switch:
			break;
		case R.id.action_configuration:
			// The device list opens only when the adapter is already on; otherwise the user is
			// asked to enable Bluetooth.
			if (!mBtAdapter.isEnabled()) {
				Log.i(TAG, "onClick - BT not enabled yet");
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			} else {
				Intent newIntent = new Intent(this, DeviceListActivity.class);
				// The chosen address comes back to onActivityResult under the "DEVICE1" extra.
				startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
			}
			break;
		case R.id.action_remove_bond:
			if (mService != null)
				mService.RemoveBond();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Runs on the UI thread so the service's message path can call it; for example, 87 shows "87%"
	 * and -1 shows "NA".
	 */
	private void updateBatteryLevel(final int level) {
		runOnUiThread(new Runnable() {
			public void run() {
				TextView batLevel = (TextView) findViewById(R.id.textBatLevel);
				if (level >= 0)
					batLevel.setText(level + "%");
				else
					batLevel.setText("NA");
			}
		});
	}

	private void updateDoorStatus(final boolean state) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The toggle is checked when the service reports the door state as true.
				ToggleButton btn=(ToggleButton)findViewById(R.id.DoorIndicator);
				btn.setChecked(state);
			}
		});
	}

	private void init() {
		Log.d(TAG, "init() mService= " + mService);
		Intent bindIntent = new Intent(this, LockService.class);
		// Starting the service as well as binding it keeps it running after unbindService;
		// onBackPressed stops it only when it is not connected.
		startService(bindIntent);
		bindService(bindIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter();

		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Paired with unregisterReceiver in onDestroy, which runs only when the adapter exists,
		// matching when this registration happened.
		registerReceiver(deviceStateListener, filter);
	}

	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart() mService= " + mService);
	}

	public void onDestroy() {
		// without an adapter init() never bound the service or registered the receiver
		if (mBtAdapter != null) {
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
				// The device list returns the address under this extra key.
				String deviceAddress = data.getStringExtra("DEVICE1");

				// Relies on the service already being bound when the device list returns.
				mService.SetDeviceAddr(deviceAddress);

				// Syncing the switch here fires its listener, which calls Connect or Disconnect.
				mOnOffSwitch.setChecked(mService.IsConnected());
				updateUi();
			}
			break;

		default:
			Log.e(TAG, "wrong requst Code");
			break;
		}
	}

	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Runs on every resume; the enable request's result reaches the default branch of
		// onActivityResult and is only logged.
		if (!mBtAdapter.isEnabled()) {
			Log.i(TAG, "onResume - BT not enabled yet");
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}

		updateUi();
	}

	/**
	 * Posts setUiState to the UI thread so callers on any thread can refresh the screen.
	 */
	private void updateUi() {
		runOnUiThread(new Runnable() {
			public void run() {
				setUiState();
			}
		});
	}
	
	/**
	 * READY is tested first, so it gets the connected icon even though any other positive status
	 * gets the connecting icon; DISCONNECTED gets its own icon and everything else, negatives
	 * included, gets the error icon.
	 */
	Drawable GetConnectionStatusBmp(int status) {
		if (status == LockService.BT_DEVICE_STATUS_READY) {
			return mBmpConnected;
		} else if (status > 0) {
			return mBmpConnecting;
		} else if (status == LockService.BT_DEVICE_STATUS_DISCONNECTED) {
			return mBmpDisconnected;
		} else {
			return mBmpError;
		}
	}

	/**
	 * Any negative status reads "Error"; a non-negative value matching none of the listed states
	 * reads "Error: Undefined state".
	 */
	String GetConnectionString(int status) {
		if (status < 0) {
			return "Error";
		} else if (status == LockService.BT_DEVICE_STATUS_DISCONNECTED) {
			return "Disconnected";
		} else if (status == LockService.BT_DEVICE_STATUS_DISCONNECTING) {
			return "Disconnecting";
		} else if (status == LockService.BT_DEVICE_STATUS_CONNECTING) {
			return "Connecting";
		} else if (status == LockService.BT_DEVICE_STATUS_DISCOVERING) {
			return "Discovering Services";
		} else if (status == LockService.BT_DEVICE_STATUS_ENABLING_DOOR_NOTIFICATIONS) {
			return "Enabling Door Notifications";
		} else if (status == LockService.BT_DEVICE_STATUS_ENABLING_BAT_NOTIFICATIONS) {
			return "Enabling Battery Notifications";
		} else if (status == LockService.BT_DEVICE_STATUS_READ_BAT_STATUS) {
			return "Reading battery status";
		} else if (status == LockService.BT_DEVICE_STATUS_READ_DOOR_STATUS) {
			return "Reading door status";
		} else if (status == LockService.BT_DEVICE_STATUS_BONDING) {
			return "Bonding";
		} else if (status == LockService.BT_DEVICE_STATUS_READY) {
			return "Connected - Ready";
		} else {
			return "Error: Undefined state";
		}
	}

	private void setUiState() {
		if (mService != null) {
			Log.d(TAG,
					"... setUiState.mState "
							+ mService.getConnectionStatus());
			int status = mService.getConnectionStatus();
			
			
			// The text is set before the Ready check so it is current even when the screen then
			// closes.
			mTextViewConnectionState.setText(GetConnectionString(status));
			// Setup ends at the first "Connected - Ready": Success opens once, and this screen
			// closes so later status messages start no further Success (and HomeScreen).
			if(GetConnectionString(status).equalsIgnoreCase("Connected - Ready") && !isFinishing())
			{
				Intent intents = new Intent(this, Success.class);
				startActivity(intents);
				finish();
			}
			

			// Uses the bounds set in onCreate; the icon appears to the right of the text.
			mTextViewConnectionState.setCompoundDrawables(null, null,
					GetConnectionStatusBmp(status), null);

			// Shows whatever address the service holds, set through SetDeviceAddr after a device
			// is picked.
			mTextDeviceAddr.setText("Device: " + mService.GetDeviceAddr());
			
			
			// Intermediate positive states leave the switch alone, so its listener fires only on
			// reaching READY or DISCONNECTED.
			if (mOnOffSwitch != null) {
				if (status == LockService.BT_DEVICE_STATUS_READY) {
					mOnOffSwitch.setChecked(true);
				} else if (status > 0) {
				} else if (status == LockService.BT_DEVICE_STATUS_DISCONNECTED) {
					mOnOffSwitch.setChecked(false);
				}
			}
		}
	}

	private void setUiStateForBTOff() {
	}
	
	@Override
	public void onBackPressed() {
		
		if(mService != null && !(mService.IsConnected())){
			
			Log.d(TAG, "stopping service");
			stopService(new Intent(this, LockService.class));
			
		}
		Log.d(TAG, "finish activity");
		finish();
	}
}

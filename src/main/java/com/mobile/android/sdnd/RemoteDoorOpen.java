/*
 * Drives one remote unlock through the bound LockService. Binding starts the flow, and each
 * connection-status message re-checks the state: it reconnects when disconnected and sends the
 * unlock when ready. The unlock result message shows the outcome and schedules the return to
 * HomeScreen. mService is set on connect and cleared on disconnect. mUnlockSent stops repeated
 * ready notifications from sending a second unlock.
 */
package com.mobile.android.sdnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

/**
 * The home owner opened the door from the portal (push remote_door_open; extras pdin,
 * requested_timestamp, fahrenheit): connects to the lock through LockService as DoorOpening
 * does, unlocks it once (code 0, sdd door_timings seconds), then returns to HomeScreen.
 */
@SuppressLint("HandlerLeak")
public class RemoteDoorOpen extends Activity {
	private static final String TAG = RemoteDoorOpen.class.getSimpleName();
	private final int SPLASH_DISPLAY_LENGTH = 2000;
	private LockService mService = null;
	private boolean mUnlockSent = false;
	TextView txtSuccess;
	String door_timing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_success);
		txtSuccess = (TextView) findViewById(R.id.txtSuccess);
		txtSuccess.setText("REMOTE DOOR OPEN");
		// The open time in seconds, stored as text with a default of 10; it must hold a decimal
		// integer, since Integer.parseInt reads it when the unlock is sent.
		door_timing = getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("door_timings", "10");
		Intent bindIntent = new Intent(this, LockService.class);
		// Starting the service before binding keeps it running after onDestroy unbinds.
		startService(bindIntent);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	/**
	 * Status 0 (disconnected) reconnects, 9 (connected - ready) unlocks.
	 */
	private void onConnectionStatus() {
		if (mService == null)
			return;
		int status = mService.getConnectionStatus();
		Log.d(TAG, "connection status " + status);
		if (status == LockService.BT_DEVICE_STATUS_DISCONNECTED) {
			mService.Connect();
		} else if (status == LockService.BT_DEVICE_STATUS_READY && !mUnlockSent) {
			// mUnlockSent takes UnlockLock's return value, so a false return lets the next ready
			// status try again.
			mUnlockSent = mService.UnlockLock(0, Integer.parseInt(door_timing));
		}
	}

	private void backHome(String text) {
		txtSuccess.setText(text);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(RemoteDoorOpen.this, HomeScreen.class));
				finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((LockService.LocalBinder) rawBinder).getService();
			// The handler is set before the first status check so that the service's later
			// messages reach this activity.
			mService.setActivityHandler(mHandler);
			onConnectionStatus();
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LockService.CONNECTION_STATUS_CHG_MSG:
				onConnectionStatus();
				break;
			case LockService.UNLOCK_COMMAND_RESULT_MSG:
				int status = msg.getData().getInt(LockService.BT_WRITE_RESULT_STATUS);
				// Only GATT_SUCCESS, which is 0, counts as opened; any other write status shows
				// the failure text, and both paths go home after two seconds.
				backHome(status == BluetoothGatt.GATT_SUCCESS ? "DOOR OPENED" : "DOOR COULD NOT BE OPENED");
				break;
			default:
				break;
			}
		}
	};
}

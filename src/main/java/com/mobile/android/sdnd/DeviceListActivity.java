/*
 * Builds a list of Bluetooth devices with no duplicates: bonded ones first, then BLE scan hits
 * added on the UI thread. mAddresses keeps addresses in the same order as the adapter rows, so a
 * tapped row position maps straight to its address. The scan stops after SCAN_PERIOD, on a pick or
 * on destroy, whichever comes first. stopScan is guarded by mScanning, so later calls do nothing.
 */
package com.mobile.android.sdnd;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the door lock: lists the paired devices and those a 10 s BLE scan finds (name, address,
 * RSSI), and returns the tapped one's address as the String extra "DEVICE1" with RESULT_OK.
 */
public class DeviceListActivity extends ListActivity {
	private static final long SCAN_PERIOD = 10000;
	private BluetoothAdapter mBtAdapter;
	/**
	 * Parallel to mAdapter: index i here is row i there, and addDevice only ever appends to both
	 * together.
	 */
	private final List<String> mAddresses = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private boolean mScanning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select the lock");
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mAdapter);
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// No Bluetooth adapter: the activity closes at once with no result set, which the caller
		// receives as RESULT_CANCELED.
		if (mBtAdapter == null) {
			finish();
			return;
		}
		for (BluetoothDevice device : mBtAdapter.getBondedDevices())
			addDevice(device, 0);
		// startLeScan returns false when the scan could not start; mScanning then stays false and
		// stopScan skips stopLeScan.
		mScanning = mBtAdapter.startLeScan(mLeScanCallback);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				stopScan();
			}
		}, SCAN_PERIOD);
	}

	private void stopScan() {
		if (mScanning) {
			mScanning = false;
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private void addDevice(BluetoothDevice device, int rssi) {
		if (mAddresses.contains(device.getAddress()))
			return;
		mAddresses.add(device.getAddress());
		mAdapter.add((device.getName() != null ? device.getName() : "Unknown") + " " + device.getAddress()
				+ (rssi != 0 ? "  RSSI " + rssi : ""));
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addDevice(device, rssi);
				}
			});
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		stopScan();
		setResult(RESULT_OK, new Intent().putExtra("DEVICE1", mAddresses.get(position)));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mBtAdapter != null)
			stopScan();
		super.onDestroy();
	}
}

package com.mobile.android.sdnd.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Collections;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the BLE door lock (a device), on Robolectric's Bluetooth shadows: a paired device
 * at one address whose GATT server has the lock service (door status: notify/read, one byte,
 * non-zero = open; unlock: write code(4, big-endian) + time(1); set new code: write old(4) +
 * new(4)) and the battery service (0x180F / 0x2A19, notify/read), each notifying characteristic
 * with its CCC descriptor 0x2902. Answers come asynchronously on the main looper, as a radio's do.
 * A wrong code is answered with GATT_WRITE_NOT_PERMITTED. The door itself is moved by the person at
 * it: openDoor() / closeDoor().
 */
public class DoorLock {
	static final UUID LOCK_SERVICE = UUID.fromString("3efcf238-995f-11e5-8994-feff819cdc9f");
	static final UUID DOOR_STATUS = UUID.fromString("3efcfa94-995f-11e5-8994-feff819cdc9f");
	static final UUID UNLOCK = UUID.fromString("3efcf8e6-995f-11e5-8994-feff819cdc9f");
	static final UUID SET_NEW_CODE = UUID.fromString("3efcf9cc-995f-11e5-8994-feff819cdc9f");
	static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	static final UUID BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
	static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final String address;
	private final Handler radio = new Handler(Looper.getMainLooper());
	private int code = 0;
	private int unlockedSeconds;
	private long unlockedUntil;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic door;
	private BluetoothGattCharacteristic battery;

	/** Puts a paired lock at this address within radio range. */
	public static DoorLock install(String address, String name) {
		return new DoorLock(address, name);
	}

	private DoorLock(String address, String name) {
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		shadowOf(device).setGattConnectionInterceptor(this::onConnect);
	}

	public int getCode() {
		return code;
	}

	/** Seconds of the last accepted unlock, 0 before any. */
	public int getUnlockedSeconds() {
		return unlockedSeconds;
	}

	/** The lock's state, as the device shows it: locked or unlocked (seconds left), its code, the door, the battery. */
	public String state() {
		long left = unlockedUntil - SystemClock.uptimeMillis();
		return "lock " + address + ": " + (left > 0 ? "unlocked, " + (left + 999) / 1000 + " s left" : "locked") + ", code " + code
				+ ", door " + (isDoorOpen() ? "open" : "closed") + ", battery "
				+ (battery == null ? "unknown" : battery.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) + "%");
	}

	public boolean isDoorOpen() {
		return door != null && door.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) != 0;
	}

	public void openDoor() {
		setDoor(1);
	}

	public void closeDoor() {
		setDoor(0);
	}

	public void setBattery(int level) {
		battery.setValue(level, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		radio.post(() -> app.onCharacteristicChanged(gatt, battery));
	}

	private void setDoor(int value) {
		door.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		radio.post(() -> app.onCharacteristicChanged(gatt, door));
	}

	private void onConnect(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		BluetoothGattService lock = new BluetoothGattService(LOCK_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		door = characteristic(lock, DOOR_STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, true);
		door.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		characteristic(lock, UNLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE, false);
		characteristic(lock, SET_NEW_CODE, BluetoothGattCharacteristic.PROPERTY_WRITE, false);
		BluetoothGattService bat = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		battery = characteristic(bat, BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, true);
		battery.setValue(87, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		shadow.addDiscoverableService(lock);
		shadow.addDiscoverableService(bat);
		shadow.allowCharacteristicNotification(door);
		shadow.allowCharacteristicNotification(battery);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Radio());
		radio.post(() -> shadow.notifyConnection(address));
	}

	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties, boolean ccc) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if (ccc) {
			c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		service.addCharacteristic(c);
		return c;
	}

	private static int int32(byte[] b, int at) {
		return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
	}

	/** Carries the shadow's immediate answers to the app later, and runs the lock's commands. */
	private class Radio extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			radio.post(() -> app.onConnectionStateChange(g, status, newState));
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			radio.post(() -> app.onServicesDiscovered(g, status));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			radio.post(() -> app.onDescriptorWrite(g, d, status));
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			radio.post(() -> app.onCharacteristicRead(g, c, status));
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			radio.post(() -> app.onCharacteristicRead(g, c, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] v = c.getValue();
			int answer = status;
			if (UNLOCK.equals(c.getUuid())) {
				if (v == null || v.length != 5 || int32(v, 0) != code) {
					answer = BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
				} else {
					unlockedSeconds = v[4] & 0xFF;
					unlockedUntil = SystemClock.uptimeMillis() + unlockedSeconds * 1000L;
				}
			} else if (SET_NEW_CODE.equals(c.getUuid())) {
				if (v == null || v.length != 8 || int32(v, 0) != code) {
					answer = BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
				} else {
					code = int32(v, 4);
				}
			}
			final int result = answer;
			radio.post(() -> app.onCharacteristicWrite(g, c, result));
		}
	}

	/** Ends the link as a lock going out of range would. */
	public void disconnect() {
		radio.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
	}
}

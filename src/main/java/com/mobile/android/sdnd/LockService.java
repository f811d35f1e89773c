/*
 * Keeps one Bluetooth Low Energy connection to a lock, whose address is saved in shared
 * preferences, and walks it through a fixed setup sequence. The sequence connects, discovers
 * services, enables door-sensor then battery notifications, reads battery then door state, and
 * ends in bonding or ready. Each step is started from the GATT callback of the step before, and
 * mConnectionStatus records where the sequence stands so each callback can check it arrived in the
 * expected state. Progress, sensor values and write results go to an optional Handler as Messages
 * carrying a Bundle. Clients in the same process reach the instance through LocalBinder and call
 * the public methods to connect, unlock, change the code or remove the bond.
 */
package com.mobile.android.sdnd;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.UUID;

public class LockService extends Service {
    private final static String TAG = LockService.class.getSimpleName();

    /**
     * Bundle keys for the Messages sent to mActivityHandler; every message carries the device
     * address under BT_DEVICE plus one or two of the other keys.
     */
    public static final String BT_DEVICE = "com.brainsystems.SDnD.DEVICE";
    public static final String BT_NEW_CONNECTION_STATE = "com.brainsystems.SDnD.NEW_CONNECTION_STATEE";
    public static final String BT_PREVIOUS_CONNECTION_STATE = "com.brainsystems.SDnD.PREVIOUS_CONNECTION_STATE";
    public static final String BT_DOOR_SENSOR_STATE = "com.brainsystems.SDnD.DOOR_SENSOR_STATE";
    public static final String BT_BATTERY_LEVEL = "com.brainsystems.SDnD.BATTERY_LEVEL";
    public static final String BT_WRITE_RESULT_STATUS = "com.brainsystems.SDnD.WRITE_RESULT_STATUS";

    /**
     * Values for Message.what, telling the handler which Bundle keys to expect. Connection-state
     * messages hold the new and previous state, battery and door messages hold the value, and the
     * two command results hold the GATT write status.
     */
    public static final int UNLOCK_COMMAND_RESULT_MSG = 1;
    public static final int SET_NEW_CODE_COMMAND_RESULT_MSG = 2;
    public static final int DOOR_SENSOR_UPDATE_MSG = 3;
    public static final int BATT_UPDATE_MSG = 4;
    public static final int CONNECTION_STATUS_CHG_MSG = 0;

    /**
     * Connection states sent under BT_NEW_CONNECTION_STATE and kept in mConnectionStatus. Negative
     * values are errors after which no further GATT operation is started, though the link stays
     * open. The non-negative steps rise in the order the setup sequence visits them, from
     * CONNECTING (2) to READY (9).
     */
    public static final int BT_DEVICE_STATUS_ERROR_UNEXPECTED_STATE = -4;
    public static final int BT_DEVICE_STATUS_ERROR_DATA_FROM_UNKNOWN_UUID = -6;
    public static final int BT_DEVICE_STATUS_ERROR_DESCRIPTOR_WRITE_FAILED = -10;
    public static final int BT_DEVICE_STATUS_ERROR_READING_BATSTATUS_FAILED = -9;
    public static final int BT_DEVICE_STATUS_ERROR_ENABLING_DOOR_NOTIFICATION_FAILED = -2;
    public static final int BT_DEVICE_STATUS_ERROR_SERVICE_DISCOVERY_FAILED = -3;
    public static final int BT_DEVICE_STATUS_ERROR_START_DISCOVERY_FAILED = -1;
    public static final int BT_DEVICE_STATUS_ERROR_READING_DOOR_STATUS_FAILED = -5;
    public static final int BT_DEVICE_STATUS_ERROR_READ_FAILED = -7;
    public static final int BT_DEVICE_STATUS_ERROR_ENABLING_BAT_NOTIFICATION_FAILED = -8;
    public static final int BT_DEVICE_STATUS_READ_DOOR_STATUS = 7;
    public static final int BT_DEVICE_STATUS_READY = 9;
    public static final int BT_DEVICE_STATUS_READ_BAT_STATUS = 6;
    public static final int BT_DEVICE_STATUS_ENABLING_BAT_NOTIFICATIONS = 5;
    public static final int BT_DEVICE_STATUS_ENABLING_DOOR_NOTIFICATIONS = 4;
    public static final int BT_DEVICE_STATUS_DISCOVERING = 3;
    public static final int BT_DEVICE_STATUS_CONNECTING = 2;
    public static final int BT_DEVICE_STATUS_DISCONNECTING = 1;
    public static final int BT_DEVICE_STATUS_DISCONNECTED = 0;
    public static final int BT_DEVICE_STATUS_BONDING = 8;

    /**
     * UUIDs looked up on the peripheral: the lock service with its door-status, unlock and
     * set-new-code characteristics, and the battery service with its level characteristic. CCC is
     * the descriptor written to switch notifications on or off.
     */
    public static final UUID LockServiceUUID = UUID.fromString("3efcf238-995f-11e5-8994-feff819cdc9f");
    public static final UUID doorStatusUUID = UUID.fromString("3efcfa94-995f-11e5-8994-feff819cdc9f");
    public static final UUID UnlockUUID = UUID.fromString("3efcf8e6-995f-11e5-8994-feff819cdc9f");
    public static final UUID SetNewCodeUUID = UUID.fromString("3efcf9cc-995f-11e5-8994-feff819cdc9f");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BatServiceUUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public static final UUID BatMeasurmentCharacUUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * Receives every status Message. While it is null, messages are dropped, but mConnectionStatus
     * is still updated.
     */
    private Handler mActivityHandler = null;

    // Variabili di connessione
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    // Preferenze
    SharedPreferences mPreferences;

    /**
     * Last battery and door values, each read as an unsigned byte (0 to 255). A disconnect sets
     * them to -1 and 0; before any read both are 0, the int default.
     */
    int mbatteryStatus;
    int mDoorStatus;
    /**
     * Address of the lock, loaded from preferences in onCreate; it is "" until SetDeviceAddr
     * stores one.
     */
    private String device_addr;
    /**
     * Current step of the setup sequence. Only broadcastConnectionStatus writes it, and the
     * callbacks compare it against the step they expect.
     */
    int mConnectionStatus = BT_DEVICE_STATUS_DISCONNECTED;

    /**
     * Obtains the Bluetooth adapter and preferences, then loads the saved address and registers
     * for bond-state broadcasts. Preferences must be ready before the address is read from them.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "Service.onCreate");

        // The adapter is used by connect, disconnect, GetDeviceName and RemoveBond; connect and
        // disconnect only log when it is null.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
        }

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Log.e(TAG, "Lock SERVICE CREATED");
        device_addr = mPreferences.getString("device_addr", "");
        Log.i(TAG, "Device address loaded, addr:" + device_addr);

        // mReceiver turns BONDING into READY when the system reports the saved device as bonded.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent, which
     * may then be null, is not used.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * close releases any GATT client still held, so it is not left open once the service is gone.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "Service.onDestroy");
        close();
        super.onDestroy();
    }


    /**
     * Sends the old and new step to the handler, then stores the new one. The order matters
     * because BT_PREVIOUS_CONNECTION_STATE is read from mConnectionStatus before it is
     * overwritten. Example: moving from ENABLING_BAT_NOTIFICATIONS to READ_BAT_STATUS sends new 6,
     * previous 5.
     */
    private void broadcastConnectionStatus(BluetoothDevice device, int connection_status) {
        if (mActivityHandler != null) {
            Bundle mBundle = new Bundle();
            Message msg = Message.obtain(mActivityHandler, CONNECTION_STATUS_CHG_MSG);
            mBundle.putString(BT_DEVICE, device.getAddress());
            mBundle.putInt(BT_NEW_CONNECTION_STATE, connection_status);
            mBundle.putInt(BT_PREVIOUS_CONNECTION_STATE, mConnectionStatus);
            msg.setData(mBundle);
            msg.sendToTarget();
        }
        mConnectionStatus = connection_status;
    }


    /**
     * Read by the GATT callbacks to check that a result belongs to the step they expect.
     */
    public int getConnectionStatus()
        {return mConnectionStatus; }

    /**
     * Forwards a battery value, from a read or a notification, to the handler without touching
     * mConnectionStatus.
     */
    private void broadcastBatteryStatus(BluetoothGatt gatt, int bat_level) {
        if (mActivityHandler != null) {
            Bundle mBundle = new Bundle();
            Message msg = Message.obtain(mActivityHandler, BATT_UPDATE_MSG);
            mBundle.putString(BT_DEVICE, gatt.getDevice().getAddress());
            mBundle.putInt(BT_BATTERY_LEVEL, bat_level);
            msg.setData(mBundle);
            msg.sendToTarget();
        }
    }

    /**
     * Forwards the door sensor as a boolean that is true when the raw byte is above zero; like the
     * battery report, it leaves the state unchanged.
     */
    private void broadcastDoorSensorStatus(BluetoothGatt gatt, boolean status) {
        if (mActivityHandler != null) {
            Bundle mBundle = new Bundle();
            Message msg = Message.obtain(mActivityHandler, DOOR_SENSOR_UPDATE_MSG);
            mBundle.putString(BT_DEVICE, gatt.getDevice().getAddress());
            mBundle.putBoolean(BT_DOOR_SENSOR_STATE, status);
            msg.setData(mBundle);
            msg.sendToTarget();
        }
    }

    /**
     * GATT callbacks that drive the setup sequence: each success starts the next GATT operation
     * and records the new step. Android's BluetoothGatt handles one outstanding request at a time,
     * so starting the next request before the previous callback has arrived is usually refused.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // A successful connect starts service discovery; any other outcome is treated as a
        // disconnect.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Log.d(TAG, "onConnectionStateChange (" + gatt.getDevice().getAddress() + "status:" + status + "newState:" + newState + ")");

            // Both conditions are required, so a non-zero status arriving with STATE_CONNECTED
            // falls to the disconnect branch.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_DISCOVERING);

                // Logs whether the callback belongs to the handle created by connect; either way,
                // the sequence continues with the gatt passed in.
                if (mBluetoothGatt != null && mBluetoothGatt.equals(gatt))
                    Log.e(TAG, "---ON CONNECTED");
                else
                    Log.e(TAG, "---ON CONNECTED ?????????");

                // discoverServices only queues the request; onServicesDiscovered continues the
                // sequence when discovery completes.
                if (gatt.discoverServices()) {
                    broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_DISCOVERING);
                } else {
                    broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_START_DISCOVERY_FAILED);
                }
            } else {
                // Clears the cached values, reports DISCONNECTED and releases the handle. After
                // this, IsConnected returns false and a later Connect builds a new GATT client.
                broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_DISCONNECTED);
                mbatteryStatus = -1;
                mDoorStatus = 0;
                // After disconnected reinitialize everything.
                Log.e(TAG, "---ON DISCONNECTED");
                close();
            }
        }

        // After discovery the next step is enabling door notifications; its completion comes back
        // through onDescriptorWrite.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e(TAG, "onServicesDiscovered, Device:" + gatt.getDevice().getAddress() + " status:" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (EnableDoorNotification(true, gatt)) {
                    broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ENABLING_DOOR_NOTIFICATIONS);
                } else {
                    broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_ENABLING_DOOR_NOTIFICATION_FAILED);
                }

            } else {
                broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_SERVICE_DISCOVERY_FAILED);
            }
        }

        // Handles the two reads of the setup sequence, battery then door. Each branch broadcasts
        // the value before checking the step, so a read that arrives outside the sequence still
        // updates the cache and the handler but sets ERROR_UNEXPECTED_STATE.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                UUID uuid = characteristic.getUuid();
                if (uuid.equals(BatMeasurmentCharacUUID)) {
                    mbatteryStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.d(TAG, "Bat char read " + mbatteryStatus);
                    broadcastBatteryStatus(gatt, mbatteryStatus);
                    // Only the READ_BAT_STATUS step goes on to the door read. A ReadBatStatus call
                    // made after READY still broadcasts the level, then moves the state to
                    // ERROR_UNEXPECTED_STATE.
                    if (getConnectionStatus() == BT_DEVICE_STATUS_READ_BAT_STATUS) {
                        if(ReadDoorStatus()){
                            broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_READ_DOOR_STATUS);
                        } else {
                            broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_READING_DOOR_STATUS_FAILED);
                        }
                    }
                    else
                        broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_UNEXPECTED_STATE);

                } else if (uuid.equals(doorStatusUUID)) {
                    // Example: a byte of 1 reports the door sensor as true, and 0 reports it as
                    // false.
                    mDoorStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    Log.d(TAG, "Door status read " + mDoorStatus);
                    broadcastDoorSensorStatus(gatt, mDoorStatus > 0);
                    if (getConnectionStatus() == BT_DEVICE_STATUS_READ_DOOR_STATUS) {
                        // The last step depends on pairing. BONDING waits for mReceiver to see the
                        // bond complete, while BONDED goes straight to READY. With BOND_NONE
                        // neither branch runs and the state stays READ_DOOR_STATUS.
                        if(gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDING)
                            broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_BONDING);
                        else if(gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED)
                            broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_READY);
                    }
                    else
                        broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_UNEXPECTED_STATE);

                } else {
                    broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_DATA_FROM_UNKNOWN_UUID);
                }
            } else {
                // A failed read of either characteristic gives ERROR_READ_FAILED.
                broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_READ_FAILED);
            }
        }

        // Notifications enabled during setup arrive here. Unlike reads, they skip the state check
        // and never change mConnectionStatus, so they keep flowing after READY. Unknown UUIDs are
        // only logged.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            UUID charUuid = characteristic.getUuid();
            if (charUuid.equals(doorStatusUUID)) {
                mDoorStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.d(TAG, "Mag status received " + mDoorStatus);
                broadcastDoorSensorStatus(gatt, mDoorStatus > 0);

            } else if (charUuid.equals(BatMeasurmentCharacUUID)) {
                mbatteryStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.d(TAG, "Bat char received " + mbatteryStatus);
                broadcastBatteryStatus(gatt, mbatteryStatus);
            } else {
                Log.d(TAG, "Unknown char received ");
            }
        }

        // Results of UnlockLock and SetNewUnlockCode. The GATT status is forwarded unchanged under
        // BT_WRITE_RESULT_STATUS, whether or not it is GATT_SUCCESS (0). Only a write to some
        // other characteristic changes the state.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {

            if (characteristic.getUuid().equals(UnlockUUID)) {
                if (mActivityHandler != null) {
                    Bundle mBundle = new Bundle();
                    Message msg = Message.obtain(mActivityHandler, UNLOCK_COMMAND_RESULT_MSG);
                    mBundle.putString(BT_DEVICE, gatt.getDevice().getAddress());
                    mBundle.putInt(BT_WRITE_RESULT_STATUS, status);
                    msg.setData(mBundle);
                    msg.sendToTarget();
                }
            } else if (characteristic.getUuid().equals(SetNewCodeUUID)) {
                if (mActivityHandler != null) {
                    Bundle mBundle = new Bundle();
                    Message msg = Message.obtain(mActivityHandler, SET_NEW_CODE_COMMAND_RESULT_MSG);
                    mBundle.putString(BT_DEVICE, gatt.getDevice().getAddress());
                    mBundle.putInt(BT_WRITE_RESULT_STATUS, status);
                    msg.setData(mBundle);
                    msg.sendToTarget();
                }
            } else {
                broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_DATA_FROM_UNKNOWN_UUID);
            }

        }

        // Completion of the two CCC writes: once the door write is done, battery notifications are
        // enabled, and once the battery write is done, the battery level is read. A failed write
        // gives ERROR_DESCRIPTOR_WRITE_FAILED.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The descriptor's parent characteristic tells which of the two notification
                // writes has finished.
                if (descriptor.getCharacteristic().getUuid().equals(doorStatusUUID)) {
                    if (getConnectionStatus() == BT_DEVICE_STATUS_ENABLING_DOOR_NOTIFICATIONS) {
                        if (EnableBatNotification(true, gatt)) {
                            broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ENABLING_BAT_NOTIFICATIONS);
                        } else
                            broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_ENABLING_BAT_NOTIFICATION_FAILED);
                    } else {
                        broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_UNEXPECTED_STATE);
                    }

                } else if (descriptor.getCharacteristic().getUuid().equals(BatMeasurmentCharacUUID)) {
                    if (getConnectionStatus() == BT_DEVICE_STATUS_ENABLING_BAT_NOTIFICATIONS) {
                        if(ReadBatStatus()){
                            broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_READ_BAT_STATUS);
                        } else {
                            broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_READING_BATSTATUS_FAILED);
                        }

                    } else {
                        broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_UNEXPECTED_STATE);
                    }

                } else {
                    broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_DATA_FROM_UNKNOWN_UUID);
                }
            } else {
                broadcastConnectionStatus(gatt.getDevice(), BT_DEVICE_STATUS_ERROR_DESCRIPTOR_WRITE_FAILED);
            }
        }
    };

    /**
     * Returned to every binding client; getService hands back this instance, which works only for
     * clients in the same process.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        LockService getService() {
            return LockService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the Service default, false, so onRebind is not requested.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returns true once connectGatt has produced a handle and CONNECTING has been reported; the
     * link itself is reported later in onConnectionStateChange. A null or empty address, or a
     * missing adapter, returns false with no state change.
     */
    private boolean connect(final String address) {
        boolean result = false;
        if (mBluetoothAdapter == null || address == null || address.equals("")) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
        } else {
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
            } else {
                Log.e(TAG, "---CONNECTING...");
                // autoConnect false asks for a direct connection attempt rather than a background
                // wait for the device. The new handle replaces mBluetoothGatt.
                mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
                broadcastConnectionStatus(mBluetoothGatt.getDevice(),BT_DEVICE_STATUS_CONNECTING);
                Log.d(TAG, "Trying to create a new connection.");
                result = true;
            }
        }
        return result;
    }

    /**
     * Only requests the disconnect; the disconnect branch of onConnectionStateChange then resets
     * the values and closes the handle. A null handle does nothing.
     */
    private void disconnect(BluetoothGatt gatt_device) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
        } else {
            if(gatt_device != null) {
                broadcastConnectionStatus(gatt_device.getDevice(), BT_DEVICE_STATUS_DISCONNECTING);
                gatt_device.disconnect();
            }
        }
    }

    /**
     * Releases the GATT client and clears the handle; it is called from the disconnect callback
     * and from onDestroy.
     */
    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Enabling notifications takes two steps: setCharacteristicNotification makes Android deliver
     * them to mGattCallback, and writing the CCC descriptor tells the lock to send them. The
     * method returns true only when that write was queued; its result comes back through
     * onDescriptorWrite. Both callers pass true.
     */
    private boolean EnableDoorNotification(boolean enable, BluetoothGatt gatt) {
        boolean result = false;
        BluetoothGattService accService = gatt.getService(LockServiceUUID);
        if (accService == null) {
            Log.e(TAG, "ACC service not found!");
        } else {
            BluetoothGattCharacteristic accCharac = accService
                    .getCharacteristic(doorStatusUUID);
            if (accCharac == null) {
                Log.e(TAG, "ACC charateristic not found!");
            } else {
                if (gatt.setCharacteristicNotification(accCharac, enable)) {
                    BluetoothGattDescriptor clientConfig = accCharac.getDescriptor(CCC);
                    if (clientConfig != null) {
                        if (enable) {
                            Log.i(TAG, "enable notification");
                            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            Log.i(TAG, "disable notification");
                            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        result = gatt.writeDescriptor(clientConfig);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same two steps as EnableDoorNotification, applied to the battery level characteristic. A
     * missing service, characteristic or descriptor returns false.
     */
    private boolean EnableBatNotification(boolean enable, BluetoothGatt gatt) {
        boolean result = false;
        BluetoothGattService battService = gatt.getService(BatServiceUUID);
        if (battService == null) {
            Log.e(TAG, "HRP service not found!");
        } else {
            BluetoothGattCharacteristic batCharac = battService
                    .getCharacteristic(BatMeasurmentCharacUUID);
            if (batCharac == null) {
                Log.e(TAG, "HEART RATE MEASUREMENT charateristic not found!");
            } else {
                if (gatt.setCharacteristicNotification(batCharac, enable)) {
                    BluetoothGattDescriptor clientConfig = batCharac.getDescriptor(CCC);
                    if (clientConfig != null) {
                        if (enable) {
                            Log.i(TAG, "enable notification");
                            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            Log.i(TAG, "disable notification");
                            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        result = gatt.writeDescriptor(clientConfig);
                    }

                }
            }
        }

        return result;
    }

    /**
     * Messages are delivered on the thread of this Handler's Looper; pass null to stop them.
     */
    public void setActivityHandler(Handler mHandler) {
        Log.d(TAG, "Activity Handler set");
        mActivityHandler = mHandler;
    }

    /**
     * Stores the address under "device_addr", the key onCreate reads, so it survives a service
     * restart; apply writes it in the background. It neither connects nor disconnects.
     */
    public void SetDeviceAddr(String device) {
        device_addr = device;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("device_addr", device_addr);
        editor.apply();
    }

    /**
     * Returns "" when no address has been saved.
     */
    public String GetDeviceAddr() {
        return device_addr;
    }

    public String GetDeviceName() {
        // No name before an address is saved: getRemoteDevice throws on the empty default.
        if (device_addr.equals(""))
            return null;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(device_addr);
        return device.getName();
    }

    /**
     * Acts on the handle from the last Connect; with no handle it does nothing.
     */
    public void Disconnect() {
        Log.e(TAG, "---DISCONNECTING...");
        disconnect(mBluetoothGatt);
    }

    /**
     * Uses the saved address. The boolean from connect is dropped, so a missing address shows only
     * in the log and in the state staying unchanged.
     */
    public void Connect() {
        connect(device_addr);
    }

    /**
     * True from the moment connect stores a handle until close clears it, so it is also true while
     * connecting and during setup, not only at READY.
     */
    public boolean IsConnected() {
        return (mBluetoothGatt != null);
    }

    /**
     * Part of the setup chain; the value is delivered in onCharacteristicRead. It returns false
     * when there is no GATT handle, the battery service or characteristic is absent or the read
     * could not be started.
     */
    public boolean ReadBatStatus() {
        boolean result = false;
        Log.i(TAG, "read battery status");
        if (mBluetoothGatt == null)
            return result;
        BluetoothGattService battService = mBluetoothGatt.getService(BatServiceUUID);
        if (battService == null) {
            Log.e(TAG, "Device Information Service Not Found!!!");
        } else {
            BluetoothGattCharacteristic charac = battService.getCharacteristic(BatMeasurmentCharacUUID);
            if (charac == null) {
                Log.e(TAG, "Battery charactersitics not found");
            } else {
                // readCharacteristic only queues the read, and it returns false when the request
                // is refused, for example while another GATT operation is pending.
                result = mBluetoothGatt.readCharacteristic(charac);
            }
        }

        return result;
    }

    /**
     * The last read in the setup chain; the result is handled in onCharacteristicRead. It returns
     * false when there is no GATT handle, as ReadBatStatus does.
     */
    public boolean ReadDoorStatus() {
        boolean result = false;
        Log.i(TAG, "reading door status...");
        if (mBluetoothGatt == null)
            return result;
        BluetoothGattService lockService = mBluetoothGatt.getService(LockServiceUUID);
        if (lockService == null) {
            Log.e(TAG, "Device Information Service Not Found!!!");
        } else {
            BluetoothGattCharacteristic charac = lockService.getCharacteristic(doorStatusUUID);
            if (charac == null) {
                Log.e(TAG, "Door status charactersitics not found");
            } else {
                // The queued read completes in onCharacteristicRead, which moves READ_DOOR_STATUS
                // on to BONDING or READY.
                result = mBluetoothGatt.readCharacteristic(charac);
            }
        }

        return result;
    }


    /**
     * Both getters return cached values kept current by reads and notifications; neither makes a
     * GATT request.
     */
    public int GetBatStatus() {
        return mbatteryStatus;
    }

    public boolean GetDoorStatus() {
        return (mDoorStatus > 0);
    }

    /**
     * Writes the code as four big-endian bytes followed by one byte of time. Example: lock_code
     * 0x01020304 with time 300 (0x12C) gives 01 02 03 04 2C. Returns true when the write is
     * queued; the lock's answer arrives as UNLOCK_COMMAND_RESULT_MSG.
     */
    public boolean UnlockLock(int lock_code, int time) {
        boolean result = false;
        Log.i(TAG, "Notification rate");
        if (mBluetoothGatt == null)
            return result;

        BluetoothGattService lockService = mBluetoothGatt.getService(LockServiceUUID);
        if (lockService == null) {
            Log.e(TAG, "Notification service not found!");
            return result;
        }

        BluetoothGattCharacteristic unlockCharac = lockService.getCharacteristic(UnlockUUID);
        if (unlockCharac == null) {
            Log.e(TAG, "Notification Control Point charateristic not found!");
            return result;
        } else {
            byte[] value = new byte[5];
            value[0] = (byte) ((lock_code >> 24) & 0xFF);
            value[1] = (byte) ((lock_code >> 16) & 0xFF);
            value[2] = (byte) ((lock_code >> 8) & 0xFF);
            value[3] = (byte) ((lock_code >> 0) & 0xFF);
            // The cast keeps only the low 8 bits of time, so 256 is sent as 0.
            value[4] = (byte) time;
            unlockCharac.setValue(value);
            result = mBluetoothGatt.writeCharacteristic(unlockCharac);
        }

        return result;
    }

    /**
     * Sends eight bytes, the old code then the new one, each big-endian. Example: old 1234
     * (0x000004D2) and new 5678 (0x0000162E) give 00 00 04 D2 00 00 16 2E. The answer arrives as
     * SET_NEW_CODE_COMMAND_RESULT_MSG.
     */
    public boolean SetNewUnlockCode(int lock_code_old, int lock_code_new) {
        boolean result = false;
        Log.i(TAG, "Notification rate");
        if (mBluetoothGatt == null)
            return result;

        BluetoothGattService lockService = mBluetoothGatt.getService(LockServiceUUID);
        if (lockService == null) {
            Log.e(TAG, "Notification service not found!");
            return result;
        }

        BluetoothGattCharacteristic setNewCodeCharac = lockService.getCharacteristic(SetNewCodeUUID);
        if (setNewCodeCharac == null) {
            Log.e(TAG, "Notification Control Point charateristic not found!");
        } else {
            byte[] value = new byte[8];
            value[0] = (byte) ((lock_code_old >> 24) & 0xFF);
            value[1] = (byte) ((lock_code_old >> 16) & 0xFF);
            value[2] = (byte) ((lock_code_old >> 8) & 0xFF);
            value[3] = (byte) ((lock_code_old >> 0) & 0xFF);
            value[4] = (byte) ((lock_code_new >> 24) & 0xFF);
            value[5] = (byte) ((lock_code_new >> 16) & 0xFF);
            value[6] = (byte) ((lock_code_new >> 8) & 0xFF);
            value[7] = (byte) ((lock_code_new >> 0) & 0xFF);
            setNewCodeCharac.setValue(value);
            result = mBluetoothGatt.writeCharacteristic(setNewCodeCharac);
        }

        return result;
    }

    /**
     * removeBond is a hidden BluetoothDevice method, so it is reached by reflection. Any failure,
     * including getRemoteDevice rejecting an empty address, is only printed. The outcome is
     * reported through ACTION_BOND_STATE_CHANGED to mReceiver.
     */
    public void RemoveBond() {
        try {
            BluetoothDevice device  = mBluetoothAdapter.getRemoteDevice(device_addr);
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Registered in onCreate for bond-state changes only; it finishes the setup sequence when
     * pairing ends after the door read chose BONDING.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // EXTRA_BOND_STATE defaults to BluetoothDevice.ERROR, which matches none of the
                // states tested below.
                final int state         = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final BluetoothDevice device 			= intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Report the device as ready once bonding of the saved device completes
                if(device.getAddress().equals(device_addr)
                    && (state == BluetoothDevice.BOND_BONDED)
                    && (mConnectionStatus == BT_DEVICE_STATUS_BONDING)){
                    broadcastConnectionStatus(device, BT_DEVICE_STATUS_READY);
                }

            }
        }
    };
}

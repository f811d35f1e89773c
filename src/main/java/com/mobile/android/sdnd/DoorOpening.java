/*
 * Runs the delivery screen that unlocks the door: it shows a non-cancellable "door opening"
 * spinner, starts and binds LockService, and waits for the service to report the ready state. When
 * setUiState sees that state it sends an unlock with the door_timing preference, plays an open
 * sound and arms a timer of max_door_open_duration seconds that sends an insecure-door
 * notification if the door is still awaiting close. Door sensor and battery messages from the
 * service arrive through mHandler, and the door messages drive awaitingDoorClose, which gates the
 * CONFIRM button. Both delivery buttons forward the incoming delivery extras to DeliveredProduct.
 * Kiosk behaviour blocks back and the volume keys, closes system dialogs when focus is lost, and a
 * background thread refreshes the clock every second.
 */
package com.mobile.android.sdnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.camera.CameraAfterDelivery;
import com.mobile.android.sdnd.json.ServiceHandler;
import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class DoorOpening extends Activity  {
	public static final int DIALOG_DOOR_OPENING =0;
	public static final String TAG = LockActivity.class.getSimpleName();
	private LockService mService = null;
	private BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice mDevice = null;
	private static final int REQUEST_SELECT_DEVICE = 0;
	private static final int REQUEST_ENABLE_BT = 2;
	TextView mTextDeviceAddr;
	TextView mTextViewConnectionState;
	Switch mOnOffSwitch;
	Drawable mBmpConnected;
	Drawable mBmpConnecting;
	Drawable mBmpDisconnected;
	Drawable mBmpError;
	Button btnAfterDelivery,btnByPass ;
	ImageView imgLogo;
	String trackingid,orderid,PDIN,img_path1,img_name1, fahrenheit, sign_email,ccode;
	private ProgressDialog mProgressDialog;
	ImageView img;
	String img_path;
	/**
	 * Compared against the adapter's EXTRA_STATE.
	 */
	static final int STATE_OFF = BluetoothAdapter.STATE_OFF;
	TextView txtDate,txtTime,txtMagnet,txtWeather;
	Double fah;
	String door_timing,door_max_duration;
	SharedPreferences sharedpreferences;
	MediaPlayer mMediaPlayer;
	Thread myThread;
	public static final String sdd = "sdd";
	public static final String door_timings = "door_timings";
	public static final String max_door_open_duration = "max_door_open_duration";
	public static final String battery_percentage = "battery";
	private final int SPLASH_DISPLAY_LENGTH = 20000;
	private final int SPLASH_DISPLAY_OPEN = 3000;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Door open limit in milliseconds: the max_door_open_duration preference in seconds times
	 * 1000, so "30" gives 30000; it is the delay for the insecure-door check.
	 */
	int door_milliseconds;
	EditText etTrack;
	public ArrayList<String> dTrackList = new ArrayList<String>();   		
	public ArrayList<String> dOrderidList = new ArrayList<String>();   		
	String dOrderIdArray[],dTrackArray[],dOrder="",dTrack="",dTrackArrayLast[];
	public ArrayList<String> bTrackListLast = new ArrayList<String>();
	public ArrayList<Integer> mSelectedItems;
	/**
	 * Becomes 1 after the first closed report from updateDoorStatus; only later closed reports
	 * clear awaitingDoorClose and play the close sound.
	 */
	public int status_door_for=0;
	public int disconnect=0;
	/**
	 * 1 while the door is waiting to be closed; CONFIRM refuses to proceed and the delayed check
	 * sends DoorNotification while it is 1.
	 */
	public int awaitingDoorClose=0;

	/**
	 * Everything after the connectivity check depends on it: offline, only the retry alert is
	 * shown, mBtAdapter stays null and no service or receiver is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		PrefUtils.setKioskModeActive(true, getApplicationContext());
		setContentView(R.layout.dooropeningtest);
		showDialog(DIALOG_DOOR_OPENING);
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();
		// check for Internet status
		if (isInternetPresent) {
			// The delivery extras are kept in fields because every outgoing intent resends them
			// unchanged, except the camera path, which sends the selected subset.
			trackingid = getIntent().getExtras().getString("trackingid");
			orderid = getIntent().getExtras().getString("orderid");
			PDIN = getIntent().getExtras().getString("pdin");
			img_path1 = getIntent().getStringExtra("imgpath1");
			img_name1 = getIntent().getExtras().getString("imgname1");		
			fahrenheit  = getIntent().getStringExtra("fahrenheit");
			sign_email  = getIntent().getExtras().getString("signemail");
			ccode  = getIntent().getExtras().getString("ccode");
			imgLogo   = (ImageView) findViewById(R.id.imgLogo);

			// Without a Bluetooth adapter the activity finishes before init(), so onDestroy sees a
			// null mBtAdapter and skips unbinding.
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBtAdapter == null){
				Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			mTextDeviceAddr= (TextView) findViewById(R.id.textDeviceAddr);
			mTextViewConnectionState= (TextView) findViewById(R.id.textConnectionState);

			Resources resources = getResources();
			mBmpConnected = resources.getDrawable(R.drawable.status_connected);
			mBmpConnecting = resources.getDrawable(R.drawable.status_connecting);
			mBmpDisconnected = resources.getDrawable(R.drawable.status_disconnected);
			mBmpError = resources.getDrawable(R.drawable.status_error);
			mBmpConnected.setBounds(0, 0, mBmpConnected.getMinimumWidth(), mBmpConnected.getMinimumHeight());
			mBmpConnecting.setBounds(0, 0, mBmpConnecting.getMinimumWidth(), mBmpConnecting.getMinimumHeight());
			mBmpDisconnected.setBounds(0, 0, mBmpDisconnected.getMinimumWidth(), mBmpDisconnected.getMinimumHeight());
			mBmpError.setBounds(0, 0, mBmpError.getMinimumWidth(), mBmpError.getMinimumHeight());

			// init() starts the service binding; mService stays null until onServiceConnected, so
			// the unlock button and setUiState do nothing before then.
			init();
			txtDate  = (TextView) findViewById(R.id.txtdate);
			txtTime  = (TextView) findViewById(R.id.txttime);
			txtWeather  = (TextView) findViewById(R.id.txtWeather);
			// A fahrenheit extra of "72.6" is shown as "73°" because of the "%.0f" format; a
			// missing or non-numeric extra makes parseDouble throw here, and nothing catches it.
			fah = Double.parseDouble( fahrenheit);
			txtWeather.setText(String.format( "%.0f", fah )+"\u00b0");
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
			String strDate = "" +mdformat.format(calendar.getTime());
			txtDate.setText(strDate);
			// The clock thread is kept in myThread so onDestroy can interrupt it and end its loop.
			Runnable myRunnableThread = new CountDownRunner();
			myThread = new Thread(myRunnableThread);
			myThread.start();

			sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
			door_timing = sharedpreferences.getString(door_timings, "");
			door_max_duration = sharedpreferences.getString(max_door_open_duration, "");
			// The preference defaults to an empty string, so a missing max_door_open_duration
			// makes parseInt throw here, and nothing catches it.
			door_milliseconds = Integer.parseInt(door_max_duration);
			door_milliseconds = door_milliseconds*1000;
			
			
			btnAfterDelivery = (Button) findViewById(R.id.btnDelivered);
			btnByPass = (Button)   findViewById(R.id.btnByPass);

			Common.setCustomFontAvenirMedium(DoorOpening.this, btnAfterDelivery, "avenirltstdmedium.otf");
			btnAfterDelivery.setText("CONFIRM");
			Common.setCustomFontAvenirMedium(DoorOpening.this, btnByPass, "avenirltstdmedium.otf");
			btnByPass.setText("LEAVE PACKAGE \n AT DOOR STEP");

			btnAfterDelivery.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					// Proceeding is allowed only while awaitingDoorClose is 0, i.e. after a closed
					// report has cleared it, or before any door report has set it.
					if (awaitingDoorClose==0) {
						
						Intent intent = new Intent( DoorOpening.this,DeliveredProduct.class);
						intent.putExtra("doorduration", door_timing);
						intent.putExtra("imgpath1", img_path1);
						intent.putExtra("imgname1", img_name1);
						intent.putExtra("trackingid", trackingid);
						intent.putExtra("orderid", orderid);
						intent.putExtra("pdin",PDIN );
						intent.putExtra("fahrenheit", fahrenheit);
						intent.putExtra("signemail", sign_email);
						intent.putExtra("ccode", ccode);					
						startActivity(intent);
					}else {
						Toast.makeText(getApplicationContext(), "Please close the door to proceed", Toast.LENGTH_LONG).show();
					}
				}
			});

			btnByPass.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// The bypass path skips the door-closed check and always forwards the same
					// extras as CONFIRM.
					Intent intent = new Intent(DoorOpening.this,DeliveredProduct.class);
					intent.putExtra("doorduration", door_timing );
					intent.putExtra("imgpath1", img_path1);
					intent.putExtra("imgname1", img_name1);
					intent.putExtra("trackingid", trackingid);
					intent.putExtra("orderid", orderid);
					intent.putExtra("pdin",PDIN );
					intent.putExtra("fahrenheit", fahrenheit);
					intent.putExtra("signemail", sign_email);
					intent.putExtra("ccode", ccode);
					startActivity(intent);
				}
			});

			findViewById(R.id.button_unlock).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {	
					// Sends an unlock with access code 0 and door_timing as the time; a
					// non-numeric door_timing throws inside the try and the press is silently
					// ignored.
					if (mService!=null){
						EditText editAccessCode = (EditText)findViewById(R.id.edit_unlock_code);
						EditText editAccessTime = (EditText)findViewById(R.id.edit_unlock_time);
						try{
							int accessCode = Integer.parseInt("0");
							int accessTime = Integer.parseInt(door_timing);
							mService.UnlockLock(accessCode, accessTime);
						}
						catch(Exception e){

						}

					}
				}
			});

			// Opens HomeScreen without finishing this activity.
			imgLogo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent(DoorOpening.this,
					HomeScreen.class);
					startActivity(intent);
				}
			});

			// Splits on commas with any surrounding whitespace, so "A1, B2 ,C3" gives A1, B2 and
			// C3; tracking and order lists are matched by position later.
			Collections.addAll(dTrackList, trackingid.split("\\s*,\\s*"));
			Collections.addAll(dOrderidList, orderid.split("\\s*,\\s*"));
			
			dTrackArray = new String[dTrackList.size()];
			dTrackArray = dTrackList.toArray(dTrackArray);
			
			dOrderIdArray = new String[dOrderidList.size()];
			dOrderIdArray = dOrderidList.toArray(dOrderIdArray);
			
			// keep the last five characters of each tracking number for display
			for (int i = 0; i < dTrackArray.length; i++) {
				   // Each tracking number needs at least five characters, or substring throws;
				   // "1Z999AA10123456784" becomes "56784".
				   String trackSuffix = dTrackArray[i].toString().substring(dTrackArray[i].toString().length()-5);
				   bTrackListLast.add(trackSuffix);  
				  }
			
			dTrackArrayLast = new String[bTrackListLast.size()];
			dTrackArrayLast = bTrackListLast.toArray(dTrackArrayLast);
		} else {
			// Internet Connection is not present
			showAlertDialog(DoorOpening.this, "Error",
					"The internet connection appears to be offline", false);

		}


	}
	/**
	 * Shows the shortened tracking numbers as choices; a chosen index i selects dOrderIdArray[i]
	 * and dTrackArray[i], so both lists must have the same length and order.
	 */
	public void alertMultipleChoiceItems() {
        mSelectedItems = new ArrayList();  // Where we track the selected items
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the dialog title
        builder.setTitle("Re-confirm your order")
        // Specify the list array, the items to be selected by default (null for none),
        // and the listener through which to receive callbacks when items are selected
               .setMultiChoiceItems(dTrackArrayLast, null,
                          new DialogInterface.OnMultiChoiceClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which,
                           boolean isChecked) {
                       // Removes by Integer.valueOf so the list drops the matching value;
                       // remove(int) would remove by position instead.
                       if (isChecked) {
                           // If the user checked the item, add it to the selected items
                           mSelectedItems.add(which);
                       } else if (mSelectedItems.contains(which)) {
                           // Else, if the item is already in the array, remove it 
                           mSelectedItems.remove(Integer.valueOf(which));
                       }
                   }
               })
        // Set the action buttons
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                   
                	   // An empty selection reopens the dialog, which creates a fresh
                	   // mSelectedItems, and shows a hint.
                	   if (mSelectedItems.isEmpty()) {
                		   alertMultipleChoiceItems();
              			 Toast.makeText(getApplicationContext(), "Select a tracking number", Toast.LENGTH_SHORT).show();
              			 
              		 }else {
              			  // For trackingid "A12345, B67890" and orderid "11,12", selecting index 1
              			  // builds dOrder "12," and dTrack "B67890,"; both are fields not cleared
              			  // here, so each OK appends to what earlier presses built.
              			  for (Integer i : mSelectedItems) {
                    			dOrder = dOrder+dOrderIdArray[i]+",";
                    			dTrack = dTrack+dTrackArray[i]+",";
                    			
                    		}
                    		Intent intent = new Intent(DoorOpening.this, CameraAfterDelivery.class);
                			intent.putExtra("doorduration", door_timing);
                			intent.putExtra("imgpath1", img_path1);
                			intent.putExtra("imgname1", img_name1);
                			intent.putExtra("trackingid", dTrack);
                			intent.putExtra("orderid", dOrder);
                			intent.putExtra("pdin",PDIN );
                			intent.putExtra("fahrenheit", fahrenheit);
                			intent.putExtra("signemail", sign_email);
                			startActivity(intent);
              		 }
                           
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                	   
                   }
               });

        builder.show();
    }


	private void updateBatteryLevel(final int level) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Applies a door sensor value: true is open, false is closed. Every open sets awaitingDoorClose
	 * to 1. Every close after the first one sets awaitingDoorClose to 0 and plays the close sound.
	 */
	private void updateDoorStatus(final boolean state) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ToggleButton btn = (ToggleButton)findViewById(R.id.DoorIndicator);
				btn.setChecked(state);
				if (!state) {
					// The first closed report only sets status_door_for and awaitingDoorClose to
					// 1, without sound; the branches run on the UI thread because mHandler and
					// service callbacks feed this method.
					if (status_door_for==0) {
						status_door_for=1;
						awaitingDoorClose=1;
					}else {
						btnAfterDelivery.setVisibility(View.VISIBLE);
						awaitingDoorClose=0;
						mMediaPlayer = MediaPlayer.create(DoorOpening.this, R.raw.doorclose);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.setLooping(false);
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mMediaPlayer.start();
					}
				}else if(state) {
					btnAfterDelivery.setVisibility(View.VISIBLE);
					awaitingDoorClose=1;
				}
			}
		});
	}

	/**
	 * startService before bindService keeps the service running beyond this binding; the receiver
	 * registered here must be unregistered in onDestroy, which does so only when mBtAdapter is
	 * set.
	 */
	private void init() {
		Log.d(TAG, "init() mService= " + mService );
		Intent bindIntent = new Intent(this, LockService.class);
		startService(bindIntent);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		registerReceiver(deviceStateListener,intentFilter);
	}
	private BroadcastReceiver deviceStateListener = new BroadcastReceiver(){
	    public void onReceive(Context context, final Intent intent){
	        String action = intent.getAction();
	        
	        // Bond changes only produce toasts: "Bonding..." while bonding, "Not Bonded..." on
	        // BOND_NONE, nothing on BOND_BONDED.
	        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
	                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
	                    Log.d(TAG, "BluetoothDevice.ACTION_BOND_STATE_CHANGED");
	                    runOnUiThread(new Runnable(){
	                        @SuppressWarnings("deprecation")
							@Override
	                        public void run(){
	                            if (state == BluetoothDevice.BOND_BONDING){
	                            	Toast.makeText(getApplicationContext(), "Bonding...", Toast.LENGTH_LONG).show();
	                            }
	                            else if (state == BluetoothDevice.BOND_BONDED){
	                            	
	                            }
	                            else if (state == BluetoothDevice.BOND_NONE){
	                                Toast.makeText(getApplicationContext(), "Not Bonded...", Toast.LENGTH_LONG).show();
	                            }
	                        }
	                    });
	                }
	        // When the adapter turns off the chosen device is dropped; other adapter states are
	        // ignored.
	        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                Log.d(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED" + "state is" + state);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if (state == STATE_OFF){
                            mDevice = null;
                            setUiStateForBTOff();
                        }
                    }
                });
                } 
	}
	};
	/**
	 * Routes setUiState through the UI thread, because it is also reached from service callbacks.
	 */
	private void updateUi(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setUiState();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setUiStateForBTOff()
	{
	}

	/**
	 * Negative statuses are tested first and all map to "Error"; any unmatched non-negative value
	 * gives "Error: Undefined state". setUiState compares these labels, so changing a label
	 * changes its behaviour.
	 */
	String GetConnectionString(int status){
		if (status<0) return "Error"; 
		if (status==LockService.BT_DEVICE_STATUS_DISCONNECTED) return "Disconnected";
		if (status==LockService.BT_DEVICE_STATUS_DISCONNECTING) return "Disconnecting";
		if (status==LockService.BT_DEVICE_STATUS_CONNECTING) return "Connecting";
		if (status==LockService.BT_DEVICE_STATUS_DISCOVERING) return "Discovering Services";
		if (status==LockService.BT_DEVICE_STATUS_ENABLING_DOOR_NOTIFICATIONS) return "Enabling Door Notifications";
		if (status==LockService.BT_DEVICE_STATUS_ENABLING_BAT_NOTIFICATIONS) return "Enabling Battery Notifications";
		if (status==LockService.BT_DEVICE_STATUS_READ_BAT_STATUS) return "Reading battery status";
		if (status==LockService.BT_DEVICE_STATUS_READ_DOOR_STATUS) return "Reading door status";
		if (status==LockService.BT_DEVICE_STATUS_BONDING) return "Bonding";
		if (status==LockService.BT_DEVICE_STATUS_READY) return "Connected - Ready";
		return "Error: Undefined state";
	}

	private void setUiState() {
		// Without a bound service nothing is updated, so calls before onServiceConnected or after
		// onServiceDisconnected are no-ops.
		if (mService == null) return;
		Log.d(TAG, "... setUiState.mState " + mService.getConnectionStatus() );
		int status = mService.getConnectionStatus();
		mTextViewConnectionState.setText(GetConnectionString(status));
		// A "Disconnected" label triggers a reconnect on every UI refresh, so the service keeps
		// retrying until a status change reports another state.
		if(GetConnectionString(status).equalsIgnoreCase("Disconnected")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mService.Connect();
				}
			});
		}
		// Each refresh that sees the ready label sends another unlock, so repeated ready reports
		// from the service repeat the unlock.
		if(GetConnectionString(status).equalsIgnoreCase("Connected - Ready") && mService!=null){
			try{
				int accessCode = Integer.parseInt("0");
				// An empty door_timing makes parseInt throw; the catch then skips the unlock, the
				// spinner dismissal, the sound and the open-duration timer together.
				int accessTime = Integer.parseInt(door_timing);
				mService.UnlockLock(accessCode, accessTime);
				dismissDialog(DIALOG_DOOR_OPENING);
				removeDialog(DIALOG_DOOR_OPENING);
				mMediaPlayer = MediaPlayer.create(DoorOpening.this, R.raw.dooropen);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.start();
				// report a door left open after the maximum open duration
				new Handler().postDelayed(new Runnable(){
					public void run() {
						// awaitingDoorClose is read when the timer fires, so a close reported before
						// then cancels the notification.
						if ( awaitingDoorClose==1) {
							new DoorNotification().execute();
						}
					}
				}, door_milliseconds);

			}
			catch(Exception e){

			}

		}
		// The icon and address are set on every refresh, whichever branch ran above.
		mTextViewConnectionState.setCompoundDrawables(null, null, GetConnectionStatusBmp(status),null);
		mTextDeviceAddr.setText("Device: " + mService.GetDeviceAddr());


		if (mOnOffSwitch !=null) {
			if (status == LockService.BT_DEVICE_STATUS_READY) mOnOffSwitch.setChecked(true);
			else if (status <= 0) if (status == LockService.BT_DEVICE_STATUS_DISCONNECTED) mOnOffSwitch.setChecked(false);
		}

	}

	/**
	 * READY is tested first so it is not taken by the positive-status branch; any other positive
	 * status counts as connecting, and non-DISCONNECTED values of zero or below get the error
	 * icon.
	 */
	Drawable GetConnectionStatusBmp(int status) {
		if (status == LockService.BT_DEVICE_STATUS_READY) return mBmpConnected;
		if (status > 0) return mBmpConnecting;
		if (status == LockService.BT_DEVICE_STATUS_DISCONNECTED) return mBmpDisconnected;
		return mBmpError;
	}

	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// OK restarts this activity with the same intent and finishes the current one, so the
			// connectivity check in onCreate runs again.
			public void onClick(DialogInterface dialog, int which) {
				startActivity(getIntent());
				finish();
			}
		});

		// Showing Alert Message
		alertDialog.show();

	}

	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart() mService= " + mService );

	};
	public void onDestroy() {

		// the service is bound and the receiver registered only when init() ran
		if (mBtAdapter != null) {
			unbindService(mServiceConnection);
			unregisterReceiver(deviceStateListener);
		}
		// Interrupting ends CountDownRunner's loop, including when it is asleep.
		if (myThread != null)
			myThread.interrupt();
		super.onDestroy();

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SELECT_DEVICE:
			// Applies a device address returned under the "DEVICE1" extra to the service and
			// refreshes the UI; cancelled or empty results are ignored.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String deviceAddress = data.getStringExtra("DEVICE1");
				mService.SetDeviceAddr(deviceAddress);
				mOnOffSwitch.setChecked(mService.IsConnected());
				updateUi();
			}
			break;
		default:
			Log.e(TAG, "wrong requst Code");
		break;
		}
	}
	/**
	 * Gives the service mHandler so status, unlock, sensor and battery messages reach this
	 * activity; only when the connection status exceeds 5 are the current battery and door values
	 * read and applied before the first UI refresh.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((LockService.LocalBinder) rawBinder).getService();
			Log.d(TAG, "onServiceConnected mService= " + mService);
			mService.setActivityHandler(mHandler );
			if (mService.getConnectionStatus() > 5) {	
				int batt = mService.GetBatStatus();
				updateBatteryLevel(batt);
				boolean doorstate = mService.GetDoorStatus();
				updateDoorStatus(doorstate);

			}
			updateUi();
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};
	/**
	 * Created on the main thread during activity construction, so handleMessage runs on the main
	 * looper and the runOnUiThread calls inside execute immediately.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case LockService.CONNECTION_STATUS_CHG_MSG: { // connection state update
				bundle = msg.getData();
				final int new_connection_status = bundle.getInt("com.brainsystems.SDnD.NEW_CONNECTION_STATEE");
				final int previous_connection_status = bundle.getInt("com.brainsystems.SDnD.PREVIOUS_CONNECTION_STATE");
				runOnUiThread(new Runnable() {							

					@Override
					public void run() {		
						// A negative new status is reported together with the previous one, then
						// the UI refresh decides whether to reconnect or unlock.
						if (new_connection_status<0){
							String msg = String.format("Error %d, previous state %d", new_connection_status, previous_connection_status);
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}
						setUiState();

					}
				});
				break;
			}
			case LockService.UNLOCK_COMMAND_RESULT_MSG: { // unlock result
				bundle = msg.getData();
				final int status = bundle.getInt("com.brainsystems.SDnD.WRITE_RESULT_STATUS");
				runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						// Only failed unlocks are reported; the write status is compared with
						// GATT_SUCCESS, and a missing key reads as 0.
						if (status==BluetoothGatt.GATT_SUCCESS){
							Handler handler = new Handler(); 
							handler.postDelayed(new Runnable() { 
								public void run() { 
								} 
							}, 20000); 
						}
						else{
							String msg = String.format("Unlock error %d", status);
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}

					}
				});
				break;
			}
			case LockService.SET_NEW_CODE_COMMAND_RESULT_MSG: { // set code result
				bundle = msg.getData();
				final int status = bundle.getInt("com.brainsystems.SDnD.WRITE_RESULT_STATUS");
				runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						String msg;
						if (status==BluetoothGatt.GATT_SUCCESS){
							msg = "Set new code sucessfull";
						}
						else{
							msg = String.format("Set new code error %d", status);
						}
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
				});
				break;
			}
			case LockService.DOOR_SENSOR_UPDATE_MSG: { // door sensor update
				Log.d(TAG, "mHandler.DOOR_SENSOR_UPDATE_MSG");
				bundle = msg.getData();
				Boolean state = bundle.getBoolean("com.brainsystems.SDnD.DOOR_SENSOR_STATE");
				updateDoorStatus(state);
				break;
			}
			case LockService.BATT_UPDATE_MSG: { // battery update
				Log.d(TAG, "mHandler.BATT_UPDATE_MSG");
				bundle = msg.getData();
				int level = bundle.getInt("com.brainsystems.SDnD.BATTERY_LEVEL");
				// The battery level is saved as a string under "battery" in the "sdd" preferences;
				// commit writes synchronously before the UI update.
				sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
		        editor.putString(battery_percentage, String.valueOf(level));
		        editor.commit();
				updateBatteryLevel(level);				
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id)
		{

		// The spinner is not cancellable, so it stays until setUiState dismisses and removes it
		// once the lock is ready.
		case DIALOG_DOOR_OPENING:
			mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Your door is opening");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		return mProgressDialog;

		default:
			return null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Closing system dialogs whenever focus is lost keeps the notification shade and similar
		// panels from staying over the kiosk screen.
		if (!hasFocus) {
			// Close every kind of system dialog
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	@Override
	public void onBackPressed() {
		// Don't allow back to dismiss.
		return;
	}

	/**
	 * Holds boxed key codes; dispatchKeyEvent passes an int that autoboxes to Integer, so contains
	 * matches by value.
	 */
	private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

	/**
	 * Returning true consumes both press and release of the volume keys; all other keys go through
	 * normally.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (blockedKeys.contains(event.getKeyCode())) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * sleep clears the interrupt flag when it throws, so the catch sets it again to let the while
	 * condition end the loop; other exceptions are ignored and the loop continues.
	 */
	class CountDownRunner implements Runnable{
		public void run() {
			while(!Thread.currentThread().isInterrupted()){
				try {
					doWork();
					Thread.sleep(1000); // Pause of 1 Second
				}catch(InterruptedException e){
					Thread.currentThread().interrupt();
				}catch(Exception e){
				}
			}
		}
	}
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Calendar calendar = Calendar.getInstance();
					StringBuffer sb = new StringBuffer();
					// HOUR is the 12-hour field running 0 to 11; 0 is shown as 12.
					int hour = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
					// Pads hour and minute to two digits: at 14:05 HOUR is 2 and MINUTE 5, giving
					// "02:05 PM".
					if (hour > 9) {
						sb.append(hour);
					} else {
						sb.append("0"+hour);
					}
					sb.append(":");
					if (calendar.get(Calendar.MINUTE) > 9) {
						sb.append(calendar.get(Calendar.MINUTE));
					} else {
						sb.append("0"+calendar.get(Calendar.MINUTE));
					}
					
					sb.append(" ");
					if (calendar.get(Calendar.AM_PM) >= 1) {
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
	
	private class DoorNotification extends AsyncTask<Void, Void, Void> {
		/**
		 * The URL is built when the task is created, from door_max_duration and PDIN at that
		 * moment, and reports an insecure door event.
		 */
		String NotifyUrl = Common.url+"?action=notify_critical_sdd_kit_events&event_type=insecuredoor&event_data="+ door_max_duration+"&pdin="+PDIN;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected Void doInBackground(Void... arg0) {
			Log.i("am in do in bg","am in do in bg");
			ServiceHandler sh = new ServiceHandler();
			// The response is parsed only for logging; a null response is skipped and a parse
			// failure just prints its stack trace.
			String jsonStr = sh.makeServiceCall(NotifyUrl, ServiceHandler.GET);
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					Log.i("dt","door: "+ jsonObj);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}		
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
	}
}

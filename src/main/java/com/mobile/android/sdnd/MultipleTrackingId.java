/*
 * A kiosk-mode screen that lists several tracking ids and lets the user tick them before moving on
 * to SignaturePopup. onCreate enables kiosk mode and reads the tracking, full tracking and order
 * id arrays, plus pdin, temperature and ccode, from the intent. It builds the screen only when
 * ConnectionDetector reports a connection; otherwise an error dialog's OK button restarts the
 * activity. When online, MultipleListAdapter backs the list and row taps toggle each row's
 * checkbox. Enter reads tracking and order ids from shared preferences, which this class only
 * reads, and forwards them with the intent values. Back, the volume keys and system dialogs are
 * blocked, and a CountDownRunner thread refreshes the clock every second until onDestroy
 * interrupts it.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.adapter.MultipleListAdapter;
import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MultipleTrackingId extends Activity {

	ConnectionDetector cd;
	// flag for Internet connection status
	Boolean isInternetPresent = false;
	String ccode;
	String[] trackingArray;
	String[] orderidArray,fullTrackingArray;
	
	ListView mCompleteListView;
	SharedPreferences sharedpreferences;
	public static final String sdd = "sdd";
	public static final String Pdin = "pdin";
	public static final String multiple_tracking_id = "multiple_tracking_id";
	public static final String multiple_order_id = "multiple_order_id";
	
	ImageView imgLogo, imgBack;
	String adapterTrackingNo, adapterOrderNo;
	String PDIN,fahrenheit;
	
	Double fah;
	
	TextView txtDate, txtTime, txtHeading, txtWeather;
	
	Button btnEnter;
	
	private MultipleListAdapter mListAdapter;
	
	private Thread myThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Lets the activity show over a non-secure lock screen by dismissing the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.multiple_tracking);
		PrefUtils.setKioskModeActive(true, getApplicationContext());
		
		
		trackingArray = getIntent().getStringArrayExtra("trackingid"); 
		fullTrackingArray = getIntent().getStringArrayExtra("fulltrackingid"); 
		
		
		orderidArray = getIntent().getStringArrayExtra("orderid");
		
		// getExtras() returns null for an intent without extras, so this screen must be started
		// with extras or onCreate throws here.
		PDIN = getIntent().getExtras().getString("pdin");
		fahrenheit = getIntent().getStringExtra("fahrenheit");
		ccode = getIntent().getExtras().getString("ccode");
		 
		sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
		// Check if Internet present
		cd = new ConnectionDetector(this);
		// The connection is checked once, and a connection lost later is not rechecked on this
		// screen.
		isInternetPresent = cd.isConnectingToInternet();		
		
		// Check for Internet Connection
		
		
		if (isInternetPresent) 
		{			
			// Views are looked up only in the online branch, so when offline these fields stay
			// null and no clock thread starts. The null check in onDestroy covers that case.
			txtDate = (TextView) findViewById(R.id.txtdate);
	    	txtTime = (TextView) findViewById(R.id.txttime);
			imgLogo = (ImageView) findViewById(R.id.imgLogo);
			imgBack = (ImageView) findViewById(R.id.imgBack);
			txtWeather = (TextView) findViewById(R.id.txtWeather);
			txtHeading = (TextView) findViewById(R.id.txtHeading);
			mCompleteListView = (ListView) findViewById(R.id.completeList);
			btnEnter = (Button) findViewById(R.id.enterid);
			
			
			
			// Needs a numeric "fahrenheit" extra, as the message screen does, because a missing or
			// non-numeric value makes parseDouble throw.
			fah = Double.parseDouble(fahrenheit);
	    	// Rounded and shown without a unit letter, so 72.6 becomes "73°".
	    	txtWeather.setText(String.format("%.0f", fah) + "°");
			
			Calendar calendar = Calendar.getInstance();
	    	SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
	    	String strDate =  mdformat.format(calendar.getTime()) + "";
	    	txtDate.setText(strDate);
	    	
	    	Runnable myRunnableThread = new CountDownRunner();
  		  	myThread = new Thread(myRunnableThread);
  		  	myThread.start();   		
	    	
	    	Common.setCustomFontAvenirMedium(MultipleTrackingId.this, btnEnter, "avenirltstdmedium.otf");
	    	btnEnter.setText("Enter");
	 
			
			imgLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MultipleTrackingId.this, HomeScreen.class);
					startActivity(intent);

				}
			});

			imgBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MultipleTrackingId.this, HomeScreen.class);
					startActivity(intent);

				}
			});
			
			btnEnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Preferences are reread on every tap, so Enter sends whatever values are
					// stored at that moment, or empty strings when the keys are absent.
					sharedpreferences = getSharedPreferences(sdd,
							Context.MODE_PRIVATE);
					adapterTrackingNo = sharedpreferences.getString(
							multiple_tracking_id, "");
					adapterOrderNo = sharedpreferences.getString(
							multiple_order_id, "");

					// SignaturePopup receives single tracking and order strings, not the arrays
					// this screen was started with.
					Intent intentd = new Intent(MultipleTrackingId.this,
							SignaturePopup.class);
					intentd.putExtra("trackingid", adapterTrackingNo);
					intentd.putExtra("orderid", adapterOrderNo);
					intentd.putExtra("pdin", PDIN);
					intentd.putExtra("fahrenheit", fahrenheit);
					intentd.putExtra("ccode", ccode);
					startActivity(intentd);

				}
			});
			
			// The adapter gets the intent's arrays as they arrived, plus ccode.
			mListAdapter = new MultipleListAdapter(this, trackingArray,fullTrackingArray, orderidArray, ccode);
			mCompleteListView.setAdapter(mListAdapter);
			
			mCompleteListView.setOnItemClickListener(new CheckBoxClick());
		


			
		} 
		
		else  
		{
			showAlertDialog(MultipleTrackingId.this, "Error",
					"The internet connection appears to be offline", false);
		}
 	
	}
	/**
	 * Shows the given title and message with one OK button whose press restarts the activity.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int which) {
	    		// Restart this screen to retry the connection check
	    		 startActivity(getIntent());
			     // Finishing after starting the same intent replaces this instance instead of
			     // stacking a second copy on top of it.
			     finish();
			     
	    	 } });
		alertDialog.show();
	} 
	

	
	 /**
	  * Losing window focus, for example when the notification shade or a system dialog opens,
	  * broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, which asks the system to close them.
	  */
	 public void onWindowFocusChanged(boolean hasFocus)
	    {
	        super.onWindowFocusChanged(hasFocus);
	        if(!hasFocus)
	        {  
	            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	            sendBroadcast(closeDialog);
	        }
	    }
	
	@Override
	protected void onDestroy()
	{
		if (myThread != null) {
			myThread.interrupt();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
	  // Back is disabled in kiosk mode
	}
	
	/**
	 * A raw list of boxed Integer key codes. contains autoboxes the int from getKeyCode, so equals
	 * matches by value.
	 */
	private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes both the press and the release of a volume key, so neither
        // reaches the views or the default volume handling.
        if (blockedKeys.contains(event.getKeyCode())) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Same 12-hour, zero-padded format as the message screen, with hour 0 shown as "12". Any
     * exception is dropped, so a failed tick leaves the previous time on screen.
     */
    public void doWork() {
		runOnUiThread(new Runnable() 
		{
		public void run() 
			{
				try {
					Calendar time_his = Calendar.getInstance();
					StringBuffer timestamp = new StringBuffer();
					// Calendar.HOUR runs 0–11, so 0, meaning noon or midnight, becomes 12.
					int hour = time_his.get(Calendar.HOUR) == 0 ? 12 : time_his.get(Calendar.HOUR);
					if (hour > 9) {
						timestamp.append(hour
								).append(":");
					} else {
						timestamp.append("0"
								+ hour
								).append(":");

					}

					if (time_his.get(Calendar.MINUTE) > 9) {
						timestamp.append(time_his.get(Calendar.MINUTE)
								).append(" ");
					} else {
						timestamp.append("0" + time_his.get(Calendar.MINUTE)
								).append(" ");

					}

					// AM_PM is 1 after noon, which appends PM.
					if (time_his.get(Calendar.AM_PM) >= 1) {
						timestamp.append("PM");
					} else {
						timestamp.append("AM");
					}

					// Runs on the UI thread because doWork posts this Runnable there.
					txtTime.setText(timestamp);
				} catch (Exception e) {
				}
			}
		});
	}
	 
	 /**
	  * The same one-second loop as the message screen: doWork, sleep, then repeat until
	  * interrupted, dropping other exceptions.
	  */
	 class CountDownRunner implements Runnable{
	    	public void run() 
	        {
	    		while( !Thread.currentThread().isInterrupted())
	    		{
		    		try
		    		{
		    			doWork();
		    			Thread.sleep(1000); // Pause of 1 second
		    		}
		    		catch (InterruptedException e)
					{
						// sleep clears the interrupt flag when it throws, and setting it again
						// lets the while condition stop the loop.
						Thread.currentThread().interrupt();
					}
					catch(Exception e)
		    		{
					}
	    		}
	        }
		}
	 
	 
	
	public class CheckBoxClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
             // The row (list_layout) holds the CheckBox; tapping the row flips it.
             CompoundButton ctv = (CompoundButton) view.findViewById(R.id.cb);

             // The toast reports the state after the toggle below, so a box that is currently
             // checked announces "unchecked".
             if(ctv.isChecked()){
                    Toast.makeText(MultipleTrackingId.this, "now it is unchecked", Toast.LENGTH_SHORT).show();
             }
             else
            	 Toast.makeText(MultipleTrackingId.this, "now it is checked", Toast.LENGTH_SHORT).show();
             // The toggle changes only the row's view, and this listener stores nothing itself.
             ctv.toggle();


        }
 }
	

}

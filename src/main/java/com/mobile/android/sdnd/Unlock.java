/*
 * Runs a kiosk-style unlock screen where the user types a tracking code and is sent to a signature
 * screen when the code matches a stored order. The button handler checks the length, shows a
 * spinner and queries the local m_otp table by the code's first five characters. GetTrackingList
 * reads that cursor and either opens SignaturePopup or, when nothing matched, starts
 * TrackingIdSync, which downloads the list for the stored PDIN, saves it through DataHelper, runs
 * the query again and hands the cursor to GetTrackingListAfter. The cursor c, the s_ fields and
 * lookupResult are shared across these tasks, so each step expects the one before it to have set
 * them. A background thread refreshes the clock every second, and the volume keys, back button and
 * system dialogs are suppressed.
 */
package com.mobile.android.sdnd;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.error.UnlockCodeError;
import com.mobile.android.sdnd.json.ServiceHandler;
import com.mobile.android.sdnd.json.UnCaughtException;
import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Unlock extends Activity {

	private DataHelper dbHelper;
	Double fah;
	String fahrenheit;
	SQLiteDatabase db;
	Cursor c;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	EditText etTrack;
	Button btnTrackId;
	String etTrackingID = "";
	String active , id, ordergroupid, trackno, ordertype,PDIN,status;
	ImageView imgLogo, imgBack;
	TextView txtDate, txtTime,txtWeather;
	private ProgressDialog mProgressDialog;
	private Thread myThread;
	/**
	 * Ids passed to showDialog. onCreateDialog builds a spinner for each id, and calling
	 * removeDialog after dismissDialog makes the next showDialog build a fresh one.
	 */
	public static final int DIALOG_INTERNAL_DB = 0;
	public static final int DIALOG_SYNC_SERVER = 1;
	
	/**
	 * Name of the preferences file, and the key inside it, that hold the PDIN read in onCreate and
	 * sent with the server request.
	 */
	public static final String sdd="sdd";
    public static final String Pdin="pdin";
    
    SharedPreferences sharedpreferences;

    
    /**
     * The key codes are autoboxed to Integer, so contains(event.getKeyCode()) in dispatchKeyEvent
     * matches them by value.
     */
    private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
   
	  @Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // Asks the system to dismiss a non-secure keyguard while this window is showing.
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		    setContentView(R.layout.unlock);
		    PrefUtils.setKioskModeActive(true, getApplicationContext());
		    
		    // Temperature passed in by the caller; it is shown here and forwarded unchanged to
		    // each screen opened next.
		    fahrenheit =getIntent().getStringExtra("fahrenheit");

		    dbHelper = new DataHelper(this);
			db = openOrCreateDatabase("sdnd",Context.MODE_PRIVATE,null);

			cd = new ConnectionDetector(this);
			isInternetPresent = cd.isConnectingToInternet();
			
			// All view setup and listeners happen only when a connection is detected; otherwise
			// only the error dialog appears.
			if (isInternetPresent) {
				
				btnTrackId = (Button) findViewById(R.id.enterid);
				etTrack = (EditText) findViewById(R.id.et_pdin);
				txtDate=(TextView)findViewById(R.id.txtdate);
				txtTime=(TextView)findViewById(R.id.txttime);
				imgBack = (ImageView) findViewById(R.id.imgBack);
				imgLogo=(ImageView)findViewById(R.id.imgLogo);
				txtWeather=(TextView)findViewById(R.id.txtWeather);
				
				Calendar calendar = Calendar.getInstance();
			      // The spaces inside the pattern pad the shown date on both sides.
			      SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
			      
			      String strDate =""+mdformat.format(calendar.getTime());
			      txtDate.setText(strDate);
			     
			      Common.setCustomFontAvenirMedium(Unlock.this, btnTrackId, "avenirltstdmedium.otf");
			      btnTrackId.setText("Enter");
			      fah = Double.parseDouble(fahrenheit);		    
			      // %.0f rounds to a whole degree, so a value of 72.6 shows as 73°.
			      txtWeather.setText( String.format("%.0f", fah)+"\u00B0");
			      
			      // Clock thread that updates txtTime; onDestroy interrupts it to stop the loop.
			      Runnable myRunnableThread = new CountDownRunner();
			      myThread= new Thread(myRunnableThread);
			      myThread.start();
			      
			      sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
			      // Empty string when no PDIN has been saved; it is still put into the request URL
			      // and the intents.
			      PDIN = sharedpreferences.getString(Pdin, "");			
			      
			      imgLogo.setOnClickListener( new View.OnClickListener( ) {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(Unlock.this, HomeScreen.class);
							startActivity(intent);
						}		
						});
					imgBack.setOnClickListener(new View.OnClickListener( ) {
						
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Unlock.this, HomeScreen.class);
						startActivity(intent);
						}		
					});
					
				 btnTrackId.setOnClickListener(new View.OnClickListener() {

				    @SuppressWarnings("deprecation")
					@Override
					public void onClick(View view) {
						InputMethodManager imm1 = (InputMethodManager) getSystemService(Unlock.INPUT_METHOD_SERVICE);
		                imm1.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

		                    if(validationSuccess()){ 
		                    	
		                    	// Spinner is shown before the query; GetTrackingList dismisses it
		                    	// when it finishes.
		                    	showDialog(DIALOG_INTERNAL_DB);

								etTrackingID = etTrack.getText().toString();
							    // validationSuccess guarantees at least five characters, so
							    // substring cannot throw; only the first five are matched, e.g.
							    // "12345AB" becomes "12345".
							    etTrackingID = etTrackingID.substring(0, 5);
							    // The previous cursor is closed before it is replaced, since the
							    // button can be pressed more than once.
							    if (c != null) {
							        c.close();
							    }
							    // The pattern is % followed by the escaped code, so it matches
							    // track numbers that end with those five characters: "12345"
							    // matches "XY12345" but not "12345XY".
							    c = db.rawQuery("SELECT DISTINCT(trackno),otp_id,orderid,ordergroupid,ordertype,ccode,active,consigner,status from m_otp where trackno like ? escape '\\'", new String[] { "%" + escapeLike(etTrackingID) });			
							    
							    // The task reads the cursor just opened in c.
							    new GetTrackingList().execute();
										}
				    }
				});
		        		
		 LayoutTransition transition = new LayoutTransition(); 
			 
		 }
		else
		 {
			// Shown when no connection is detected; pressing OK restarts the screen.
			showAlertDialog(Unlock.this, "Error",
					"The internet connection appears to be offline", false);
		}
	}
	
/**
 * Returns false and opens UnlockCodeError when fewer than five characters are entered; the caller
 * does nothing further in that case.
 */
private Boolean validationSuccess() {
	
	Boolean valid = true;
	
	if (etTrack.getText().toString().length() < 5) {
		Intent intentd1 = new Intent(Unlock.this,UnlockCodeError.class);
		intentd1.putExtra("fahrenheit", fahrenheit);
		startActivity(intentd1);
		
		valid = false;
	}
	return valid;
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
			public void onClick(DialogInterface dialog, int which) {

				// Relaunches this activity with its original intent and finishes this one, so
				// onCreate checks the connection again.
				startActivity(getIntent());
				finish();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Whenever another window takes focus, such as the notification shade, this broadcast asks
	    // the system to close it, which keeps the user on this screen.
	    if(!hasFocus) {
				Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(closeDialog);
	    }
	}
	
	@Override
	public void onBackPressed() {
	    // super is not called, so the back button is disabled on this screen.
	}

	@Override
	protected void onDestroy() {
	    if (myThread != null) {
	        // Interrupting ends the CountDownRunner loop; the cursor and database are closed
	        // before super runs.
	        myThread.interrupt();
	    }
	    if (c != null) {
	        c.close();
	    }
	    db.close();
	    super.onDestroy();
	}

	/**
	 * The backslash is escaped first so the escapes added for % and _ are not doubled; e.g. a_1%
	 * becomes a\_1\%, which matches the escape clause used in the queries.
	 */
	static String escapeLike(String s) {
	    return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
	 
	class CountDownRunner implements Runnable{
	    @Override
	    public void run() {
	      // An interrupt during sleep throws InterruptedException and clears the flag; setting it
	      // again in the catch lets this condition end the loop.
	      while(!Thread.currentThread().isInterrupted()){
	       try {
	        doWork();
	        Thread.sleep(1000); // Pause of 1 Second
	       } catch (InterruptedException e) {
	        Thread.currentThread().interrupt();
	       }catch(Exception e){
	       }
	      }
	    }
	  }

	  public void doWork() {
	    // Views may be changed only on the UI thread, so the text is built and set there.
	    runOnUiThread(new Runnable() {
	     public void run() {
	      try{
	    	  Calendar c = Calendar.getInstance(); 
		      StringBuffer sb = new StringBuffer();
		      // Calendar.HOUR runs from 0 to 11 and 0 is shown as 12, so 3:07 PM shows as
		      // "03:07 PM" and noon shows as "12:00 PM".
		      int hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
		      // Pads to two digits, e.g. 7 becomes "07"; minutes are padded the same way below.
		      if(hour>9){
		    	  sb.append(hour);
		      }
		      else{
		    	  sb.append("0"+hour);
		      }
		    	  sb.append(":");
		      if(c.get(Calendar.MINUTE)>9){
		    	  sb.append(c.get(Calendar.MINUTE));
		      }
		      else{
		    	  sb.append("0"+c.get(Calendar.MINUTE));
		      }
		    	  sb.append(" ");
		      // AM_PM is 0 for AM and 1 for PM.
		      if(c.get(Calendar.AM_PM)>=1){
		    	  sb.append("PM");
		      }
		      else{
		    	  sb.append("AM");
		      }
		      txtTime.setText(sb);
	      }catch (Exception e) {}
		}
	    });
	    }
	  
	  @Override
	 	protected Dialog onCreateDialog(int id) {
	 		switch (id) {
	 		case DIALOG_INTERNAL_DB:
	 			mProgressDialog = new ProgressDialog(this);
	 			mProgressDialog.setMessage("Wait a minute.....");
	 			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	 			mProgressDialog.setCancelable(false);
	 			mProgressDialog.show();
	 			return mProgressDialog;
	 		case DIALOG_SYNC_SERVER:
	 			mProgressDialog = new ProgressDialog(this);
	 			mProgressDialog.setMessage("Fetching Tracking details from SD&D server.....");
	 			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	 			mProgressDialog.setCancelable(false);
	 			mProgressDialog.show();
	 			return mProgressDialog;
	 		default:
	 			return null;
	 		}
	 	}
	  
	/**
	 * Parallel lists: the entry at index i in each list comes from the same server record kept by
	 * TrackingIdSync.
	 */
	public  ArrayList<String> aIdList = new ArrayList<String>();
	public  ArrayList<String> aCcodeList = new ArrayList<String>();
	public  ArrayList<String> aTracknoList = new ArrayList<String>();
	public  ArrayList<String> aOrdertypeList = new ArrayList<String>();
	public  ArrayList<String> aActiveList = new ArrayList<String>();
	public  ArrayList<String> aOrdergroupList = new ArrayList<String>();
	String[] mIdArray,mCcodeArray,mTracknoArray,mOrdergroupArray,mOrdertypeArray,mActiveArray;
	String s_trackNo, s_tid, s_orderId,  s_orderGroupId, s_orderType, s_ccode, s_active, s_consigner, s_status;
	/**
	 * Result code shared by the tasks: "0" when the query found rows, "1" when GetTrackingList
	 * found none, "3" when GetTrackingListAfter found none.
	 */
	String lookupResult ="0";
	
	private class GetTrackingList extends AsyncTask<Void, Void, Void> {
	       
		@Override
	protected void onPreExecute() {
		super.onPreExecute();		
	}
	
	@Override
	protected Void doInBackground(Void... voids) {

		try {
			
			lookupResult = "0";
			if(c.getCount() == 0) {
				lookupResult = "1";
			}
			
		    StringBuffer buffer = new StringBuffer();
			
			// Each row overwrites the s_ fields, so after the loop they hold the last matching
			// row; with no rows they keep whatever values they held before.
			while (c.moveToNext()) {
			
				s_trackNo = c.getString(0);
				s_tid = c.getString(1);
			    s_orderId = c.getString(2);
				s_orderGroupId = c.getString(3);
				s_orderType = c.getString(4);
				s_ccode = c.getString(5);
				s_active = c.getString(6);
				s_consigner = c.getString(7);	
				s_status = c.getString(8);	
			 }	
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure, the default handler for uncaught exceptions is replaced with an
			// UnCaughtException bound to this activity.
			Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Unlock.this));
		}

		return null;
		}

	 @Override
  	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    	 
	    	try
	    	{
	    		// Not in the local database: fetch the tracking list from the server
	    		if(lookupResult == "1")
	    		{
	    				// The local spinner is swapped for the server spinner before the sync
	    				// starts; TrackingIdSync or GetTrackingListAfter dismisses it later.
	    				dismissDialog(DIALOG_INTERNAL_DB);
	    				removeDialog(DIALOG_INTERNAL_DB);
	    				showDialog(DIALOG_SYNC_SERVER); 
	    				new TrackingIdSync().execute();
	    		}
        	else
        		{
        		dismissDialog(DIALOG_INTERNAL_DB);
        		removeDialog(DIALOG_INTERNAL_DB);
        		
            	// Opens the signature screen with the order data from the last matched row, plus
            	// the PDIN and temperature.
            	Intent intentd1 = new Intent(Unlock.this,SignaturePopup.class);
            	intentd1.putExtra("trackingid", s_trackNo);
            	intentd1.putExtra("orderid", s_orderId);
            	intentd1.putExtra("pdin",PDIN);
            	intentd1.putExtra("fahrenheit",fahrenheit);
            	intentd1.putExtra("ccode", s_ccode);
            	
            	startActivity(intentd1);
        		}
		   	}
	    	catch(Exception e)
	    	{
		     	e.printStackTrace();
		     	Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Unlock.this));
	    	}
		  }
		}
	
	
	 private class GetTrackingListAfter extends AsyncTask<Void, Void, Void> {
	       
			@Override
		protected void onPreExecute() {
			super.onPreExecute();		
		}
		
		@Override
		protected Void doInBackground(Void... voids) {

			try {
				
				lookupResult = "0";
				// Same reading as GetTrackingList, but here no rows means the code is still
				// unknown after the server sync, which leads to the error screen.
				if(c.getCount() == 0) {
					lookupResult = "3";
				}
				
			    StringBuffer buffer = new StringBuffer();
				
				while (c.moveToNext()) {
				
					s_trackNo = c.getString(0);
					s_tid = c.getString(1);
				    s_orderId = c.getString(2);
					s_orderGroupId = c.getString(3);
					s_orderType = c.getString(4);
					s_ccode = c.getString(5);
					s_active = c.getString(6);
					s_consigner = c.getString(7);	
					s_status = c.getString(8);	
				 }	
			} catch (Exception e) {
				e.printStackTrace();
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Unlock.this));
			}

			return null;
			}

		 @Override
	  	protected void onPostExecute(Void result) {
	    		super.onPostExecute(result);
	    	 
		    	try
		    	{
		    		if(lookupResult == "3")
		    		{
		    			Intent intentd1 = new Intent(Unlock.this,UnlockCodeError.class);
                   	   	intentd1.putExtra("fahrenheit", fahrenheit);
                   	   	startActivity(intentd1);
                    	   	
                    	   	dismissDialog(DIALOG_SYNC_SERVER);
            				removeDialog(DIALOG_SYNC_SERVER);
		    		}
	        	else
	        	{
	        		dismissDialog(DIALOG_SYNC_SERVER);
	        		removeDialog(DIALOG_SYNC_SERVER);
	        		
	            	Intent intentd1 = new Intent(Unlock.this,SignaturePopup.class);
	            	intentd1.putExtra("trackingid", s_trackNo);
	            	intentd1.putExtra("orderid", s_orderId);
	            	intentd1.putExtra("pdin",PDIN);
	            	intentd1.putExtra("fahrenheit",fahrenheit);
	            	intentd1.putExtra("ccode", s_ccode);
	            	
	            	startActivity(intentd1);
	        		}
			   	}
		    	catch(Exception e)
		    	{
			     	e.printStackTrace();
			     	Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Unlock.this));
		    	}
			  }
			}
	
	private class TrackingIdSync extends AsyncTask<String, Void, String> {
		 
		/**
		 * Built when the task object is created, using the PDIN as read in onCreate.
		 */
		String trackingListUrl = Common.url + "?pdin=" + PDIN + "&action=fetch_trackinglist";
		
		@Override
	protected String doInBackground(String... params) {
		Log.i("am in do in bg","am in do in bg");

		ServiceHandler sh = new ServiceHandler();

		// Making a request to url and getting response
		String jsonStr = sh.makeServiceCall(trackingListUrl, ServiceHandler.GET);
		
		// Cleared before parsing so entries from an earlier sync are not mixed in.
		aIdList.clear();
		aCcodeList.clear();
		aTracknoList.clear();				
		aActiveList.clear();
		aOrdergroupList.clear();
		aOrdertypeList.clear();

	if (jsonStr != null) {

		try {
			JSONArray jsonArr = new JSONArray(jsonStr);

			for (int i = 0; i < jsonArr.length(); i++) {
				try {
				// This local c hides the cursor field inside the loop.
				JSONObject c = jsonArr.getJSONObject(i);

				// Storing  JSON item in a Variable
				String ccode = c.getString("ccode");
				
				// Only SD&D entries are kept
				if(ccode.equalsIgnoreCase("sd&d"))
				{
				id = c.getString("orderid");
				ordergroupid = c.getString("ordergroupid");
				trackno = c.getString("trackno");
				active = c.getString("active");
				JSONArray OrderType=c.getJSONArray("ordertype");
				// Only the first element of the ordertype array is kept.
				ordertype = OrderType.getString(0);	
							
				// All reads happen before any add, so an item with a missing field throws before
				// touching the lists and the lists stay the same length.
				aIdList.add(id);
			 	aCcodeList.add(ccode);
				aTracknoList.add(trackno);		 		
				aActiveList.add(active);
				aOrdergroupList.add(ordergroupid);
				aOrdertypeList.add(ordertype);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
            }catch (JSONException e) {
		e.printStackTrace();
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Unlock.this));
	}

	}

	// Converted to arrays for insertTrackingIdOTP; a null response or no kept entries leaves all
	// of them empty.
	mIdArray = new String[aIdList.size()];
	mIdArray = aIdList.toArray(mIdArray);

	mCcodeArray = new String[aCcodeList.size()];
	mCcodeArray = aCcodeList.toArray(mCcodeArray);

	mTracknoArray = new String[aTracknoList.size()];
	mTracknoArray = aTracknoList.toArray(mTracknoArray);
	
	mActiveArray = new String[aActiveList.size()];
	mActiveArray = aActiveList.toArray(mActiveArray);

	mOrdergroupArray = new String[aOrdergroupList.size()];
	mOrdergroupArray = aOrdergroupList.toArray(mOrdergroupArray);
	
	mOrdertypeArray = new String[aOrdertypeList.size()];
	mOrdertypeArray = aOrdertypeList.toArray(mOrdertypeArray);
	

	return null;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {

		try
    	{
			// An empty array means the server returned nothing usable for this PDIN, so the user
			// goes straight to the error screen.
			if(mIdArray.length == 0)
			{

				dismissDialog(DIALOG_SYNC_SERVER);
				removeDialog(DIALOG_SYNC_SERVER);
				
				Intent intentd1 = new Intent(Unlock.this,UnlockCodeError.class);
             	   	intentd1.putExtra("fahrenheit", fahrenheit);
             	   	startActivity(intentd1);
			}
			else
			{
				dbHelper.insertTrackingIdOTP(mIdArray,mCcodeArray,mTracknoArray,mOrdertypeArray,mActiveArray,mOrdergroupArray);

			
					// The code is read again from the field and cut to five characters, so this
					// query matches the one run from the button.
					etTrackingID = etTrack.getText().toString();
									
					if (etTrackingID != null && !etTrackingID.isEmpty()) {
					etTrackingID = etTrackingID.substring(0, 5);
					if (c != null) {
						c.close();
					}
				    c = db.rawQuery("SELECT DISTINCT(trackno),otp_id,orderid,ordergroupid,ordertype,ccode,active,consigner,status from m_otp where trackno like ? escape '\\'", new String[] { "%" + escapeLike(etTrackingID) });			
				}
					// GetTrackingListAfter reads whichever cursor is in c at this point.
					new GetTrackingListAfter().execute();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Unlock.this));
		}

		}

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes volume up and down so they never reach the system.
		if (blockedKeys.contains(event.getKeyCode())) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}

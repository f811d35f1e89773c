/*
 * Runs a kiosk-style setup screen that registers the device with the SD&D server using a
 * seven-character PDIN. On create it prepares the local SQLite tables. Only when a connection
 * exists does it register two broadcast receivers, start a once-per-second clock thread, wire the
 * Enter button and start a weather lookup from the network location. Enter validates the PDIN,
 * shows a blocking progress dialog and hands the PDIN to RegistrationIntentService. A
 * TOKEN_REGISTERED broadcast then drives ResponseReceiver to post the token and PDIN through
 * GCMServerSaveServices, whose JSON reply decides whether the dialog is dismissed and an error
 * shown. The back key and volume keys are swallowed, and losing window focus asks the system to
 * close its dialogs.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.async.SecretKeyResponseReceiver;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.json.ServiceHandler;
import com.mobile.android.sdnd.json.UnCaughtException;
import com.mobile.android.sdnd.kiosk.PrefUtils;
import com.mobile.android.sdnd.weather.AppLocationService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses deprecation warnings for the managed-dialog calls (showDialog, dismissDialog,
 * removeDialog), AlertDialog.setButton and the Apache HTTP client used below.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
	/**
	 * Id for the managed progress dialog; showDialog, dismissDialog and removeDialog must all use
	 * this same value so onCreateDialog builds it and the server reply can tear it down.
	 */
	public static final int DIALOG_CHECKING_SERVER = 0;
	TextView  txtError;
	Button btnEtr;
	/**
	 * pd holds the PDIN last delivered by ResponseReceiver.
	 */
	String pd, fname,lname,comp, add_1, cit,sta,pcode,coun;
	SQLiteDatabase db;
	Cursor c;
	EditText et;
	String pdins,consig,ord,ord_grp_id,tr,q_trackno,q_orderid,messageTitle,skype,fah,cc,messageBody,messageValidity,act,active,skey,pdin,add_2;

	private ProgressDialog mProgressDialog;
	/**
	 * Boxed coordinates stay null until onCreate gets a network location; WeatherWidget reads them
	 * when it is constructed.
	 */
	Double latitude;
	Double longitude;
	/**
	 * Kelvin reading written by WeatherWidget's background step and read in its onPostExecute,
	 * which AsyncTask runs after it; stays null if the reply had no usable temp.
	 */
	Integer temp;
	private ResponseReceiver receiver;  
	Boolean isInternetPresent=false;	
	ConnectionDetector cd;	
	AppLocationService appLocationService;	
	/**
	 * Opened in onCreate from the file named by sdd; WeatherWidget stores the Fahrenheit value in
	 * it.
	 */
	SharedPreferences sharedpreferences;
	String or;
	
	/**
	 * Name of the SharedPreferences file opened in onCreate.
	 */
	public static final String sdd = "sdd";
	public static final String Pdin = "pdin";
	public static final String sdd_service_secretkey = "secretkey";
	/**
	 * Key under which the converted temperature is saved as a string.
	 */
	public static final String s_fahrenheit = "s_fahrenheit";
	ScrollView scroll;
	private DataHelper dbHelper;
	Double fahrenheit;

	public static final String firstname = "firstname";
	public static final String lastname = "lastname";
	public static final String company = "company";
	public static final String address_1 = "address_1";
	public static final String address_2 = "address_2";
	public static final String city = "city";
	public static final String state = "state";
	public static final String postcode = "postcode";
	public static final String country = "country";
	/**
	 * Receiver for the ACQUIRED_SECRET broadcast; null when onCreate ran offline, which onRestart
	 * checks before re-registering.
	 */
	private SecretKeyResponseReceiver secretreceiver;
	/**
	 * Clock thread started in onCreate; null when offline, hence the check in onDestroy.
	 */
	private Thread myThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   
	// dismiss the keyguard
	getWindow().addFlags(
		     WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		        setContentView(R.layout.activity_main);

		PrefUtils.setKioskModeActive(true, this.getApplicationContext());

		appLocationService = new AppLocationService(
	              MainActivity.this);

		dbHelper = new DataHelper(this);
		// Opens or creates the private database file sdnd; each CREATE TABLE IF NOT EXISTS below
		// leaves existing tables and rows untouched, so this can run on every launch.
		db = openOrCreateDatabase("sdnd", Context.MODE_PRIVATE,null);
		db.execSQL("CREATE TABLE IF NOT EXISTS m_trackingid(t_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"orderid VARCHAR,trackno VARCHAR,ordergroupid VARCHAR,ordertype VARCHAR,ccode VARCHAR," +
				"active VARCHAR,consigner VARCHAR,status integer,createdtime datetime default current_timestamp);");
		db.execSQL("CREATE TABLE IF NOT EXISTS m_setting(s_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"pdin VARCHAR,"+
				"skype VARCHAR,"+
				"fname VARCHAR,"+
				"lname VARCHAR,"+
				"comp VARCHAR,"+
				"add1 VARCHAR,"+
				"add2 VARCHAR,"+
				"city VARCHAR,"+
				"state VARCHAR,"+
				"pincode VARCHAR,"+
				"country VARCHAR,"+
				"secretkey VARCHAR," +
				"createdtime datetime default current_timestamp);");
		// The setup push and the pushes that follow write these tables before any HomeScreen runs.
		db.execSQL("CREATE TABLE IF NOT EXISTS m_ownermessage(om_id INTEGER PRIMARY KEY AUTOINCREMENT,messagetitle VARCHAR,messagebody VARCHAR,date VARCHAR,fromdate VARCHAR,todate VARCHAR,timestamp VARCHAR,createdtime datetime default current_timestamp);");
		db.execSQL("CREATE TABLE IF NOT EXISTS m_signature(s_id INTEGER PRIMARY KEY AUTOINCREMENT,pdin VARCHAR,signatureurl VARCHAR,createdtime datetime default current_timestamp);");
		db.execSQL("CREATE TABLE IF NOT EXISTS m_otp(otp_id INTEGER PRIMARY KEY AUTOINCREMENT,orderid VARCHAR,trackno VARCHAR,ordergroupid VARCHAR,ordertype VARCHAR,ccode VARCHAR,active VARCHAR,consigner VARCHAR,status integer,createdtime datetime default current_timestamp);");
		sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
		
		cd = new ConnectionDetector(MainActivity.this);	
		// Connectivity is checked once here; when it is false, no receivers, views, thread or
		// button are set up and only the offline alert is shown.
		isInternetPresent = cd.isConnectingToInternet();	
		
		if(isInternetPresent)  
		{ 
			IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);  
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new ResponseReceiver();  
			// Passing C2D_MESSAGE as the broadcast permission means only senders holding that
			// permission can deliver TOKEN_REGISTERED to this receiver.
			this.registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);  
			
			// ACQUIRED_SECRET is handled by SecretKeyResponseReceiver under the same permission
			// rule.
			IntentFilter filter1 = new IntentFilter("ACQUIRED_SECRET");  
			filter1.addCategory(Intent.CATEGORY_DEFAULT);
			secretreceiver = new SecretKeyResponseReceiver();  
			this.registerReceiver(secretreceiver, filter1, Manifest.permission.C2D_MESSAGE, null);  		    
			
			txtError = (TextView) findViewById(R.id.txtError);
			et = (EditText) findViewById(R.id.entry);	
			scroll = (ScrollView) findViewById(R.id.scrollView);
			Calendar c = Calendar.getInstance(); 
			// The pattern puts a space on each side of the month.day.year digits.
			SimpleDateFormat mdformat= new SimpleDateFormat(" MM.dd.yyyy ");
			String curDate =mdformat.format(c.getTime());
			
			String startTime = curDate;
			// Starts the once-per-second clock loop; onDestroy interrupts it when the activity
			// goes away.
			Runnable runnable = new CountDownRunner();
			myThread = new Thread(runnable);
			myThread.start();
		
		    btnEtr = (Button) findViewById(R.id.enter);		
			Common.setCustomFontAvenirMedium(MainActivity.this,btnEtr,"avenirltstdmedium.otf");
			btnEtr.setText("Enter");
			btnEtr.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					// Only a PDIN of exactly seven characters gets past this check; otherwise
					// validationSuccess shows the error and nothing is sent.
					if(validationSuccess()){
						// The spinner is not cancelable, so it stays up until
						// GCMServerSaveServices dismisses or removes it after the server reply.
						showDialog(DIALOG_CHECKING_SERVER);
					    String n = et.getText().toString();
					    txtError.setText("");
					    
					    // The PDIN travels to RegistrationIntentService as the pdin extra;
					    // ResponseReceiver later reads an extra of the same name from the
					    // TOKEN_REGISTERED broadcast.
					    Intent msgIntent = new Intent(MainActivity.this, RegistrationIntentService.class);
					    msgIntent.putExtra("pdin", n);
				        startService(msgIntent);
					}
					
				}
			});  
			
		   // Asks only the network provider; a null result means no fix, which sends the user to
		   // the location settings prompt instead of the weather lookup.
		   Location location = appLocationService
				   .getLocation(LocationManager.NETWORK_PROVIDER);
		   
		   if(location!=null)
		   {
				latitude = location.getLatitude();
			    longitude = location.getLongitude();
		        // latitude and longitude are set just above because WeatherWidget builds its URL
		        // from them when it is constructed.
		        new WeatherWidget().execute();		 
		   }
		   else
		   {
		     showSettingsAlert("NETWORK");
		   }
		}
		else{
			// Offline path: the alert's OK relaunches this activity, which repeats the
			// connectivity check.
			showAlertDialog(MainActivity.this, "Error",
                    "The internet connection appears to be offline", false);
			
		}
	}
	
	private Boolean validationSuccess(){
		Boolean isSuccess=true;
		
		// Length is the only rule: for example "AB12345" passes and "12345" fails; any characters
		// are accepted.
		if(et.getText().toString().length()!=7){
			txtError.setText("Please enter correct PDIN");
			// Scrolling to the bottom keeps the error text in view.
			scroll.scrollTo(0, scroll.getBottom());
			isSuccess=false;
		}
		
		return isSuccess;
	}
	
	public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);


        // Setting OK Button: restarts the activity
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        	// Reuses the intent that started this activity, then finishes this instance, so the
        	// new copy runs onCreate again from scratch.
        	Intent i = getIntent();
            startActivity(i);
            finish();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
	
	
	 private String getCurrentTime() {
		 String timeFormat = "hh:mm aaa";
			// Formats the current time as twelve-hour hours and minutes with an AM or PM marker;
			// for example, 2:05 in the afternoon gives "02:05 PM".
			return (String) DateFormat.format(timeFormat, Calendar.getInstance().getTime());
	 }

	 @Override
	 protected void onStop() {
		 try{
			 // Both receivers are unregistered in one try block. If the first throws
			 // IllegalArgumentException, as Android does for a receiver that is not registered,
			 // the second is skipped, and super.onStop still runs from finally.
			 unregisterReceiver(receiver);
			 unregisterReceiver(secretreceiver);
		 }
		 catch(java.lang.IllegalArgumentException e)
		 {
			 // The exception is not rethrown; instead UnCaughtException becomes the default
			 // handler for uncaught exceptions on every thread.
			 Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		 }
		 finally
		 {
		     super.onStop();
		 }
	 }

	 @Override
	 protected void onRestart() {
		 super.onRestart();
		 // Re-registers only receivers that onCreate created, matching what onStop unregistered,
		 // with the same actions, category and permission.
		 if (receiver != null) {
			 IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
			 filter.addCategory(Intent.CATEGORY_DEFAULT);
			 registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);
		 }
		 if (secretreceiver != null) {
			 IntentFilter filter1 = new IntentFilter("ACQUIRED_SECRET");
			 filter1.addCategory(Intent.CATEGORY_DEFAULT);
			 registerReceiver(secretreceiver, filter1, Manifest.permission.C2D_MESSAGE, null);
		 }
	 }

	 @Override
	 protected void onDestroy() {
		 if (myThread != null) {
			 // Sets the clock thread's interrupt flag, which wakes its sleep or ends
			 // CountDownRunner's loop at its next check.
			 myThread.interrupt();
		 }
		 if (db != null) {
			 // Closes the database opened in onCreate.
			 db.close();
		 }
		 super.onDestroy();
	 }
	
	 /**
	  * provider is used only in the text; for example, "NETWORK" gives the title "NETWORK
	  * SETTINGS".
	  */
	 public void showSettingsAlert(String provider) {
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
	        
	        alertDialog.setTitle(provider + " SETTINGS");
	 
	       
	        alertDialog.setMessage(provider + " GPS is not Enabled");
	 
	       
	        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                // Opens the system location source settings; returning from there does not
	                // repeat the location check, which only onCreate runs.
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                MainActivity.this.startActivity(intent);
	            }
	        });
	 
	        
	        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            }
	        });
	 
	        alertDialog.show();
	    }  

	 @Override
	    protected Dialog onCreateDialog(int id) {
	        // The framework calls this on the first showDialog for an id and keeps the dialog for
	        // reuse until removeDialog drops it, after which the next showDialog builds a new one.
	        switch (id) {
	        case DIALOG_CHECKING_SERVER:
	            mProgressDialog = new ProgressDialog(this);
	            mProgressDialog.setMessage("Checking SD&D server.");
	            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            mProgressDialog.setCancelable(false);
	            mProgressDialog.show();
	            return mProgressDialog;
	        default:
	            // Any other id yields no dialog.
	            return null;
	        }
	    }
	 
	 
     /**
      * Volume key codes autobox to Integer, so contains(event.getKeyCode()) matches them by
      * equals.
      */
     final private List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

     /**
      * Left empty so the back key never closes this screen.
      */
     @Override
     public void onBackPressed() {

     }
     
 	@Override
 	public boolean dispatchKeyEvent(KeyEvent event) {
 	    // Returning true marks the event as consumed, so volume up and down never reach the
 	    // system; all other keys follow the normal path.
 	    if (blockedKeys.contains(event.getKeyCode())) {
 	        return true;
 	    } else {
 	        return super.dispatchKeyEvent(event);
 	    }
 	}
   
 	   /**
 	    * Calls doWork once, then sleeps a second, until the thread is interrupted.
 	    */
 	   class CountDownRunner implements Runnable{
 		 @Override  
         public void run() {  
             while(!Thread.currentThread().isInterrupted()){  
                 try {  
  
                     doWork();  
                     Thread.sleep(1000); // Pause of 1 Second                   
                 }catch (InterruptedException e) {  
                     // Thread.sleep clears the interrupt flag when it throws, so it is set again
                     // here; without this the while test would never see the interrupt and the
                     // loop would keep running.
                     Thread.currentThread().interrupt();  
                 }catch(Exception e){  
                 }  
             }  
         }  
     }  
     /**
      * Posts the work to the UI thread, so each call from the clock thread runs there.
      */
     public void doWork() {              
         runOnUiThread(new Runnable() {  
             public void run() {  
                 try{  
                	  // Builds a twelve-hour hh:mm AM/PM string with zero padding; Calendar.HOUR
                	  // runs 0 to 11, so 9:07 in the morning gives "09:07 AM" and five past noon
                	  // gives "00:05 PM".
                	  Calendar aCalendar = Calendar.getInstance();
                	  StringBuffer sb1 = new StringBuffer();
                	  if(aCalendar.get(Calendar.HOUR)>9)
            	 	  {
                		  sb1.append(aCalendar.get(Calendar.HOUR));
            	 	  }
                	  else
                	  {
                		  sb1.append("0"+aCalendar.get(Calendar.HOUR));
                	  }
                	  sb1.append(":");
                	  if(aCalendar.get(Calendar.MINUTE)>9)
            	 	  {
                		  sb1.append(aCalendar.get(Calendar.MINUTE));
            	 	  }
                	  else
                	  {
                		  sb1.append("0"+aCalendar.get(Calendar.MINUTE));
                	  }
                	  sb1.append(" ");
                	  // AM_PM is 0 for AM and 1 for PM.
                	  if(aCalendar.get(Calendar.AM_PM)>=1)
            	 	  {
                		  sb1.append("PM");
            	 	  }
                	  else
                	  {
                		  sb1.append("AM");
                	  }		
                	  
                 }catch (Exception e) {   
                 }  
             }  
         });  
     } 

	 public void onWindowFocusChanged(boolean hasFocus) {
	         super.onWindowFocusChanged(hasFocus);
	         // On losing focus, for example when the notification shade is pulled down, this
	         // broadcast asks the system to close its dialogs and panels.
	         if (!hasFocus) {
	             Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	             sendBroadcast(closeDialog);
	         }
	 	}
	
	 /**
	  * Fetches current weather for the stored coordinates in the background and saves the
	  * temperature in Fahrenheit to shared preferences.
	  */
	 private class WeatherWidget extends AsyncTask<Void, Void, Void> {

	    	
	    	/**
	    	 * Built when the task object is created, so latitude and longitude must already be
	    	 * set; a null value would appear as the text null in the query.
	    	 */
	    	String WeatherUrl = "http://api.openweathermap.org/data/2.5/weather?lat=" + latitude + "&lon="+ longitude+"&appid=YOUR_OPENWEATHERMAP_APP_ID";
	    	
	    	@Override
	        protected void onPreExecute() {
	            super.onPreExecute();

	     }

	        @Override
	        protected Void doInBackground(Void... arg0) {
	            Log.i("am in do in bg","am in do in bg");
	            ServiceHandler sh = new ServiceHandler();          
	            // A null reply skips parsing and leaves temp unchanged.
	            String jsonStr = sh.makeServiceCall(WeatherUrl, ServiceHandler.GET);
	            if (jsonStr != null) {
	                try {
	                	JSONObject jsonObject = new JSONObject(jsonStr);
	                    String arrayName = "main";
	                    // The main value is read as a string and parsed again as an object.
	                    String mainJson=jsonObject.getString(arrayName);
	                 
	                    JSONObject mainObject = new JSONObject(mainJson);
	                    for (int i = 0; i < mainObject.length(); i++) {

	                       // getInt drops any fraction, so a temp of 293.7 is stored as 293.
	                       temp=mainObject.getInt("temp");
	                    }	                    
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(MainActivity.this));
	                    
	                } 
	            } 

	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            
	            try
	            {
	                // If temp is still null, unboxing throws here and the catch below prints it,
	                // so nothing is written. For example, temp 300 gives (300 - 273.15) * 1.8 +
	                // 32, about 80.33.
	                Double kelvin = (double) temp;
	                
	                // Kelvin to Fahrenheit
	                fahrenheit = ( ( kelvin - 273.15 ) * 1.8 ) + 32;
	      
	                SharedPreferences.Editor editor = sharedpreferences.edit();
	                editor.putString(s_fahrenheit, fahrenheit.toString());
	                // commit writes synchronously on the UI thread, storing the Double's string
	                // form.
	                editor.commit();
	                
	            }catch(Exception e){
	            	e.printStackTrace();
           		 Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(MainActivity.this));
	            }
	       }
	 }
	 	 
 /**
  * Posts the device token and PDIN to the SD&D server and handles its JSON reply on the UI thread.
  * The request is built in onPreExecute and sent in doInBackground, and each instance runs once.
  */
 public class GCMServerSaveServices extends AsyncTask<String, Void, String> {
        DefaultHttpClient httpclient;
        HttpPost httppost;
        boolean encrypt;
        String pdin;
        String regid,ajaxaction,jsonResult;

        /**
         * Joins every line of the reply without its line breaks; a read error stops the loop and
         * returns what was read so far.
         */
        public StringBuilder inputStreamToString(InputStream is) {
            String rLine = "";
            StringBuilder answer = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            try {
                while ((rLine = rd.readLine()) != null) {
                    answer.append(rLine);
                }
            }
            catch (Exception e) {
            	e.printStackTrace();
           		 Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(MainActivity.this));
            }

            return answer;
        }

        /**
         * This form always sends with encrypt set to false.
         */
        public GCMServerSaveServices(String regid,String pdin,String ajaxaction) {
            this.regid = regid;
            this.pdin = pdin;
            this.ajaxaction = ajaxaction;
            this.encrypt = false;
            
        }

        public GCMServerSaveServices(String regid,String pdin, String ajaxaction, boolean encrypt) {
             this.regid = regid;
            this.pdin = pdin;
            this.ajaxaction = ajaxaction;
            this.encrypt = encrypt;
            
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            httpclient = new DefaultHttpClient();

            try {
                // Builds the form fields action, pdin, dtoken and dataparams; dataparams carries
                // the PDIN whatever encrypt is.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("action", ajaxaction));
                nameValuePairs.add(new BasicNameValuePair("pdin",pdin));
                nameValuePairs.add(new BasicNameValuePair("dtoken",regid));
                
                String params = (true == encrypt) ? pdin : pdin;
                nameValuePairs.add(new BasicNameValuePair("dataparams", params));             
                // Common.url is the endpoint for the POST; a failure while building the request is
                // caught, and the task still goes on to doInBackground.
                httppost = new HttpPost(Common.url);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }catch(Exception e) {
            	e.printStackTrace();
           		 Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(MainActivity.this));
            }
        }

       
        @Override
        protected String doInBackground(String... strings) {
	            try {
	                // Runs on a worker thread; on any failure jsonResult stays null.
	                HttpResponse response = httpclient.execute(httppost);
	                jsonResult = inputStreamToString(response.getEntity().getContent()).toString();
	            }
	            catch (Exception e) {
	            	e.printStackTrace();
	           		 Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(MainActivity.this));
	            }
	            finally
	            {
	                // Shutting down the connection manager in finally releases the client whatever
	                // happened, so this instance cannot send again.
	                httpclient.getConnectionManager().shutdown();
	            }
	            return jsonResult;
	        }

	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            try {

	                // A null or non-JSON result throws here and lands in the catch, which shows
	                // the unreachable-server message.
	                JSONObject jsonObj = new JSONObject(result);
	               
	                String conf = jsonObj.getString("success");
	                // Only a success value of exactly "false" enters this branch.
	                if (!conf.equals("true") && conf.equals("false")) {	       
	                	dismissDialog(DIALOG_CHECKING_SERVER);
	        			removeDialog(DIALOG_CHECKING_SERVER);
	        			String data = jsonObj.getString("data");
						// Only this exact server message, compared without case, becomes the short
						// "Contact SDD Admin" text; any other data leaves the error line
						// unchanged.
						if(data.equalsIgnoreCase("use secret key to reinitiate setup (OR) reset the key in SDD portal (OR) contact SDDAdmin")){
							txtError.setText("Contact SDD Admin");
							scroll.scrollTo(0, scroll.getBottom());
						}
	                }
	               
	            }catch (Exception e) {
	            	e.printStackTrace();
	            	// removeDialog drops the managed dialog so the next Enter press builds a new
	            	// spinner.
	            	removeDialog(DIALOG_CHECKING_SERVER);
	            	txtError.setText("Unable to reach SD&D server, please try again");
	            	Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(MainActivity.this));
	            }
	        }	      
    }
 
 /**
  * Receives the TOKEN_REGISTERED broadcast and starts the server setup request with the token and
  * PDIN it carries.
  */
 public class ResponseReceiver extends BroadcastReceiver {  
        public static final String ACTION_RESP = "TOKEN_REGISTERED";  
        
    	@Override  
        public void onReceive(Context context, Intent intent) {  
    		
    		// Stores the token in devtoken and the PDIN in pd, then asks the server to initialize
    		// device setup with them.
    		devtoken = intent.getStringExtra("GCM_DEVICE_TOKEN"); 
    		pd = intent.getStringExtra("pdin");
    	
    		new GCMServerSaveServices(devtoken, pd, "initialize_device_setup").execute();
    	
        }  
    } 
 /**
  * Last device token received by ResponseReceiver.
  */
 private String devtoken;
 private String devsecret;
 
 
 
}

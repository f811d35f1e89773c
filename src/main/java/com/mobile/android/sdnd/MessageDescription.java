/*
 * Collects a typed message, saves it as a timestamped text file and passes it on to
 * MessageSuccess. onCreate reads the stored pdin, shows the date and the rounded temperature from
 * the "fahrenheit" extra, starts a CountDownRunner thread that calls doWork every second to
 * refresh the clock, and attaches a TextWatcher that updates the remaining-character label.
 * Tapping send writes the text to the path from getFilename. If the write succeeds, it starts
 * MessageSuccess with the path, the text, pdin and media type 0. The logo and back images both
 * return to LeaveMessageNavigat with the temperature string, and onDestroy interrupts the clock
 * thread.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.error.MessageSuccess;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageDescription extends Activity implements View.OnClickListener {

	
    private TextView txtCharacters,txtDate,txtTime,txtWeather;
	
	
	// flag for Internet connection status
	Boolean isInternetPresent = false;
	
	// Connection detector class
	ConnectionDetector cd;
	
	
	ImageView imgLogo,imgBack;
	
	SharedPreferences sharedpreferences;
	public static final String sdd = "sdd";
	public static final String Pdin = "pdin";
	public static final String s_fahrenheit = "s_fahrenheit";
	String PDIN;
	int m_mediatypeid_path;
	String m_data_path, m_localurl_path;
	
	
	String fahrenheit;
	Double fah;


	 /**
	  * Static, so the last saved path outlives this instance and is shared by every instance of
	  * the activity.
	  */
	 static String SendTxtPathUpload;
	    File fileText;
	    private Thread myThread;
	    
	private EditText edtMessageTxt;
	private Button btnSend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_description);

		sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
		// Falls back to the empty default when nothing is stored under the pdin key, and that
		// value is later sent to MessageSuccess unchanged.
		PDIN  = sharedpreferences.getString(Pdin, "");  

		Log.i("PDIN TextMess-->",PDIN);
		
		
	    edtMessageTxt  = (EditText) findViewById(R.id.edt_MessageTxt);
		
		txtCharacters = (TextView) findViewById(R.id.txt_characters);
		txtDate = (TextView) findViewById(R.id.txtdate);
    	txtTime = (TextView) findViewById(R.id.txttime);
    	txtWeather = (TextView) findViewById(R.id.txtWeather);
		btnSend = (Button)findViewById(R.id.btn_imgSend);
		
		imgBack = (ImageView) findViewById(R.id.imgBack);
		
		
		
		 imgLogo = (ImageView) findViewById(R.id.imgLogo);
		
		 fahrenheit = getIntent().getStringExtra("fahrenheit"); 
		
		 Calendar calendar = Calendar.getInstance();
	    	// The pattern pads the date with a space on each side.
	    	SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
	    	String strDate =  mdformat.format(calendar.getTime()) + "";
	    	txtDate.setText(strDate);
	    	
	    	// The intent must carry a numeric "fahrenheit" string, because a missing extra or
	    	// non-numeric text makes parseDouble throw and onCreate fails.
	    	fah = Double.parseDouble(fahrenheit);
	    	// Rounds to a whole number, so 72.6 is shown as "73°F".
	    	txtWeather.setText(String.format("%.0f", fah)  + "°F");
	    	
	    	// The clock thread runs until onDestroy interrupts it, and doWork moves each update
	    	// onto the UI thread.
	    	Runnable myRunnableThread = new CountDownRunner();
  		  	myThread = new Thread(myRunnableThread);
  		  	myThread.start();   	

		edtMessageTxt.requestFocus();
		edtMessageTxt.setSelection(0);
		// The watcher is attached after focus is set, so the remaining-character label changes
		// only once the text does.
		edtMessageTxt.addTextChangedListener(mTextEditorWatcher);
		
		
		btnSend.setOnClickListener(this);
		
		
		   imgLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // Same target and extra as the back image.
					 Intent intent = new Intent(MessageDescription.this, LeaveMessageNavigat.class);
				      intent.putExtra("fahrenheit", fahrenheit);
				      
				      startActivity(intent);

				}
			});
		   
		   
		   
		   imgBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(MessageDescription.this, LeaveMessageNavigat.class);
				      intent.putExtra("fahrenheit", fahrenheit);
				      
				      startActivity(intent);

				}
			});
		   
	} 
	
	@Override
	protected void onDestroy() {
		if (myThread != null) {
			myThread.interrupt();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Only the send button is registered with this listener, so it is the only case handled.
		switch (v.getId())
		 {
		 case R.id.btn_imgSend:
			// The trim rejects whitespace-only input, but the text written to the file is the
			// untrimmed original.
			if(edtMessageTxt.getText().toString().trim().length()!=0){
				
					String SendTxtPathUploadTmp = getFilename();
				    String text = edtMessageTxt.getText().toString();
					try {
						// The file name has only one-second resolution, so two sends within the
						// same second reuse the name and this stream overwrites the earlier file.
						FileOutputStream fOut = new FileOutputStream(SendTxtPathUploadTmp);

						try {
							// getBytes uses the platform default charset.
							fOut.write(text.getBytes());
						} finally {
							fOut.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// After a failed write the toast shows the exception and MessageSuccess
						// is not opened.
						Toast.makeText(getApplicationContext(), e.toString(),
								Toast.LENGTH_LONG).show();
						return;
					}
					m_data_path = text.toString();
					// The field is cleared only after a successful write, and clearing it fires
					// the watcher, so the label returns to the full 450.
					edtMessageTxt.setText("");
					// The static path is assigned only after the write succeeded, so a failed
					// write leaves the previous value in place.
					SendTxtPathUpload = SendTxtPathUploadTmp ;
					m_localurl_path = "";
					m_mediatypeid_path = 0;
					 m_localurl_path = SendTxtPathUpload;
					 
					 
					 // MessageSuccess receives the file path, the message text, pdin and a media
					 // type id of 0.
					 Intent intent = new Intent(MessageDescription.this, MessageSuccess.class);
				      intent.putExtra("SendTxtPathUpload", SendTxtPathUpload);
				      intent.putExtra("comment", m_data_path);
				      intent.putExtra("pdin", PDIN);
				      intent.putExtra("m_mediatypeid_path", 0);
				      startActivity(intent);
				      
				      Log.d("SendTxtPathUpload", "Send-->:" + SendTxtPathUpload);
					 Log.d("TEXT", "Text-->:" + text.toString());
			}

			else{
				Toast.makeText(getApplicationContext(),
						"Please enter the message ",

						Toast.LENGTH_SHORT).show();
			}
			break;
		 }
		
	}
	
	 /**
	  * Builds "<public Pictures>/Morphicon/Txt_MM-dd-yyyy_HH-mm-ss.txt" with a 24-hour clock. If
	  * mkdirs fails, the later FileOutputStream throws instead.
	  */
	 private String getFilename() {
	        String filepath = Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_PICTURES).toString();
	        File file = new File(filepath, "Morphicon");

	        // fileText keeps the Morphicon directory, not the file whose path is returned.
	        fileText = file;

	        if (!file.exists()) {
	            file.mkdirs();
	        }
	        Date dateNow = new Date();
	        String formattedDate = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss")
	                .format(Long.valueOf(dateNow.getTime()));

	        return file.getAbsolutePath() + "/Txt_"
	                + formattedDate + ".txt";
	    }
	 

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		// 450 is used only for the label, which shows 450 minus the current length, so 30 typed
		// characters show 420 and 460 show -10. Nothing here stops input at the limit.
		int length = 450;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Uses the length of the whole text rather than the size of the change, so pastes and
			// deletions are reflected at once.
			txtCharacters.setText(length - s.toString().length() + "Characters remaining");
		}

		public void afterTextChanged(Editable s) {
		}

	};
	
	 /**
	  * Posts to the UI thread because the views may only be changed there. Calendar.HOUR runs
	  * 0–11, so 0 is shown as "12" for noon and midnight. 9:05 PM shows as "09:05 PM".
	  */
	 public void doWork() {
			runOnUiThread(new Runnable() 
			{
			public void run() 
				{
					try {
						Calendar time_his = Calendar.getInstance();
						StringBuffer timestamp = new StringBuffer();
						int hour = time_his.get(Calendar.HOUR);
						if (hour == 0) {
							hour = 12;
						}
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

						// AM_PM is 0 before noon and 1 after, so a value of 1 or more appends PM.
						if (time_his.get(Calendar.AM_PM) >= 1) {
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
	  * Calls doWork, sleeps one second and repeats until the thread is interrupted. Exceptions
	  * other than an interrupt are dropped and the loop continues.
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
						// sleep clears the interrupt flag when it throws, so the flag is set again
						// here for the loop condition to see it and end the thread.
						Thread.currentThread().interrupt();
					}
					catch(Exception e)
		    		{
					}
	    		}
	        }
		}
	 
}

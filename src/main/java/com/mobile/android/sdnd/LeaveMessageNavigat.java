/*
 * Offers a choice of audio, text or video message and shows the date, the temperature and a clock
 * that ticks once a second. onCreate reads the stored PDIN and the fahrenheit extra, then starts a
 * background thread that posts a time update to the UI thread every second. It also wires up the
 * three tiles and two navigation images. Audio and text open their own screens, while video is
 * recorded through a capture activity and its result is forwarded to MessageSuccess. onDestroy
 * interrupts the clock thread so it stops posting updates.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.audioVideo.AndroidVideoCaptureExample;
import com.mobile.android.sdnd.error.MessageSuccess;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LeaveMessageNavigat extends Activity implements View.OnClickListener{
	SharedPreferences sharedpreferences;
	/**
	 * Name of the shared preferences file. Pdin is the key under which the PDIN is stored there.
	 */
	public static final String sdd = "sdd";
	public static final String Pdin = "pdin";
	String  PDIN;
	String fahrenheit;
	private  TextView txtDate,txtTime,txtWeather;
	private  RelativeLayout relAudio,relvideo,relText;
	ImageView imgBack,imgLogo;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	public static final String s_fahrenheit = "s_fahrenheit";
	Double fah;
	Thread myThread;
	/**
	 * Request code that ties the video capture result back to onActivityResult.
	 */
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message_navigat);
			// PDIN comes from the "sdd" preferences and is "" when nothing is stored. It is logged
			// and sent with a video message.
			sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
		PDIN = sharedpreferences.getString(Pdin, "");
		Log.i("PDIN LeavMess-->",PDIN);
		relAudio=(RelativeLayout) findViewById(R.id.rel_audio);
		relvideo=(RelativeLayout) findViewById(R.id.rel_video);
		relText=(RelativeLayout) findViewById(R.id.rel_txt);
		txtDate=(TextView) findViewById(R.id.txtdate);
		txtTime=(TextView) findViewById(R.id.txttime);
		txtWeather=(TextView) findViewById(R.id.txtWeather);
		imgBack=(ImageView) findViewById(R.id.imgBack);
		imgLogo=(ImageView) findViewById(R.id.imgLogo);

		fahrenheit=getIntent().getStringExtra("fahrenheit");

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
		String strDate =  ""+mdformat.format(calendar.getTime());
		txtDate.setText(strDate);
		

		// fahrenheit must be a numeric string, or parsing throws and the screen fails to open.
		// %.0f then rounds, so 68.4 shows as 68°F.
		fah = Double.parseDouble(fahrenheit);

		txtWeather.setText(String.format("%.0f", fah) +"\u00b0F");

		// The ticker runs on its own thread and is kept in myThread so onDestroy can stop it.
		Runnable myRunnableThread = new CountDownRunner();
		myThread = new Thread(myRunnableThread);
		myThread.start();


		relAudio.setOnClickListener(this);
		relvideo.setOnClickListener(this);
		relText.setOnClickListener(this);
		imgLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeaveMessageNavigat.this, HomeScreen.class);
				startActivity(intent);
			}
		});
	// Back and the logo both open HomeScreen rather than finishing this activity.
	imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeaveMessageNavigat.this, HomeScreen.class);
				startActivity(intent);
			}
		});
	}

	class CountDownRunner implements Runnable {
		@Override
				public void run() {
		      // Loops until interrupted. An interrupt during sleep throws, and the catch restores
		      // the interrupted flag so the while test ends the loop. Any other exception is
		      // ignored, and the next tick still runs.
		      while (!Thread.currentThread().isInterrupted()) {
		        try {
		          doWork();
		          Thread.sleep(1000); // Pause of 1 Second
		        } catch (InterruptedException e) {
		          Thread.currentThread().interrupt();
		        } catch (Exception e) {
		        }
		      }
		    }
		  }

		  public void doWork() {
		    // TextView updates must happen on the main thread, so the formatting and setText are
		    // posted there.
		    runOnUiThread(new Runnable() {
		      @Override
					public void run() {
		        try {
		          Calendar time = Calendar.getInstance();
		          StringBuffer timestamp = new StringBuffer();
							// HOUR runs 0 to 11; 0 is shown as 12, and the hour is padded to two digits,
							// so 3:07 PM shows as "03:07 PM".
							int hour = time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR);
							if (hour > 9) {
		            timestamp.append(hour);
		          } else {
								timestamp.append("" + "0" + hour);
							}
							timestamp.append(":");
							// Minutes below 10 get a leading zero, so 7 becomes "07".
							if (time.get(Calendar.MINUTE) > 9) {
		            timestamp.append(time.get(Calendar.MINUTE));
		          } else {
								timestamp.append("" + "0" + time.get(Calendar.MINUTE));
							}
		          timestamp.append(" ");
		          // AM_PM is 0 for AM and 1 for PM.
		          if(time.get(Calendar.AM_PM)>=1){
		        	  timestamp.append("PM");
		          }else{
		        	  timestamp.append("AM");
		          }
		          txtTime.setText(timestamp);

		        } catch (Exception e) {
		        }
		      }
		    });
		  }
	@Override
	protected void onDestroy() {
		// Without this interrupt the thread would keep posting time updates after the activity is
		// gone.
		if (myThread != null) {
			myThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Audio and text forward the fahrenheit extra to the next screen; video records first.
		switch (v.getId()) {
		case R.id.rel_audio:

			Intent intent=new Intent(this,AudioMessage.class); 
			intent.putExtra("fahrenheit", fahrenheit);
			startActivity(intent);
			break;

		case R.id.rel_txt:
			Intent intent2=new Intent(this,MessageDescription.class);
			intent2.putExtra("fahrenheit", fahrenheit);
			startActivity(intent2);
			break;

		case R.id.rel_video:
			// The capture result comes back to onActivityResult tagged with request code 200.
			startActivityForResult(new Intent(this, AndroidVideoCaptureExample.class), CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The recorded video is sent as AudioMessage sends its recording, with media type 2.
		if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, MessageSuccess.class);
			// The capture activity must return a data Intent holding a Uri; only the Uri's path
			// part is passed on as the upload path.
			intent.putExtra("SendTxtPathUpload", data.getData().getPath());
			intent.putExtra("pdin", PDIN);
			intent.putExtra("m_mediatypeid_path", 2);
			startActivity(intent);
		}
	}

	
}

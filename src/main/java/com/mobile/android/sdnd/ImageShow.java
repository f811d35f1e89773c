/*
 * Shows a captured photo with the current date, a 24-hour time and the temperature on a kiosk
 * screen, then passes the same delivery details on to DoorOpening. onCreate does all the setup,
 * but only when ConnectionDetector reports a connection. Otherwise it shows an error dialog whose
 * OK button relaunches this screen with its original intent. While the screen is up, the back
 * button and the volume keys do nothing, and system dialogs are closed whenever they take focus.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

	public class ImageShow extends Activity {
		String PDIN, orderid;
		TextView txtDate, txtTime, txtWeather;
		ImageView img,imgLogo;
		ConnectionDetector cd;
		String img_name1, img_path1, trackingid,fahrenheit;
		Button btnAfterDelivery;
		EditText etTrack;
		Boolean isInternetPresent = false;
		Double fah;
		/**
		 * Key codes for volume down and up. dispatchKeyEvent checks the event's int key code
		 * against these autoboxed Integers and swallows any match.
		 */
		private final List blockedKeys = new ArrayList(Arrays.asList(
			    KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Lets the screen appear over a non-secure lock screen without the user unlocking
			// first.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			setContentView(R.layout.camera_intent);

			// Marks kiosk mode as active through PrefUtils before anything else is set up.
			PrefUtils.setKioskModeActive(true, getApplicationContext());

			cd = new ConnectionDetector(this);
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				// getExtras() is dereferenced directly, so the launching intent must carry extras.
				// pdin, orderid, imgname1 and trackingid are read here and later passed on
				// unchanged.
				PDIN = getIntent().getExtras().getString("pdin");
				img_path1 = getIntent().getStringExtra("imgpath1");
				orderid = getIntent().getExtras().getString("orderid");
				img_name1 = getIntent().getExtras().getString("imgname1");
				trackingid = getIntent().getExtras().getString("trackingid");
				fahrenheit = getIntent().getStringExtra("fahrenheit");
				img = (ImageView) findViewById(R.id.imgPreview);

				 txtDate=(TextView) findViewById(R.id.txtdate);
			     txtTime=(TextView) findViewById(R.id.txttime);
				 txtWeather=(TextView) findViewById(R.id.txtWeather);
			     imgLogo=(ImageView) findViewById(R.id.imgLogo);

			     Calendar calendar = Calendar.getInstance();
			     // Formats as month.day.year with a space on each side, using the default locale.
			     SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
			     String strDate =  ""+mdformat.format(calendar.getTime());
				 txtDate.setText(strDate);

				 txtTime.setText(getCurrentTime());

					// The fahrenheit extra must parse as a number or onCreate throws. %.0f rounds
					// to a whole degree, so 72.6 shows as 73°F.
					fah = Double.parseDouble(fahrenheit);
					txtWeather.setText(String.format("%.0f", fah) +"\u00b0F");

				
				btnAfterDelivery = (Button) findViewById(R.id.btnAfterDelivery);
				// img_path1 must not be null here; if the file does not exist, the preview simply
				// stays empty.
				File imgFile = new File(img_path1);
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					img.setImageBitmap(myBitmap);
				}

				imgLogo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ImageShow.this, HomeScreen.class);
						startActivity(intent);
					}
				});


				// Forwards all six values received by this screen to DoorOpening under the same
				// extra keys.
				btnAfterDelivery.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    					Intent intent = new Intent(ImageShow.this,
		    							DoorOpening.class);
		    					intent.putExtra("imgpath1", img_path1);
		    					intent.putExtra("imgname1", img_name1);
		    					intent.putExtra("trackingid", trackingid);
		    					intent.putExtra("orderid", orderid);
		    					intent.putExtra("pdin", PDIN);
		    					intent.putExtra("fahrenheit", fahrenheit);
		    					startActivity(intent);
		    		}
				});
				etTrack = (EditText) findViewById(R.id.entry);

			} else {
				// No views or listeners are set up on this path, so the only way forward is the
				// dialog's OK button.
				showAlertDialog(ImageShow.this, "Error",
						"The internet connection appears to be offline",
						false);
			}
		}
		/**
		 * Android's "kk" pattern gives a 24-hour hour, so mid-afternoon reads like 15:07. onCreate
		 * sets this once and does not refresh it.
		 */
		private String getCurrentTime(){

			String timeFormat = "kk:mm";
			return (String) DateFormat.format(timeFormat,
					Calendar.getInstance().getTime());
		}


		/**
		 * Builds a single-button dialog. OK restarts this activity with its original intent and
		 * finishes the current instance, so onCreate runs again and rechecks the connection.
		 */
		public void showAlertDialog(Context context, String title,
				String message, Boolean status) {
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(getIntent());
					finish();
				}
			});
			alertDialog.show();
		}
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			// Whenever the window loses focus, for instance when the notification shade or a
			// system dialog opens, a broadcast asks the system to close those dialogs.
			if(!hasFocus) {
				Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(closeDialog);
			}
		}

		/**
		 * Left empty so the back button does nothing on this screen.
		 */
		@Override
		public void onBackPressed() {
		}
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Returning true for a blocked key consumes it; every other key goes through normal
			// dispatch.
			return blockedKeys.contains(event.getKeyCode()) || super.dispatchKeyEvent(event);
		}

		class CountDownRunner implements Runnable {
		    @Override
				public void run() {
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
		    runOnUiThread(new Runnable() {
		      @Override
					public void run() {
		        try {
		          Calendar time = Calendar.getInstance();
		          StringBuffer timestamp = new StringBuffer();
							if (time.get(Calendar.HOUR) > 9) {
		            timestamp.append(time.get(Calendar.HOUR));
		          } else {
								timestamp.append("" + "0" + time.get(Calendar.HOUR));
							}
							timestamp.append(":");
							if (time.get(Calendar.MINUTE) > 9) {
		            timestamp.append(time.get(Calendar.MINUTE));
		          } else {
								timestamp.append("" + "0" + time.get(Calendar.MINUTE));
							}
		          timestamp.append(" ");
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
}

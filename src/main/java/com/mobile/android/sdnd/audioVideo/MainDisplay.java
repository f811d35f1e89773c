/*
 * Runs a full-screen message screen that shows the date, a ticking clock and a temperature, lists
 * stored text, audio and video messages, and lets the user type or record new ones. onCreate
 * checks connectivity first, and only when online does it bind views, start the clock thread and
 * run GetMessageListAfter, which reads the m_message table in the background and adds one fragment
 * per row. A recorded video comes back through onActivityResult, VideoExt uploads it as multipart,
 * and MessageInsert then stores a row and relaunches the activity so the list reloads; TxtExt
 * follows the same upload-then-insert chain for a text file. These steps share state through
 * fields set by the handlers, mainly m_localurl_path, m_mediatypeid_path and the static upload
 * paths. The back key, the volume keys and system dialogs are suppressed while the screen is
 * shown.
 */
package com.mobile.android.sdnd.audioVideo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.android.sdnd.Common;
import com.mobile.android.sdnd.HomeScreen;
import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.json.UnCaughtException;
import com.mobile.android.sdnd.kiosk.PrefUtils;
import com.mobile.android.sdnd.multipart.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainDisplay extends FragmentActivity implements
		SendAudioListener, OnClickListener {

	ImageView img_audiocall, img_videocall;
	ImageView imgLogo;

	EditText edt_Comment;
	ImageView txt_SendMess;
	SQLiteDatabase db;

	/**
	 * Shared cursor, assigned by both GetMessageListAfter and MessageInsert and closed by each
	 * after use.
	 */
	Cursor c;
	String s_Pdin;
	SharedPreferences sharedpreferences;
	/**
	 * Name of the SharedPreferences file that holds the saved pdin and the last temperature.
	 */
	public static final String sdd = "sdd";
	private DataHelper dbHelper;
	public static final String Pdin = "pdin";
	public static final String s_fahrenheit = "s_fahrenheit";
	TextView txt_Messget, txt_Send;
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	/**
	 * Path of the last recorded video, set in onActivityResult and read by VideoExt on its
	 * background thread; being static, it is shared by every instance of this activity.
	 */
	static String SendVideoPathUpload;
	public static final int MEDIA_TYPE_VIDEO = 2;

	ProgressDialog progress;
	/**
	 * Staging values for one m_message row; MessageInsert fills them from m_mediatypeid_path and
	 * passes them to DataHelper.MessageInsert.
	 */
	String m_status, m_data, m_servermediaurl, m_mimetype, m_mimesize,
			m_localurl, m_pdin, m_mediatypeid, m_data_path, m_localurl_path;
	/**
	 * Media kind of the pending message: 0 text, 1 audio, 2 video, matching the mediatypeid
	 * strings MessageInsert stores.
	 */
	int m_mediatypeid_path;
	/**
	 * Columns of the cursor row being read in GetMessageListAfter, overwritten on each row.
	 */
	String s_mid, s_status, s_datamess, s_servermediaurl, s_mimetype,
			s_mediasize, s_localurlpath, s_pdin, s_mediatypeid, s_createdtime;
	private Uri fileUri; // file url to store image/video
	String path;
	String[] mmIdArray, mmLocalPathArray, mStatusArray, mDataMessArray,
			mMediaTypeIdArray;
	/**
	 * Parallel lists with one entry per m_message row in cursor order, so index i refers to the
	 * same message in each; they are filled once per activity instance because a new message
	 * relaunches the activity.
	 */
	public ArrayList<String> mIdList = new ArrayList<String>();
    public ArrayList<String> mLocalPathList = new ArrayList<String>();
    public ArrayList<String> mFilenameList = new ArrayList<String>();
    public ArrayList<String> mStatusList = new ArrayList<String>();
    public ArrayList<String> mFilePathList = new ArrayList<String>();
    public ArrayList<String> mDataMessList = new ArrayList<String>();
    public ArrayList<String> mMediaTypeIdList = new ArrayList<String>();
    String[] mFilePathArray, mFilenameArray;
	TextView txtDate, txtTime;
	LinearLayout llHomes;
	TextView txtWeather;
	private String uploadResponse;
	String fahrenheit;
	Double fah;

	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	ScrollView scroll;

	Thread myThread;

	/**
	 * Becomes "1" when the m_message table has no rows, otherwise stays "0".
	 */
	String message_count="0";

	 /**
	  * Key codes that dispatchKeyEvent swallows; they are stored boxed, so contains() matches the
	  * boxed key code by equals.
	  */
	 private final List blockedKeys = new ArrayList(Arrays.asList
		        (KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this window dismiss a non-secure lock screen when it is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.maindisplay);
		PrefUtils.setKioskModeActive(true, getApplicationContext());

		dbHelper = new DataHelper(this);
		// Opened before the connectivity check so that onDestroy can close it on both paths.
		db = openOrCreateDatabase("sdnd", Context.MODE_PRIVATE, null);

		cd = new ConnectionDetector(MainDisplay.this);
		isInternetPresent = cd.isConnectingToInternet();

		// Temperature passed by the launching screen; it may be null, in which case the saved
		// value is used below.
		fahrenheit = getIntent().getStringExtra("fahrenheit");

		// check for Internet status
		if (isInternetPresent) {
			// Views are bound only on this path; when offline these fields and myThread stay null.
			img_audiocall = (ImageView) findViewById(R.id.audio_call);
			img_videocall = (ImageView) findViewById(R.id.video_call);
			txt_SendMess = (ImageView) findViewById(R.id.txt_Send);
			edt_Comment = (EditText) findViewById(R.id.edt_Comment);
			imgLogo = (ImageView) findViewById(R.id.imgLogo);

			img_audiocall.setOnClickListener(this);
			img_videocall.setOnClickListener(this);
			txt_SendMess.setOnClickListener(this);

			txtDate = (TextView) findViewById(R.id.txtdate);
			txtTime = (TextView) findViewById(R.id.txttime);
			txtWeather = (TextView) findViewById(R.id.txtWeather);
			scroll = (ScrollView) findViewById(R.id.scrollView);

			llHomes = (LinearLayout) findViewById(R.id.llimage);

			sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
			// Empty string when no pdin has been saved; it is forwarded as is to the popup, the
			// intent extras and the uploads.
			s_Pdin = sharedpreferences.getString(Pdin, "");

			Calendar calendar = Calendar.getInstance();
			// The date is formatted once here with surrounding spaces and is not refreshed later;
			// the clock thread only updates txtTime.
			SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
			String strDate = mdformat.format(calendar.getTime());
			txtDate.setText(strDate);
			// Get current time
			Runnable myRunnableThread = new CountDownRunner();
			// Clock thread; onDestroy interrupts it, which ends the CountDownRunner loop.
			myThread = new Thread(myRunnableThread);
			myThread.start();

			try {
				// Falls back to the last saved temperature when none was passed; an empty or
				// non-numeric value makes parseDouble throw, the catch below absorbs it, and
				// txtWeather is left unset.
				if (fahrenheit == null || (fahrenheit.isEmpty())) {
					fahrenheit = sharedpreferences
							.getString(s_fahrenheit, "");
					fah = Double.parseDouble(fahrenheit);
					// %.0f rounds to whole degrees, so 72.6 shows as 73 followed by the suffix.
					txtWeather
							.setText(String.format("%.0f", fah) + (char) 0x00B0
									+ "F");
				} else {

					fah = Double.parseDouble(fahrenheit);
					txtWeather
							.setText(String.format("%.0f", fah) + (char) 0x00B0
									+ "F");
					// save the fahrenheit update once the page is getting
					// refreshed
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString(s_fahrenheit, fahrenheit);
					// commit() writes synchronously, so a later launch without the extra can read
					// this value.
					editor.commit();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Installs UnCaughtException as the default handler for later uncaught exceptions;
				// the current exception is only printed, not rethrown.
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						MainDisplay.this));
			}

			// Both the home strip and the logo open HomeScreen without finishing this activity, so
			// it stays on the back stack.
			llHomes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainDisplay.this,
							HomeScreen.class);
					MainDisplay.this.startActivity(intent);

				}
			});
			imgLogo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(MainDisplay.this,
								HomeScreen.class);
						MainDisplay.this.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
								MainDisplay.this));
					}
				}
			});

			// Same Pictures/Morphicon folder that getFilename and getOutputMediaFile write into.
			path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).toString()
					+ "/Morphicon";

			// Loads stored messages off the UI thread; the fragments are added in onPostExecute.
			new GetMessageListAfter().execute();
		}

		else if (!isInternetPresent) {

			// Internet connection is not present
			// Ask user to connect to Internet
			showAlertDialog(MainDisplay.this, "Error",
					"The internet connection appears to be offline", false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_call:
			// AudioPopup receives this activity twice along with the saved pdin, and is shown
			// anchored to the bottom of the window with no offset.
			AudioPopup p = new AudioPopup(this, this,
					s_Pdin);

			p.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.video_call:
			Intent intents = new Intent(this, AndroidVideoCaptureExample.class);
			// The recorded file's URI comes back in onActivityResult under this request code.
			startActivityForResult(intents, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
			break;

		case R.id.txt_Send:

			// Input made only of whitespace counts as empty and only shows a toast.
			if (edt_Comment.getText().toString().trim().length() != 0) {
				// Each send gets a new file timestamped to the millisecond, so earlier text files
				// are not overwritten.
				String path = getFilename();
				String commentText = edt_Comment.getText().toString();
				try {
					// A write failure only shows a toast; the steps below still run with this
					// path.
					FileOutputStream stream = new FileOutputStream(path);
					try {
						stream.write(commentText.getBytes());
					} finally {
						stream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_LONG).show();
				}

				m_data_path = commentText;
				edt_Comment.setText("");
				// Also kept in the static field, which is where TxtExt reads the file path from.
				SendTxtPathUpload = path;
				m_localurl_path = "";
				m_mediatypeid_path = 0;

				m_localurl_path = SendTxtPathUpload;
				// MessageCamera receives the file path, the typed text, the pdin and media type 0
				// for text.
				Intent i = new Intent(this, MessageCamera.class);
				i.putExtra("SendTxtPathUpload", SendTxtPathUpload);
				i.putExtra("comment", m_data_path);
				i.putExtra(Pdin, s_Pdin);
				i.putExtra("m_mediatypeid_path", 0);
				startActivity(i);
				Log.d("SendTxtPathUpload", "Send-->:" + SendTxtPathUpload);
				Log.d("TEXT", "Text-->:" + commentText);
			} else {
				Toast.makeText(getApplicationContext(),
						"Please enter the message ", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns a file: URI for the new video path built by getOutputMediaFile.
	 */
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Builds a path Pictures/Morphicon/VID_<timestamp>.mp4 without creating the file, and returns
	 * null when the folder cannot be made or when type is not MEDIA_TYPE_VIDEO.
	 */
	private static File getOutputMediaFile(int type) {

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Morphicon");
		// Create the storage directory if it does not exist

		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		}

		File mediaFile = null;

		Date date = new Date();
		// the format of your date
		String timeStamp = new SimpleDateFormat(
				"yyyy-MMM-dd-HH:mm:ss:SSS").format(date.getTime());

		if (type == MEDIA_TYPE_VIDEO) {
			String videoFileName = "VID_" + timeStamp + ".mp4";
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ videoFileName);
			Log.d("Files", "mediaFile: " + mediaFile);
		} else {
			return null;
		}

		return mediaFile;
	}

	File fileText;
	/**
	 * Returns an absolute path Pictures/Morphicon/Txt<timestamp>.txt, creating the folder if
	 * needed, and keeps the folder in fileText, which TxtExt logs; this timestamp separates its
	 * fields with hyphens, unlike the video name.
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
		File file = new File(filepath, "Morphicon");
		fileText = file;
		if (!file.exists()) {
            file.mkdirs();
        }

		Date date = new Date();
		// the format of your date
		String timeStamp = new SimpleDateFormat("yyyy-MMM-dd-HH-mm-ss-SSS").format(date.getTime());
		// creating the filename
		return file.getAbsolutePath() + "/" + "Txt" + timeStamp+".txt";
	}


	/**
	 * The OK button relaunches this activity with its original intent and finishes the current
	 * one, so onCreate runs the connectivity check again.
	 */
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
				// Restart this screen once the dialog is closed
				startActivity(getIntent());
				finish();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Required by SendAudioListener; nothing is done here.
	 */
	@Override
	public void onSendAudioClicked(String[] mStringAudio) {

	}

	@Override
	public void onSendAudioClicked() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
			// Cleared first so that a path from an earlier capture is not carried into this
			// result.
			SendVideoPathUpload = null;
			if (resultCode == RESULT_OK) {
				try {
					SendVideoPathUpload = data.getData().toString();
					SendVideoPathUpload = URLDecoder.decode(
							SendVideoPathUpload, "UTF-8");

					SendVideoPathUpload = SendVideoPathUpload.substring(7);
					Log.d("SendVideoPathUpload", "Before writing into data"
							+ SendVideoPathUpload);
				} catch (Exception e) {

					e.printStackTrace();
				}
				m_localurl_path = "";

				m_localurl_path = SendVideoPathUpload;
				// Marks the pending message as video for MessageInsert.
				m_mediatypeid_path = 2;

				// The upload runs first; VideoExt then starts MessageInsert, which stores the row
				// and relaunches this screen.
				new VideoExt().execute();

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "User cancelled the video capture.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Video capture failed.", Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // When focus is lost, for example when the notification shade opens, a broadcast closes
	    // the system dialogs so this screen stays in front.
	    if(!hasFocus) {
	        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	        sendBroadcast(closeDialog);
	    }
	}

	@Override
	protected void onDestroy() {
		// Null when the activity started offline, because the clock thread is started only on the
		// online path.
		if (myThread != null) {
			myThread.interrupt();
		}
		// db is opened in onCreate on both paths, so it is closed without a check.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored, so the user cannot leave this screen with it.
		return;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
	    // Returning true marks volume up and down as handled, so they never reach the system; all
	    // other keys are dispatched normally.
	    if (blockedKeys.contains(event.getKeyCode())) {
	        return true;
	    } else {
	        return super.dispatchKeyEvent(event);
	    }
	}
	
	
	/**
	 * Called once a second from the CountDownRunner thread, it posts the update to the UI thread
	 * because txtTime may only be changed there; it builds 12-hour time, so 14:05 becomes "02:05
	 * PM".
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Calendar time = Calendar.getInstance();

					StringBuffer Time = new StringBuffer();

					// Calendar.HOUR runs 0 to 11 and 0 is shown as 12; single digits get a leading
					// zero, so 5 shows as "05".
					int hour = time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR);
					if (hour > 9) {
						Time.append(hour);
					} else {
						Time.append("0" + hour);
					}
					Time.append(":");

					// Minutes get the same padding, so 7 becomes 07.
					if (time.get(Calendar.MINUTE) > 9) {
						Time.append(time.get(Calendar.MINUTE));
					} else {
						Time.append("0" + time.get(Calendar.MINUTE));
					}
					Time.append(" ");

					// AM_PM is 0 for AM and 1 for PM.
					if (time.get(Calendar.AM_PM) >= 1) {
						Time.append("PM");
					} else {
						Time.append("AM");
					}
					txtTime.setText(Time);

				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Loops until interrupted; sleep throws InterruptedException when the thread is interrupted,
	 * and setting the flag again lets the while condition end the loop, while other exceptions are
	 * ignored so the clock keeps running.
	 */
	class CountDownRunner implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	

	/**
	 * Reads every m_message row in the background into the parallel lists and arrays, then builds
	 * the message fragments on the UI thread.
	 */
	private class GetMessageListAfter extends AsyncTask<Void, Void, Void> {

		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Columns are read by position 0 to 9 below, so the table's column order must be id,
			// status, data, server url, mime type, size, local path, pdin, media type and created
			// time.
			c = db.rawQuery("select * from m_message", null);
			if(c.getCount()==0){
			message_count="1";
			}
			StringBuffer buffer = new StringBuffer();
			while (c.moveToNext()) {

				s_mid = c.getString(0);
				s_status = c.getString(1);
				s_datamess = c.getString(2);
				s_servermediaurl = c.getString(3);
				s_mimetype = c.getString(4);
				s_mediasize = c.getString(5);
				s_localurlpath = c.getString(6);
				s_pdin = c.getString(7);
				s_mediatypeid = c.getString(8);
				s_createdtime = c.getString(9);
				
				mIdList.add(s_mid);
		        mLocalPathList.add(s_localurlpath);

				mStatusList.add(s_status);
				mDataMessList.add(s_datamess);
				mMediaTypeIdList.add(s_mediatypeid);
				
			}
			
			c.close();
			// toArray fills the presized array and returns it, which gives the index-aligned
			// arrays used in onPostExecute.
			mmIdArray = new String[mIdList.size()];
			mmIdArray = mIdList.toArray(mmIdArray);
			mmLocalPathArray = new String[mLocalPathList.size()];
			mmLocalPathArray = mLocalPathList.toArray(mmLocalPathArray);
			mStatusArray = new String[mStatusList.size()];
			mStatusArray = mStatusList.toArray(mStatusArray);
			mDataMessArray = new String[mDataMessList.size()];
			mDataMessArray = mDataMessList.toArray(mDataMessArray);
			mMediaTypeIdArray = new String[mMediaTypeIdList.size()];
			mMediaTypeIdArray = mMediaTypeIdList.toArray(mMediaTypeIdArray);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				
				LinearLayout fragContainer = (LinearLayout) findViewById(R.id.llFragmentContainer);
		        // All fragments go into this new vertical layout, and its generated id is the
		        // container id for each transaction.
		        LinearLayout ll = new LinearLayout(MainDisplay.this);
		        ll.setOrientation(LinearLayout.VERTICAL);
		        ll.setId(View.generateViewId());
				
				// Type 0 shows the text from the data column, types 1 and 2 pass the local file
				// path to audio or video fragments, and any other type is skipped.
				for (int i=0;i<=mMediaTypeIdArray.length-1;i++) {
					
					if (mMediaTypeIdArray[i].equals("0")) {
						
						getFragmentManager().beginTransaction().add(ll.getId(),TextDisplay.newInstance(mmIdArray[i], mMediaTypeIdArray[i], mDataMessArray[i]),
								"someTag1").commit();
						
					} else if (mMediaTypeIdArray[i].equals("1")) {
						
						getFragmentManager().beginTransaction().add(ll.getId(),AudioDisplay.newInstance(mmIdArray[i], mMediaTypeIdArray[i], mmLocalPathArray[i])
								,"someTag2").commit();
					}

					else if (mMediaTypeIdArray[i].equals("2")) {

						getFragmentManager().beginTransaction().add(ll.getId(),VideoDisplay.newInstance(mmIdArray[i], mMediaTypeIdArray[i], mmLocalPathArray[i]),
								"someTag2").commit();
						
					}
				}
				// commit() only schedules each transaction, so attaching ll here, still on the UI
				// thread, happens before the fragments are placed into it by its id.
				fragContainer.addView(ll);
				
				// The first scroll runs after the next layout pass; the second repeats it with
				// fullScroll one second later, after the fragment views have had time to lay out.
				scroll.post(new Runnable() {
					@Override
					public void run() {
						scroll.scrollTo(0, scroll.getBottom());
					}
				});
				new Handler().postDelayed(new Runnable() {
					public void run() {
						scroll.fullScroll(View.FOCUS_DOWN);
					}
				}, 1000);
				
			} catch (Exception e) {
				e.printStackTrace();
				Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
						MainDisplay.this));
			}

		}

	}

	/**
	 * Turns the pending media type into the column values for one new row, then inserts it on the
	 * UI thread and relaunches this screen so the list reloads with the new message.
	 */
	public class MessageInsert extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Only 0, 1 and 2 are mapped; any other value leaves the fields from the previous run.
			if (m_mediatypeid_path == 0) {
				m_status = "";
				m_data = m_data_path;
				m_localurl = m_localurl_path;
				m_mimetype = "text";
				m_pdin = s_Pdin;
				m_mediatypeid = "0";
				m_servermediaurl = "";
				m_mimesize = "";
			} else if (m_mediatypeid_path == 1) {
				m_status = "";
				m_data = "";
				m_localurl = m_localurl_path;
				m_mimetype = "audio";
				m_pdin = s_Pdin;
				m_mediatypeid = "1";
				m_servermediaurl = "";
				m_mimesize = "";
			} else if (m_mediatypeid_path == 2) {
				m_status = "";
				m_data = "";
				m_localurl = m_localurl_path;
				m_mimetype = "video";
				m_pdin = s_Pdin;
				m_mediatypeid = "2";
				m_servermediaurl = "";
				m_mimesize = "";
			}
			c = db.rawQuery("select * from m_message", null);
			c.close();

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground has set the staging fields.
			dbHelper.MessageInsert(m_status, m_data, m_servermediaurl,
					m_mimetype, m_mimesize, m_localurl, m_pdin, m_mediatypeid);
			
			// Relaunching with the same intent recreates the activity, so onCreate runs again and
			// the new list includes the new row.
			startActivity(getIntent());
			finish();

		
		}
	}

	static String SendTxtPathUpload;
	/**
	 * Uploads the text file at SendTxtPathUpload, then chains MessageInsert; the user cannot
	 * cancel its progress dialog.
	 */
	class TxtExt extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(MainDisplay.this);
			progress.setMessage("Sending Text file to server..");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCancelable(false);
			progress.show();
			super.onPreExecute();
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		protected String doInBackground(String... params) {
			Log.d("fileText","fileText:"+fileText);
			try {
				Log.d("SendTxtPathUpload","doInBackground"+SendTxtPathUpload);
				// Reads the whole file into memory in 1024-byte chunks before the request is
				// built.
				FileInputStream fis = new FileInputStream(new File(SendTxtPathUpload));
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

					byte[] b = new byte[1024];
					int bytesRead = 0;

					while ((bytesRead = fis.read(b)) != -1) {
						bos.write(b, 0, bytesRead);
					}
					fis.close();
					byte[] bytes = bos.toByteArray();

					// Create a new HttpClient and post the file as multipart

					try {

						// Multipart request to Common.url with the form fields action and pdin,
						// plus the file bytes under uploaded_media, named by the file's path.
						HttpClient httpclient = new HttpClient(Common.url);
						httpclient.connectForMultipart();
						httpclient.addFormPart("action", "upload_session_media");
						httpclient.addFormPart("pdin", s_Pdin);
						httpclient.addFilePart("uploaded_media",SendTxtPathUpload,bytes);
						Log.d("SendTxtPathUpload","data transfer"+SendTxtPathUpload);
						httpclient.finishMultipart();
						// The response is kept in uploadResponse and only logged.
						uploadResponse = httpclient.getResponse().toString();
						Log.d("datas", "getResponse" + uploadResponse);
					} catch (Throwable tp) {
						tp.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Throwable" + tp.toString(), Toast.LENGTH_LONG)
								.show();
					}

					System.out.println(" One random values is: " + bytes[5]
							+ " " + "\n");

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Throwable" + e.toString(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} catch (Exception e) {
				System.out.println("Error: " + e);
			}
			return null;

			
		}

		@Override
		protected void onPostExecute(String data) {
			// MessageInsert starts whether or not the upload succeeded, because every failure
			// above is caught.
			new MessageInsert().execute();

		}
	}

	
	/**
	 * Same upload-then-insert chain as TxtExt, for the video path set in onActivityResult.
	 */
	class VideoExt extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(MainDisplay.this);
			progress.setMessage("Sending Video file to server..");
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setCancelable(false);
			progress.show();
			super.onPreExecute();
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		protected String doInBackground(String... params) {
			Log.d("SelectedvideoPath1","doinbackground:"+SendVideoPathUpload);
			try {
				FileInputStream fis = new FileInputStream(new File(SendVideoPathUpload));
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
					byte[] b = new byte[1024];
					int bytesRead = 0;

					while ((bytesRead = fis.read(b)) != -1) {
						bos.write(b, 0, bytesRead);
					}
					fis.close();
					byte[] bytes = bos.toByteArray();

					// Create a new HttpClient and post the file as multipart
					try {

						HttpClient httpclient = new HttpClient(Common.url);
						httpclient.connectForMultipart();
						httpclient.addFormPart("action", "upload_session_media");
						httpclient.addFormPart("pdin", s_Pdin);
						httpclient.addFilePart("uploaded_media",SendVideoPathUpload,bytes);// upload video to server
						Log.d("SelectedvideoPath1","in media:"+SendVideoPathUpload);
						httpclient.finishMultipart();
						uploadResponse = httpclient.getResponse();
						Log.d("datas", "getResponse" + uploadResponse);
					} catch (Throwable tp) {

						final String msg = "HttpClient Error->" + tp.toString();
						// Toasts need the UI thread, so the HTTP error is posted there.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										msg, Toast.LENGTH_LONG)
										.show();
							}
						});
						tp.printStackTrace();
						Log.d("Error","ThrowableVideo"+tp.toString());
					}

				} catch (Exception e) {

					Toast.makeText(getApplicationContext(), "file Error->" + e.toString(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
					Log.d("Error","ByteVideo"+e.toString());

				} 
			} catch (Exception e) {
				System.out.println("File writting Error: " + e);
				Log.d("Error","Video" + e.toString());
			}
			return null;

			
		}

		@Override
		protected void onPostExecute(String data) {
			// The dialog is dismissed before MessageInsert relaunches the activity.
			progress.dismiss();
			new MessageInsert().execute();

		}
	}

}

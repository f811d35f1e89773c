/*
 * onCreate reads the extras and starts UploadMessage. Its background step reads the whole file,
 * posts it with pdin as a multipart form to Common.url, and returns the response, or null on
 * failure. onPostExecute runs on the UI thread: it stores the message in the local database, shows
 * the outcome, and schedules the switch to HomeScreen.
 */
package com.mobile.android.sdnd.error;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.mobile.android.sdnd.Common;
import com.mobile.android.sdnd.HomeScreen;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.multipart.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Sends the visitor's message file (text, audio or video) to the portal as upload_session_media,
 * stores it in m_message, shows a confirmation and returns to HomeScreen after two seconds.
 * Extras: SendTxtPathUpload (file path), comment (text or null), pdin, m_mediatypeid_path (0 text,
 * 1 audio, 2 video).
 */
public class MessageSuccess extends Activity {
	/**
	 * Delay in ms between showing the outcome and leaving for HomeScreen.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 2000;
	String path, comment, pdin;
	int mediatype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_success);
		path = getIntent().getStringExtra("SendTxtPathUpload");
		comment = getIntent().getStringExtra("comment");
		pdin = getIntent().getStringExtra("pdin");
		mediatype = getIntent().getIntExtra("m_mediatypeid_path", 0);
		((TextView) findViewById(R.id.txtSuccess)).setText("SENDING YOUR MESSAGE...");
		new UploadMessage().execute();
	}

	class UploadMessage extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				// The file is read fully into a byte array because addFilePart takes bytes, not a
				// stream, so a long video is held in memory whole.
				FileInputStream fis = new FileInputStream(new File(path));
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				while ((n = fis.read(b)) != -1)
					bos.write(b, 0, n);
				fis.close();
				HttpClient httpclient = new HttpClient(Common.url);
				httpclient.connectForMultipart();
				httpclient.addFormPart("action", "upload_session_media");
				httpclient.addFormPart("pdin", pdin);
				httpclient.addFilePart("uploaded_media", path, bos.toByteArray());
				httpclient.finishMultipart();
				return httpclient.getResponse();
			} catch (Throwable tp) {
				Log.e("MessageSuccess", "upload failed", tp);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			Log.d("MessageSuccess", "upload_session_media: " + response);
			// The row is stored even when the upload failed. The text column gets the comment only
			// for mediatype 0, and any type other than 0 or 1 is labelled video.
			new DataHelper(MessageSuccess.this).MessageInsert("", mediatype == 0 ? comment : "", "",
					mediatype == 0 ? "text" : mediatype == 1 ? "audio" : "video", "", path, pdin, String.valueOf(mediatype));
			((TextView) findViewById(R.id.txtSuccess)).setText(response != null
					? "YOUR MESSAGE\nHAS BEEN SENT" : "YOUR MESSAGE\nCOULD NOT BE SENT");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(MessageSuccess.this, HomeScreen.class));
					finish();
				}
			}, SPLASH_DISPLAY_LENGTH);
		}
	}

	@Override
	public void onBackPressed() {
		// the kiosk keeps this screen until it moves on
	}
}

/*
 * Records up to 30 seconds of microphone audio to an .m4a file as soon as the screen opens, and
 * lets the user restart or send it. startRecording builds a fresh MediaRecorder and a
 * CountDownTimer that shows elapsed seconds. Reset stops and restarts the take, while send stops
 * any running take and passes the file path, PDIN and media type to MessageSuccess. A background
 * thread updates a 12-hour clock every second through the UI thread. onDestroy releases the
 * recorder, player, database and clock thread.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.error.MessageSuccess;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AudioMessage extends Activity implements OnClickListener {

	/**
	 * Temperature intent extra. It must parse as a double and is passed on when leaving through
	 * the logo or back image.
	 */
	String fahrenheit;

	private TextView txtDate, txtTime, txtWeather, txtRemaining;
	private ImageView imgReset, imgSend;
	private DataHelper dbHelper;
	SQLiteDatabase db;
	File fileAudio;
	private CountDownTimer timer;
	private boolean isRecording;
	ImageView imgBack, imgLogo;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	private Thread myThread;
	private String filePath;
	public static final String Pdin = "pdin";
	public static final String sdd = "sdd";
	public static final String s_fahrenheit = "s_fahrenheit";
	private Handler handler = new Handler();
	Double fah;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	SharedPreferences sharedpreferences;
	String m_data_path;
	Cursor c;
	/**
	 * Static, so the last sent path is shared by every instance of this class.
	 */
	static String SendAudioPathUpload;
	private static final String AUDIO_FORMAT = ".m4a";
	String m_localurl_path;
	int m_mediatypeid_path;
	String PDIN;
	private static final String AUDIO_RECORDER_FOLDER = "Morphicon";
	/**
	 * 30,000 ms is both the recorder's maximum duration and the countdown length.
	 */
	private static final int maxMillisToRecord = 1000 * 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_message);
		sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
		// Empty string when no PDIN has been saved under the "pdin" key.
		PDIN = sharedpreferences.getString(Pdin, "");
		Log.i("PDIN Audio-->", PDIN);

		txtDate = (TextView) findViewById(R.id.txtdate);
		txtTime = (TextView) findViewById(R.id.txttime);
		txtWeather = (TextView) findViewById(R.id.txtWeather);
		txtRemaining = (TextView) findViewById(R.id.txt_Remaining);
		imgReset = (ImageView) findViewById(R.id.img_reset);
		imgSend = (ImageView) findViewById(R.id.img_send);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);

		imgReset.setOnClickListener(this);
		imgSend.setOnClickListener(this);
		fahrenheit = getIntent().getStringExtra("fahrenheit");

		final Calendar calendar = Calendar.getInstance();
		SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
		String strDate = "" + mdformat.format(calendar.getTime());
		txtDate.setText(strDate);

		// Throws when the extra is absent or not numeric; %.0f rounds, so 68.4 shows as "68°F".
		fah = Double.parseDouble(this.fahrenheit);
		String fahrenhei_val = String.format("%.0f", fah);
		txtWeather.setText(fahrenhei_val + "°F");

		Runnable myRunnableThread = new CountDownRunner();
		myThread = new Thread(myRunnableThread);
		myThread.start();

		// A placeholder recorder exists so that startRecording can release it unconditionally
		// before building its own.
		mediaRecorder = new MediaRecorder();
		mediaPlayer = new MediaPlayer();

		startRecording();

		dbHelper = new DataHelper(this);
		// Opened here and closed in onDestroy.
		db = openOrCreateDatabase("sdnd", SQLiteDatabase.OPEN_READWRITE, null);

		imgLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AudioMessage.this,
						LeaveMessageNavigat.class);
				intent.putExtra("fahrenheit", fahrenheit);
				startActivity(intent);
			}
		});
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AudioMessage.this,
						LeaveMessageNavigat.class);
				intent.putExtra("fahrenheit", fahrenheit);
				startActivity(intent);
			}
		});
	}

	private void startRecording() {
		isRecording = true;
		txtRemaining.setText("/00:30");

		// Releasing first frees the previous recorder's microphone and native resources before a
		// new one is made.
		mediaRecorder.release();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MediaRecorder needs the audio source set before the output format, and the format before
		// the encoder and output file, all before prepare().
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		filePath = getFilename();
		mediaRecorder.setOutputFile(filePath);
		// The recorder stops itself after 30 s, which matches the timer started below.
		mediaRecorder.setMaxDuration(maxMillisToRecord);
		mediaRecorder.setOnErrorListener(errorListener);
		mediaRecorder.setOnInfoListener(infoListener);

		// Failures are logged and clear isRecording; the countdown still starts.
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			isRecording = false;
			e.printStackTrace();
		} catch (IOException e) {
			isRecording = false;
			e.printStackTrace();
		}

		startTimer(maxMillisToRecord);
	}

	private void sendAudio() {
		// Stops a running recording first so the file is complete, then sends its path.
		if (isRecording) {
			stopRecording();
		}
		// filePath is the take just stopped; a reset would have replaced it with a new timestamped
		// path.
		SendAudioPathUpload = filePath;
		m_localurl_path = "";
		m_mediatypeid_path = 1;

		m_localurl_path = SendAudioPathUpload;

		Intent intent = new Intent(AudioMessage.this, MessageSuccess.class);
		intent.putExtra("SendTxtPathUpload", SendAudioPathUpload);
		intent.putExtra("comment", m_data_path);
		intent.putExtra("pdin", PDIN);
		intent.putExtra("m_mediatypeid_path", 1);
		startActivity(intent);
	}

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {

		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {

		}
	};

	/**
	 * Path is Pictures/Morphicon/Audio_<MM-dd-yyyy_HH-mm-ss>.m4a on public external storage. Names
	 * differ only by the second, so two recordings started within one second share a path.
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		// Stores the folder, not the audio file itself.
		this.fileAudio = file;

		if (!file.exists()) {
			file.mkdirs();
		}
		Date date = new Date();
		String timeStamp = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss")
				.format(date.getTime());

		return (file.getAbsolutePath() + "/" + "Audio_" + timeStamp
				+ AUDIO_FORMAT);
	}

	private void startTimer(int maxTimeInMilliseconds) {
		timer = new CountDownTimer(maxTimeInMilliseconds, 1000) {
			public void onTick(long millisUntilFinished) {
				long millis = millisUntilFinished;
				// Integer division floors, so 29,600 ms left gives 29.
				long seconds = (millis / 1000);
				updateSecondsToUI(seconds);
			}

			public void onFinish() {
				System.out.println("On Finish");
				// Runs after the full 30 s, once the recorder has hit its max duration, so it is
				// only marked as stopped.
				isRecording = false;
				resetUI();
			}
		};
		timer.start();
	}

	private void updateSecondsToUI(long seconds) {
		// With 25 s left, 25/60 = 0 and 30 − 25 = 5, giving "00:05", so the label counts elapsed
		// seconds against the "/00:30" set at start.
		txtRemaining.setText(String.format("%02d", (seconds / 60)) + ":"
				+ String.format("%02d", 30 - (seconds % 60)));
	}

	private void resetUI() {
		txtRemaining.setText("0:00");
	}

	private void stopRecording() {
		isRecording = false;
		// stop() throws a RuntimeException if no valid audio was captured yet, or once the
		// recorder has ended itself at the limit. After release() this recorder cannot be reused.
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// reset() then release() frees the native recorder; startRecording builds a new one.
		mediaRecorder.reset();
		mediaRecorder.release();
		// Cancelling the timer stops onTick, so the label is not rewritten after it is reset.
		timer.cancel();
		txtRemaining.setText("");
		resetUI();
	}

	/**
	 * Reset always starts a new take with a new timestamped file. A take still running is stopped
	 * first, and an earlier file is left on disk.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_reset:
			if (isRecording) {
				stopRecording();
				startRecording();
			} else {
				startRecording();
			}
			break;
		case R.id.img_send:
			// Send has no break and falls into default, which only breaks.
			sendAudio();
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the clock loop; the recorder, player and database are then freed.
		myThread.interrupt();
		mediaRecorder.release();
		mediaPlayer.release();
		db.close();
		super.onDestroy();
	}

	public void updateProgress() {
		if (!mediaPlayer.isPlaying()) {
			txtRemaining.setText("0:00");
		}
	}

	/**
	 * The InterruptedException from sleep clears the interrupt flag, so setting it again is what
	 * lets the while test stop the loop; other exceptions are ignored and the loop goes on.
	 */
	class CountDownRunner implements Runnable {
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

	Runnable run = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};

	/**
	 * Builds a 12-hour clock, for example 3:07 PM → "03:07 PM". Calendar.HOUR runs 0–11, and 0
	 * (noon and midnight) is shown as "12".
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Calendar time = Calendar.getInstance();
					StringBuffer timestamp = new StringBuffer();
					// At 12:40 AM, HOUR is 0 and shows as 12, giving "12:40 AM".
					int hour = time.get(Calendar.HOUR) == 0 ? 12 : time.get(Calendar.HOUR);
					if (hour > 9) {
						timestamp.append(hour);
					} else {
						timestamp.append("0" + hour);
					}
					timestamp.append(":");
					if (time.get(Calendar.MINUTE) > 9) {
						timestamp.append(time.get(Calendar.MINUTE));
					} else {
						timestamp.append("0" + time.get(Calendar.MINUTE));
					}
					timestamp.append(" ");
					// AM_PM is 0 for AM and 1 for PM.
					if (time.get(Calendar.AM_PM) >= 1) {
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
}

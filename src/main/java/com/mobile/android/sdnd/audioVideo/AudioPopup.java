/*
 * Implements a popup window that records up to one minute of microphone audio to an .m4a file,
 * plays it back and hands it on for sending. Button clicks in onClick drive the recording and
 * playback methods, which share the isRecording and isPlaying flags, the current filePath, and a
 * single recorder and player that are released and recreated for each use. While recording, a
 * CountDownTimer moves the seek bar once a second; during playback, a Runnable posted through a
 * Handler does the same. Three AsyncTask classes upload the file as a multipart request, store a
 * message row in the local database and read message rows back through a shared Cursor.
 */
package com.mobile.android.sdnd.audioVideo;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.android.sdnd.Common;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.json.UnCaughtException;
import com.mobile.android.sdnd.multipart.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * Implements OnClickListener itself, so one onClick handles all three buttons by view id.
 * Deprecation warnings are suppressed for calls such as the no-argument BitmapDrawable constructor
 * and ImageView.setAlpha(int).
 */
@SuppressWarnings("deprecation")
public class AudioPopup extends PopupWindow implements View.OnClickListener {

	private Context context;
	 private ImageView imgStartRecord, imgPlay, imgSendAudio;
	    private View view;

	    private TextView txtAudioRunningTime, txtAudioMaxTime;
	    private SeekBar seekBar;
	    public static final String sdd="sdd";
	    public static final String Pdin = "pdin";

	  /**
	   * Identifier given by the caller; it goes into the intent extras, the database row and the
	   * upload form as "pdin".
	   */
	  String s_Pdin;
	    
	    private MediaRecorder mediaRecorder;
	    private MediaPlayer mediaPlayer;
	    /**
	     * Path of the most recent recording, set by startRecording and read by playback and by the
	     * send button.
	     */
	    private String filePath;

	    private CountDownTimer timer;
	    /**
	     * Mode flags checked in this order by onClick and dismiss: isRecording first, then
	     * isPlaying, to decide what to stop.
	     */
	    private boolean isRecording, isPlaying;
	    private static final int oneSecond = 1;
	    /**
	     * The value is in milliseconds: 60 * 1000 = 60000 ms. The seek bar max
	     * becomes 60000 / 1000 = 60 steps of one second while recording.
	     */
	    private static final int maxMillisToRecord = 60 * 1000; // 1 Min

	    /**
	     * Created on the thread that builds the popup, so posted Runnables such as run execute
	     * there and may update views.
	     */
	    private Handler handler = new Handler();
	    private SendAudioListener listener;

	    private static final String AUDIO_FORMAT = ".m4a";
	    private static final String AUDIO_RECORDER_FOLDER = "ExampleMedia";
	    
	    SharedPreferences sharedpreferences;
	       
	    
	    
	    private DataHelper dbHelper;
		  SQLiteDatabase db;
		  /**
		   * Shared cursor: MessageInsert assigns it with a query on m_message, and
		   * GetMessageListAfter iterates and closes it.
		   */
		  Cursor c;
		
		
		ProgressDialog progress;
	
		String result ;
		private String uploadResponse;
		/**
		 * Static, so the path chosen by the send button is visible to every AudioPopup instance
		 * and to AudioExt.
		 */
		static String SendAudioPathUpload;  
		String SelectedAudioPath;
		String m_data_path;
		String m_localurl_path;
		/**
		 * Selects the message kind in MessageInsert: 0 text, 1 audio, 2 video.
		 */
		int m_mediatypeid_path;
		String m_mediatypeid,m_localurl,m_pdin,m_status,m_data,m_servermediaurl,m_mimetype,m_mimesize;
	    
		File f;
		File []file;
		File fileAudio;
		
		
		String s_mid,s_status,s_datamess,s_servermediaurl,s_mimetype,s_mediasize,s_localurlpath,s_pdin,s_mediatypeid,s_createdtime;
		
		String [] mDataMessArray,mmIdArray,mStatusArray,mFilenameArray,mFilePathArray,mStringAudioArray,mmLocalPathArray;
		
	    ArrayList <String>list=new ArrayList <String>() ;  
	    
		
		public ArrayList<String> mIdList=new ArrayList<String>();
		public ArrayList <String> mLocalPathList=new ArrayList<String>();
   		public ArrayList<String> mFilenameList=new ArrayList<String>();
		public ArrayList<String> mStatusList=new ArrayList<String>();
		public ArrayList<String> mFilePathList=new ArrayList<String>();
		public ArrayList<String> mDataMessList=new ArrayList<String>();
		
		/**
		 * Set to "1" by GetMessageListAfter when the cursor has no rows; its onPostExecute picks
		 * the toast from it.
		 */
		String message_count="0";

	    /**
	     * The final setContentView call runs the overridden version below, which creates the
	     * recorder and player and wires the buttons, so the popup is usable once the constructor
	     * returns.
	     */
	    public AudioPopup(Context context, SendAudioListener listener, String s_Pdin) {
	        super(context);
	        this.context = context;
	        this.listener = listener;
	        this.s_Pdin = s_Pdin;
	        dbHelper = new DataHelper(context);
			// Opens the app's private "sdnd" database, creating it if absent; db serves the query
			// in MessageInsert.
			db=context.openOrCreateDatabase("sdnd", Context.MODE_PRIVATE, null);
	        
	        setContentView(((LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
	                        R.layout.popup, null));
	    }

	    /**
	     * Besides installing the view, sets full-width, wrap-height sizing, a background drawable
	     * and outside-touch dismissal, then creates a fresh MediaRecorder and MediaPlayer and
	     * looks up the controls in the new view.
	     */
	    @Override
	    public void setContentView(View contentView) {
	        super.setContentView(contentView);
	        setHeight(LayoutParams.WRAP_CONTENT);
	        setWidth(LayoutParams.MATCH_PARENT);
	        setBackgroundDrawable(new BitmapDrawable());

	        setTouchable(true);
	        setFocusable(true);
	        setOutsideTouchable(true);
	        setAnimationStyle(R.style.AnimationPopup);

	        mediaRecorder = new MediaRecorder();
	        mediaPlayer = new MediaPlayer();
	        view = getContentView();
	        initializeUI();
	    }

	    private void initializeUI() {
	        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);

	        txtAudioRunningTime = (TextView) view
	                .findViewById(R.id.txtAudioRunningTime);

	        txtAudioMaxTime = (TextView) view.findViewById(R.id.txtAudioMaxTime);

	        imgStartRecord = (ImageView) view.findViewById(R.id.imgStartRecord);
	        imgPlay = (ImageView) view.findViewById(R.id.imgPlay);

	        // Play and send start disabled because no recording exists yet; stopRecording enables
	        // them.
	        enableButton(false, imgPlay, R.drawable.iconsmediastop);

	        imgSendAudio = (ImageView) view.findViewById(R.id.imgSendAudio);
	        enableButton(false, imgSendAudio, R.drawable.iconsmediaupload);

	        imgStartRecord.setOnClickListener(this);
	        imgPlay.setOnClickListener(this);
	        imgSendAudio.setOnClickListener(this);

	    }

	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.imgStartRecord:
	                // Cancels any pending playback progress update before a new recording starts.
	                handler.removeCallbacks(run);
	                startRecording();
	            break;

	        case R.id.imgPlay:

	            // The play button doubles as stop: while recording it ends the recording, while
	            // playing it stops playback, otherwise it plays filePath.
	            if (isRecording) {
	                stopRecording();
	            } else if (isPlaying) {
	                stopPlayingAudio();
	            } else {
	                playRecordedAudio();
	            }

	            break;
	      
	            
	            
	            case R.id.imgSendAudio:
	            
	                // Publishes the current recording path to the static field that AudioExt
	                // reads, and marks the message as audio (media type 1) for MessageInsert.
	                SendAudioPathUpload=filePath;
	                
	               	m_localurl_path="";
					m_mediatypeid_path=1;
					m_localurl_path=SendAudioPathUpload;
					
					// Hands the path, the caption held in m_data_path and the pdin to
					// MessageCamera with media type 1.
					Intent intent = new Intent(context, MessageCamera.class);
					intent.putExtra("SendTxtPathUpload",SendAudioPathUpload);
					intent.putExtra("comment",m_data_path);
					intent.putExtra("pdin",s_Pdin);
					intent.putExtra("m_mediatypeid_path",1);
					context.startActivity(intent);
					
	            	
	            	
	            	
	                listener.onSendAudioClicked(mStringAudioArray);
	    		    mediaRecorder.setOutputFile(SendAudioPathUpload);  
	    		    // dismiss also stops any active recording or playback.
	    		    dismiss();
	            break;

	      }
	    }
	    
	    /**
	     * Returns the current local time formatted as yyyy-MM-dd HH:mm:ss.SSS.
	     */
	    public static String getCurrentTimeStamp() {
			
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		    Date now = new Date();
		    return sdfDate.format(now);
		}

	    /**
	     * Builds the output path in an ExampleMedia folder under the public Pictures directory,
	     * creating the folder if needed and keeping it in fileAudio. The name is AudioFile plus a
	     * timestamp down to milliseconds plus .m4a, so recordings started in different
	     * milliseconds get different names.
	     */
	    private String getFilename() {
	        
	    	 String filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
	         File file = new File(filepath,AUDIO_RECORDER_FOLDER);
	         fileAudio=file;
	         if (!file.exists()) {
	             file.mkdirs();
	         }
	         
	         Date date = new Date();
	         String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(date.getTime());
	        
	         return (file.getAbsolutePath() + "/" + "AudioFile"+timeStamp + AUDIO_FORMAT);
	    }

	    private void startRecording() {
	        // Playback and recording share the play button, so playback is stopped first.
	        if (isPlaying) {
	            stopPlayingAudio();
	        }
	        isRecording = true;
	        isPlaying = false;

	        enableButton(true, imgPlay, R.drawable.iconsmediastop);
	        // Recording progress is counted in seconds: 60 steps, matching the /1:00 label.
	        seekBar.setMax(maxMillisToRecord / 1000);
	        txtAudioMaxTime.setText("/1:00");

	        // A released MediaRecorder can't be configured again, so the old one is released and
	        // replaced before setup.
	        mediaRecorder.release();
	        mediaRecorder = new MediaRecorder();
	        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        // MediaRecorder requires the output format to be set before the audio encoder; MPEG_4
	        // with AAC matches the .m4a extension.
	        mediaRecorder
	                .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

	        filePath = getFilename();

	        mediaRecorder.setOutputFile(filePath);
	        // The recorder also stops itself at 60000 ms, matching the countdown started below.
	        mediaRecorder.setMaxDuration(maxMillisToRecord);
	        mediaRecorder.setOnErrorListener(errorListener);
	        mediaRecorder.setOnInfoListener(infoListener);

	        // Failures are printed, and recording mode is left again below.
	        isRecording = false;
	        try {
	            mediaRecorder.prepare();
	            mediaRecorder.start();
	            isRecording = true;

	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        // On failure the recorder is released, the play button is disabled again and no timer
	        // starts, so the UI returns to idle.
	        if (!isRecording) {
	            mediaRecorder.release();
	            enableButton(false, imgPlay, R.drawable.iconsmediastop);
	            return;
	        }
	        startTimer(maxMillisToRecord);
	        // The record button stays disabled until recording stops, so startRecording can't run
	        // again over a live recorder.
	        enableButton(false, imgStartRecord, R.drawable.iconsmediaplay);
	    }

	    /**
	     * Stops, resets and releases the recorder, so the next startRecording must create a new
	     * one. timer.cancel relies on the timer from startTimer; callers only get here while
	     * isRecording is true, which holds only after a successful start.
	     */
	    private void stopRecording() {
	        isRecording = false;
	        mediaRecorder.stop();
	        mediaRecorder.reset();
	        mediaRecorder.release();

	        timer.cancel();

	        // The elapsed time shown at stop becomes the new total; a stop at 00:15 shows /00:15.
	        txtAudioMaxTime.setText("/"
	                + txtAudioRunningTime.getText().toString());
	        resetUI();

	        // All three buttons become usable: record again, play the file or send it.
	        enableButton(true, imgStartRecord, R.drawable.iconsmediaplay);
	        enableButton(true, imgPlay, R.drawable.iconsmediastop);
	        enableButton(true, imgSendAudio, R.drawable.iconsmediaupload);
	        
	        
	    }

	    /**
	     * Plays filePath through a new MediaPlayer because the previous one may already be
	     * released. Errors are only printed; afterwards the seek bar is sized from the player and
	     * run is posted to poll progress one second later.
	     */
	    private void playRecordedAudio() {
	        enableButton(true, imgPlay, R.drawable.iconsmediastop);

	        isPlaying = true;
	        mediaPlayer.release();
	        mediaPlayer = new MediaPlayer();

	        try {

	        	System.out.println("FilePath-->" + filePath);

	            mediaPlayer.setDataSource(filePath);

	            mediaPlayer.prepare();
	            mediaPlayer.start();

	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        // During playback the seek bar unit is milliseconds, unlike the seconds used while
	        // recording.
	        seekBar.setMax(mediaPlayer.getDuration());
	        txtAudioMaxTime.setText("/"
	                + stringForTime(mediaPlayer.getDuration()));
	        handler.postDelayed(run, 1000);

	    }

	    /**
	     * Removing run first keeps updateProgress from touching the player after it is released.
	     */
	    private void stopPlayingAudio() {
	    	System.out.println("--Stop Playing Audio--");
	        isPlaying = false;
	        handler.removeCallbacks(run);

	        mediaPlayer.stop();
	        mediaPlayer.release();

	        enableButton(true, imgPlay, R.drawable.iconsmediaplay);
	        seekBar.setProgress(0);
	        txtAudioRunningTime.setText("0:00");
	    }


	    /**
	     * Converts milliseconds to zero-padded minutes and seconds in the default locale. For
	     * 75500 ms: 75 s total, giving 01:15. Minutes wrap at 60, so 3700000 ms (3700 s) gives
	     * 01:40.
	     */
	    public String stringForTime(int timeMs) {

	        StringBuilder mFormatBuilder = new StringBuilder();
	        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

	        int totalSeconds = timeMs / 1000;

	        int seconds = totalSeconds % 60;
	        int minutes = (totalSeconds / 60) % 60;
	        mFormatBuilder.setLength(0);

	        return mFormatter.format("%02d:%02d", minutes, seconds).toString();

	    }

	    /**
	     * Posted through handler to poll playback once a second.
	     */
	    Runnable run = new Runnable() {
	        @Override
	        public void run() {
	            updateProgress();
	        }
	    };

	    /**
	     * Either ends or continues the polling loop. When the player has stopped, it releases it
	     * and resets the UI, copying the last shown time into the total label. Otherwise it shows
	     * the current position and reposts itself. Besides this method, only the removeCallbacks
	     * calls in stopPlayingAudio and onClick end the loop.
	     */
	    public void updateProgress() {
	        if (!mediaPlayer.isPlaying()) {
	            isPlaying = false;
	            mediaPlayer.release();
	            seekBar.setProgress(0);
	            txtAudioMaxTime.setText("/"
	                    + txtAudioRunningTime.getText().toString());
	            txtAudioRunningTime.setText("0:00");
	            enableButton(true, imgPlay, R.drawable.iconsmediaplay);

	        } else {
	            seekBar.setProgress(mediaPlayer.getCurrentPosition());
	            txtAudioRunningTime.setText(""
	                    + stringForTime(mediaPlayer.getCurrentPosition()));
	            handler.postDelayed(run, 1000); // schedules the next progress update
	        }
	    }

	    /**
	     * Counts down the given length, ticking every oneSecond * 1000 = 1000 ms; each tick passes
	     * the whole seconds left to updateSecondsToUI.
	     */
	    private void startTimer(int maxTimeInMilliseconds) {
	        timer = new CountDownTimer(maxTimeInMilliseconds, oneSecond * 1000) {
	            @Override
	            public void onTick(long leftRecordingTime) {
	                long seconds = leftRecordingTime / 1000;

	                updateSecondsToUI(seconds);
	            }

	            // Runs when the full countdown elapses: it stops and releases the recorder and
	            // re-enables record and play. Unlike stopRecording, it leaves the send button and
	            // the total label unchanged.
	            @Override
	            public void onFinish() {
	            	System.out.println("On Finish");
	                isRecording = false;
	                mediaRecorder.stop();
	                mediaRecorder.reset();
	                mediaRecorder.release();
	                enableButton(true, imgStartRecord, R.drawable.iconsmediaplay);
	                enableButton(true, imgPlay, R.drawable.iconsmediaplay);
	                resetUI();
	            }
	        };

	        timer.start();
	    }

	    /**
	     * Sets the enabled state and the icon together; disabled buttons are dimmed to alpha 200
	     * of 255.
	     */
	    private void enableButton(boolean isEnabled, ImageView imageView,
	            int resourceId) {
	        imageView.setEnabled(isEnabled);
	        imageView.setImageResource(resourceId);

	        if (isEnabled) {
	            imageView.setAlpha(255);
	        } else {
	            imageView.setAlpha(200);
	        }
	    }

	    /**
	     * Takes seconds left, not elapsed. With 45 s left the label reads 00:15 (45 / 60 = 0, 60 -
	     * 45 % 60 = 15), and progress is 60 - 45 = 15 steps.
	     */
	    private void updateSecondsToUI(long leftRecordingTime) {
	        txtAudioRunningTime.setText(String.format(
	                "%02d", leftRecordingTime / 60) + ":"
	                + String.format("%02d", 60 - leftRecordingTime % 60));

	        seekBar.setProgress(maxMillisToRecord / 1000
	                - (int) (leftRecordingTime));
	    }

	    private void resetUI() {
	        txtAudioRunningTime.setText("0:00");
	        seekBar.setProgress(0);
	    }
	    
	  
	    /**
	     * Attached to every recorder in startRecording; the callback body is empty.
	     */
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
	     * Closing the popup, including by a touch outside it, also stops an active recording or
	     * playback, so the recorder or player is released.
	     */
	    @Override
	    public void dismiss() {
	        super.dismiss();
	        if (isRecording) {
	            stopRecording();
	        } else if (isPlaying) {
	            stopPlayingAudio();
	        }
	    }
	    
	    
	    /**
	     * Reads message rows from the shared cursor c, which only MessageInsert.doInBackground
	     * assigns, so that task must have run first. Columns are taken by position 0 to 9; id,
	     * local path, status and data are collected into lists and then arrays.
	     */
	    private class GetMessageListAfter extends AsyncTask<Void, Void, Void> 
		
		{
			protected void onPreExecute()
			
			{
				super.onPreExecute();
				
			}
			

			protected Void doInBackground(Void... arg0) 
			
			{
				
				try {
					
					
					
					// An empty result sets message_count to "1" for the toast in onPostExecute.
					if ( c.getCount()==0) 
					{
						message_count = "1";
					}
					   
					
				     StringBuffer buffer=new StringBuffer();
				   
				     
					while (c.moveToNext()) 
						
					{ 
					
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
					
					}
					

					c.close();

					// The lists are fields and aren't cleared here, so repeated runs append to
					// rows from earlier runs.
					mmIdArray = new String[mIdList.size()];
					mmIdArray = mIdList.toArray(mmIdArray);
					
					mmLocalPathArray = new String[mLocalPathList.size()];
					mmLocalPathArray = mLocalPathList.toArray(mmLocalPathArray);
					
					mStatusArray = new String[mStatusList.size()];
					mStatusArray = mStatusList.toArray(mStatusArray);
					
					mDataMessArray = new String[mDataMessList.size()];
					mDataMessArray = mDataMessList.toArray(mDataMessArray);
					
					
				} catch (Exception e) {
					
					e.printStackTrace();
					// Besides printing, installs UnCaughtException as the default handler for
					// later uncaught exceptions.
					Thread
				  .setDefaultUncaughtExceptionHandler(new UnCaughtException(
						context));
					
				}
				
				return null;
			}
			
			protected void onPostExecute(Void unused) 
			
			{
				super.onPostExecute(unused);
				
				try {
					
					// The == compares references; it matches because both sides are the same
					// interned "1" literal.
					if (message_count=="1") {
						
						Toast.makeText(context,"You dont have Message",Toast.LENGTH_LONG).show();
						
					}
					
					else{
						
						Toast.makeText(context,"You have Message",Toast.LENGTH_LONG).show();
					}
						
				} catch (Exception e) {
					e.printStackTrace();
					Thread
				  .setDefaultUncaughtExceptionHandler(new UnCaughtException(
						context));
				}
				  
				
				
			}
				
			
				

		}
	    
	      
	    /**
	     * Fills the message fields from m_mediatypeid_path and the stored path and caption,
	     * refreshes the shared cursor, and then, on the UI thread, inserts the row through
	     * DataHelper and opens MainDisplay.
	     */
	    public class MessageInsert extends AsyncTask<String, Void, String> 
	    {

		
			@Override
			protected String doInBackground(String... params) {
			
				// Values other than 0, 1 or 2 leave the m_ fields as a previous run set them.
				if (m_mediatypeid_path==0) {
					
					m_status="";
					m_data=m_data_path;
					m_localurl=m_localurl_path;
					m_mimetype="text";
					m_pdin=s_Pdin;
					m_mediatypeid="0";
					m_servermediaurl="";
					m_mimesize="";
					
				} else if (m_mediatypeid_path==1) {

					m_status="";
					m_data="";
					m_localurl=m_localurl_path;
					m_mimetype="audio";
					m_pdin=s_Pdin;
					m_mediatypeid="1";
					m_servermediaurl="";
					m_mimesize="";

				}
				else if (m_mediatypeid_path==2) {

					m_status="";
					m_data="";
					m_localurl=m_localurl_path;
					m_mimetype="video";
					m_pdin=s_Pdin;
					m_mediatypeid="2";
					m_servermediaurl="";
					m_mimesize="";

				}

				// The previous cursor is closed before c is replaced by a query over all m_message
				// rows, which GetMessageListAfter reads.
				if (c != null) {
					c.close();
				}
				c = db.rawQuery("select * from m_message", null);
				
				
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {

				try {

					// The insert runs in onPostExecute, on the UI thread, with the values set in
					// doInBackground.
					dbHelper.MessageInsert(
							
							m_status,
							m_data,
							m_servermediaurl,
							m_mimetype,
							m_mimesize,
							m_localurl,
							m_pdin,
							m_mediatypeid); 


					Bundle b = new Bundle();
					b.putString("m_localurl_path", m_localurl_path);
					Log.d("m_localurl_path","m_localurl_path:"+m_localurl_path);

					
					Intent i = new Intent(context,
							MainDisplay.class);
					i.putExtras(b);

					// Starts the activity from the popup view's context, passing the local path in
					// the bundle.
					view.getContext().startActivity(i);


				} catch (Exception e) {
					e.printStackTrace();
					Thread
					.setDefaultUncaughtExceptionHandler(new UnCaughtException(
							context));
				}

			}

		}

	    /**
	     * Uploads the file at SendAudioPathUpload as a multipart request while a non-cancelable
	     * spinner is shown, then records the message through MessageInsert.
	     */
	    class AudioExt extends AsyncTask<String, Void,String > {
			protected void onPreExecute()
			{
				 progress = new ProgressDialog(context);
				 progress.setMessage("Sending Audio file to server..");
				 progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				 progress.setCancelable(false);
				      progress.show();
					
				
				super.onPreExecute();
			}
	    	
	    	/**
	    	 * The try-with-resources statement needs API 19, hence the KitKat target annotation.
	    	 */
	    	@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			protected String doInBackground(String... params)
			{
	    		
				Log.d("SendAudioPathUpload","SendAudioPathUpload:"+SendAudioPathUpload);
				
	    			try {

	    			    // The whole file is read into memory in 1024-byte chunks, because
	    			    // addFilePart takes a byte array.
	    			    FileInputStream fis = new FileInputStream(new File(SendAudioPathUpload));
	    			    try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

	    			        byte[] buf = new byte[1024];
	    			        for (int readNum; (readNum = fis.read(buf)) != -1;) {
	    			            bos.write(buf, 0, readNum);
	    			        }
	    			        fis.close();
	    			        byte[] bytes = bos.toByteArray();
	    			        
	    			        try {
								
		    			        
							HttpClient client = new HttpClient(Common.url);
			            	
			            	// Form parts are added between connectForMultipart and
			            	// finishMultipart: the action, the pdin, and the file bytes under
			            	// uploaded_media.
			            	client.connectForMultipart();

				            client.addFormPart("action", "upload_session_media");		
							client.addFormPart("pdin", s_Pdin);
							
							client.addFilePart("uploaded_media", SendAudioPathUpload, bytes);

				            client.finishMultipart();

				            uploadResponse = client.getResponse();

				        	}
	    					
	    			        catch (Throwable tp) {
					
	    			        	// A failure during the request returns a message that
	    			        	// onPostExecute shows as a toast.
	    			        	tp.printStackTrace();
				            return "AudioError--> "+tp.toString();

	    			       }
	    			        
	    			        System.out.println(" One random values is: " + bytes[5] + " \n");
	    			   
	    			        
	    			    } catch (Exception ex) {
	    			        // Exceptions while opening or reading the file are only printed, and
	    			        // the method then returns null.
	    			        ex.printStackTrace();
	    			    }
	    			}   catch (Exception e) {
	    			      e.printStackTrace();
	    			      System.out.println("Error: " + e);
	    			   }
	    		
	    		return null;
	    	}
	    	
	    	
		    	    	
	    	protected void onPostExecute(String data)
			{
	    		progress.dismiss();
	    		// The message row is inserted whether or not the upload succeeded. The server
	    		// reply is left in uploadResponse.
	    		new  MessageInsert().execute();
	    		// A non-null result is the error text from the upload; null produces the success
	    		// toast.
	    		if (data != null) {
	    			Toast.makeText(context,data,Toast.LENGTH_LONG).show();
	    		} else {
	    	    Toast.makeText(context,"Audio has been updated to SDnD server ",Toast.LENGTH_LONG).show();
	    		}
	    	
	      }
	    }
	    
}

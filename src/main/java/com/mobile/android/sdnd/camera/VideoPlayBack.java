/*
 * Plays one video at full screen and shows a header with today's date, a running clock and a
 * stored Fahrenheit reading. The video path comes from the SelectedVideoPath intent extra.
 * onCreate fills the header and makes the logo and the llimage layout open HomeScreen. It then
 * starts a background CountDownRunner thread and calls getInit to size and start the VideoView.
 * The thread calls doWork once a second, and doWork posts the clock update to the UI thread.
 * onDestroy interrupts the thread, which ends its loop.
 */
package com.mobile.android.sdnd.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.mobile.android.sdnd.HomeScreen;
import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.json.UnCaughtException;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VideoPlayBack extends Activity {
    VideoView video_player_view;
    DisplayMetrics dm;
    SurfaceView sur_View;
    MediaController media_Controller;
    /**
     * Path handed to the VideoView; null when the launching intent lacks the SelectedVideoPath
     * extra.
     */
    String PlayPath;
    TextView txtDate, txtTime, txtWeather;
    ImageView imgLogo;
    /**
     * Name of the SharedPreferences file read in onCreate; s_fahrenheit is the key of the
     * temperature string inside it.
     */
    public static final String sdd = "sdd";
    public static final String Pdin = "pdin";
    public static final String s_fahrenheit = "s_fahrenheit";
    SharedPreferences sharedpreferences;
    String fahrenheit;
    Double fah;
    /**
     * Clock thread started in onCreate; it is kept so onDestroy can interrupt it.
     */
    Thread myThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayback);
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        Intent in = getIntent();
        PlayPath = in.getStringExtra("SelectedVideoPath");
        txtDate = (TextView) findViewById(R.id.txtdate);
        txtTime = (TextView) findViewById(R.id.txttime);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        txtWeather = (TextView) findViewById(R.id.txtWeather);
        LinearLayout llHome = (LinearLayout) findViewById(R.id.llimage);
        Calendar mcurrentTime = Calendar.getInstance();
        // The date is written once here, month first and dot-separated with a space on each side;
        // only the time is refreshed later.
        SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
        String strDate = "" + mdformat.format(mcurrentTime.getTime());
        txtDate.setText(strDate);
        sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
        fahrenheit = sharedpreferences.getString(s_fahrenheit, "");
        // An absent key gives the empty default and leaves the weather text as laid out; a stored
        // value must parse as a double.
        if (!fahrenheit.isEmpty()) {
            fah = Double.parseDouble(fahrenheit);
            // Rounds to a whole number and appends a degree sign and F, so a stored 72.6 shows as
            // 73°F.
            txtWeather.setText(String.format("%.0f", fah) + (char) 0x00B0 + "F");
        }
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent in = new Intent(VideoPlayBack.this, HomeScreen.class);
                    startActivity(in);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only when starting HomeScreen fails, this installs an UnCaughtException
                    // built on this activity as the default handler for later uncaught exceptions
                    // on every thread.
                    Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(VideoPlayBack.this));
                }

            }
        });
        // Same navigation as the logo, but without the try/catch.
        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(VideoPlayBack.this, HomeScreen.class);
                startActivity(in);

            }
        });
        // Started before getInit, so the clock runs while the video loads; the first doWork call
        // happens at once rather than after a second.
        Runnable myRunnableThread = new CountDownRunner();
        myThread = new Thread(myRunnableThread);
        myThread.start();
        getInit();
    }

    public void getInit()
    {
        Log.d("Files", "PlayPath:" + PlayPath);
        media_Controller = new MediaController(this);
        dm = new DisplayMetrics();
        // Fills dm with the default display's size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // These are only minimums, so the layout can still size the view differently.
        video_player_view.setMinimumWidth(width);
        video_player_view.setMinimumHeight(height);
        video_player_view.setMediaController(media_Controller);
        video_player_view.setVideoPath(PlayPath);
        // VideoView holds the start request until the media is prepared, so calling start right
        // after setVideoPath works.
        video_player_view.start();

    }

    @Override
    protected void onDestroy() {
        // Interrupting ends CountDownRunner's loop, either at its next flag check or by waking its
        // sleep.
        if (myThread != null) {
            myThread.interrupt();
        }
        super.onDestroy();
    }

    public void doWork() {
        // Views may only be changed on the UI thread, so the clock thread posts the update there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Calendar mcurrentTime = Calendar.getInstance();
                    StringBuffer time = new StringBuffer();
                    // Pads single digits with a leading zero. Hour 7 and minute 5 give 07:05; hour
                    // 14 and minute 30 give 14:30.
                    if (mcurrentTime.get(Calendar.HOUR_OF_DAY) > 9) {
                        time.append(mcurrentTime.get(Calendar.HOUR_OF_DAY));
                    } else {
                        time.append("0" + mcurrentTime.get(Calendar.HOUR_OF_DAY));
                    }
                    time.append(":");
                    if (mcurrentTime.get(Calendar.MINUTE) > 9) {
                        time.append(mcurrentTime.get(Calendar.MINUTE));
                    } else {
                        time.append("0" + mcurrentTime.get(Calendar.MINUTE));
                    }
                    txtTime.setText(time);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Repeats doWork and a one-second sleep until its own thread is interrupted.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException e) {
                    // sleep clears the interrupt flag when it throws, so the flag is set again
                    // here; without this the while check would never see the interrupt and the
                    // loop would not end.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }
}

/*
 * Shows an "incorrect settings code" notice for two seconds on an orange screen with the date, a
 * live clock and the temperature it was given, then opens SettingsPassword. onCreate sets up the
 * views, starts a thread that calls doWork every second to redraw the clock on the UI thread, and
 * schedules the hand-off. onDestroy interrupts that thread. While shown, the screen keeps kiosk
 * mode on, ignores Back and the volume keys, and closes system dialogs when it loses focus.
 */
package com.mobile.android.sdnd.error;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobile.android.sdnd.R;
import com.mobile.android.sdnd.SettingsPassword;
import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SettingsError extends Activity {
    TextView txtSuccess;
    TextView txtDate;
    TextView txtTime;
    TextView txtWeather;
    Double fah;
    String fahrenheit;
    ScrollView scroll;
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Kept so onDestroy can interrupt the clock loop, which otherwise never stops.
     */
    private Thread myThread;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.door_success);

        /**
         * To start the kiosk mode
         */
        PrefUtils.setKioskModeActive(true, getApplicationContext());

        Intent intent = getIntent();
        // This extra must be numeric text. parseDouble below throws NullPointerException when it
        // is absent and NumberFormatException when it is not a number.
        fahrenheit = intent.getStringExtra("fahrenheit");

        txtDate = (TextView) findViewById(R.id.txtdate);
        txtTime = (TextView) findViewById(R.id.txttime);
        txtWeather = (TextView) findViewById(R.id.txtWeather);
        scroll = (ScrollView) findViewById(R.id.scrollView);
        scroll.setBackgroundColor(Color.parseColor("#f58220"));
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
        String strDate = "" + mdformat.format(calendar.getTime());
        txtDate.setText(strDate);

        Runnable myRunnableThread = new CountDownRunner();
        myThread = new Thread(myRunnableThread);
        myThread.start();

        fah = Double.parseDouble(fahrenheit);
        // "%.0f" rounds away the decimals, so an extra of "72.6" shows as "73°".
        txtWeather.setText(String.format("%.0f", fah) + "°");
        txtSuccess = (TextView) findViewById(R.id.txtSuccess);
        txtSuccess.setText("INCORRECT\nSETTINGS CODE");

        // After 2000 ms this reopens SettingsPassword with the same raw fahrenheit string, then
        // finishes this screen so it does not stay on the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SettingsError.this, SettingsPassword.class);
                mainIntent.putExtra("fahrenheit", fahrenheit);
                startActivity(mainIntent);
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        if (myThread != null) {
            myThread.interrupt();
        }
        super.onDestroy();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When focus moves away, for example to a pulled-down notification shade, this broadcast
        // asks the system to close it so the screen stays in front.
        if (!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing.
    }

    private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes both volume keys. The raw list holds boxed Integers and
        // contains() boxes the key code the same way, so the match works.
        if (blockedKeys.contains(event.getKeyCode())) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Called from the clock thread, but the work is posted with runOnUiThread because txtTime may
     * only be changed on the main thread. The text reads like "02:07 PM".
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar h_calendar = Calendar.getInstance();
                    StringBuffer timestamp = new StringBuffer();
                    // Calendar.HOUR runs 0 to 11, so hour 0 is shown as 12.
                    int hour = h_calendar.get(Calendar.HOUR) == 0 ? 12 : h_calendar.get(Calendar.HOUR);
                    // Single-digit hours get a leading zero. At 14:07 Calendar.HOUR is 2 and
                    // prints "02". At 00:05 it is 0, becomes 12 and prints "12", and AM_PM 0 then
                    // adds "AM".
                    if (hour > 9) {
                        timestamp.append(hour);
                    } else {
                        timestamp.append("0" + hour);
                    }
                    timestamp.append(":");
                    if (h_calendar.get(Calendar.MINUTE) > 9) {
                        timestamp.append(h_calendar.get(Calendar.MINUTE));
                    } else {
                        timestamp.append("0" + h_calendar.get(Calendar.MINUTE));
                    }
                    timestamp.append(" ");
                    if (h_calendar.get(Calendar.AM_PM) >= 1) {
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

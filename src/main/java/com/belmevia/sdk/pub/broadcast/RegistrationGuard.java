/*
 * Keeps SIP registration alive with a repeating AlarmManager broadcast aimed at this receiver
 * class. init cancels any earlier alarm and schedules a new one at slightly less than the
 * requested interval. Each alarm starts a RegistrationThread. If the network is connected, the
 * thread takes wake and Wi-Fi locks and asks the SipHandler to REGISTER with an expiry ten seconds
 * over the alarm interval, and it releases the locks afterwards. Registration always goes through
 * instance(), so the interval used is the one init set on the singleton.
 */
package com.belmevia.sdk.pub.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.lib.contact2.WakeLockManager;

/**
 * RegistrationGuard: Uses a repeating alarm to send a new SIP REGISTER
 * through the SipHandler whenever the network is connected.
 */
public class RegistrationGuard extends BroadcastReceiver {

    /********************
     * Instance
     ********************/
    private static RegistrationGuard sInstance;

    public static RegistrationGuard instance() {
        if (sInstance == null)
            sInstance = new RegistrationGuard();

        return sInstance;
    }

    public static RegistrationGuard initInstance(Context context, int interval_sec) {
        RegistrationGuard.instance().init(context, interval_sec);
        return sInstance;
    }
    
    /**
     * Seconds: 6 * 60 = 360, six minutes.
     */
    public static int DEFAULT_REGISTRATION_INTERVAL = 6*60;

    /********************
     * Data
     ********************/
    private AlarmManager _alarmMgr;
    private PendingIntent _pendingIntent;
    private int _alarmInterval;
    private boolean _isInitialized = false;
    private boolean _isFirstRegister = true;
    /**
     * Static and set when the class loads, so before any registration it holds the load time
     * rather than zero.
     */
    private static long _lastRegistrationTime = System.currentTimeMillis();

    /********************
     * Methods
     ********************/
    
    public static void lock(){
        try {
            // Locks are taken only while isCallEnabled is false; otherwise lock does nothing. The
            // partial wake lock here has no timeout, so it is held until unlock runs.
            if(C2CallServiceMediator.getInstance() != null && !C2CallServiceMediator.getInstance().isCallEnabled()){
                WakeLockManager.getInstance().acquirePartialWakeLockIndefinitely();
                WakeLockManager.getInstance().acquireWifiLock();
            }
        }catch(Exception e){
            Ln.e("fc_wifi", "Error getting Lock: %s", e.getMessage());
        }      
    }
    
    public static void unlock(){
        // Uses the same condition as lock, so it only releases locks that lock could have taken.
        if(C2CallServiceMediator.getInstance() != null && !C2CallServiceMediator.getInstance().isCallEnabled()){
            WakeLockManager.getInstance().releasePartialWakeLock();
            WakeLockManager.getInstance().releaseWifiLock();
        }
    }

    public RegistrationGuard init(Context context, int interval_sec) {
        Ln.d("fc_wifi", "RegistrationGuard.init: %d", interval_sec);

        _isInitialized = false;
        _isFirstRegister = true;
        // stop cancels the previous alarm and releases locks before the new alarm is set, so
        // calling init again replaces the schedule rather than adding a second one.
        stop();

        // Intervals above 50 seconds are shortened by 5 so the alarm fires before the registration
        // lapses: 360 becomes 355, while 50 or less is used unchanged.
        _alarmInterval = interval_sec > 50 ? (interval_sec - 5) : interval_sec;

        // Alarm manager that triggers a registration on a recurring base.
        _alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, RegistrationGuard.class);
        _pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        _isInitialized = true;

        // A first trigger time of 0 on the elapsed clock is already past, so the first alarm fires
        // at once. The interval is in milliseconds, for example 355 * 1000 = 355000.
        _alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, _alarmInterval * 1000, _pendingIntent);

        Ln.d("fc_wifi", "RegistrationGuard.init - done.");
        return this;
    }

    public boolean isInitialized() {
        return this._isInitialized;
    }

    public void stop() {
        Ln.d("fc_wifi", "RegistrationGuard: stop");

        try {
            unlock();
            if (_alarmMgr != null) {
                _alarmMgr.cancel(_pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***********************************
     * BroadcastReceiver
     ***********************************/
    @Override
    public void onReceive(Context context, Intent intent) {
        Ln.d("fc_tmp", "RegistrationGuard.onReceive() - intent: %s", intent );
        // Registration runs on its own thread rather than inside the receiver callback.
        RegistrationThread th = new RegistrationThread(context);
        th.start();
    }

    /***********************************
     * Private
     ***********************************/
    private void handleRegister() {
        try {
            Ln.d("fc_wifi", "+ + + + New Register... timeout: %d", _alarmInterval + 10);

            if (SipMediator.getSipHandler() != null) {
                // The expiry is the alarm interval plus 10 seconds, for example 355 + 10 = 365, so
                // each registration outlasts the gap to the next alarm. The time is recorded even
                // when register returns false.
                boolean res = SipMediator.getSipHandler().register(_alarmInterval + 10, false);

                Ln.d("fc_wifi", "+ + + + New Register... - done - success: %b", res);
                _lastRegistrationTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    private class RegistrationThread extends Thread {
        private final Context _context;
        
        public RegistrationThread(Context context) {
            _context = context;
        }
        
        @Override
        public void run(){
        	try{
	            boolean connected = NetworkUtils.isNetworkConnected(_context);
	
	            Ln.d("fc_wifi", "RegistrationGuard: - Alarm received; isConnected: %b",
	                    connected);
	
	            if (connected) {
	            	lock();
	                // handleRegister is called on the singleton, not on this receiver object,
	                // because init configured the singleton.
	                RegistrationGuard.instance().handleRegister();
	            }
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        	finally{
        		// unlock sits in finally so the locks are released even if registration throws; it
        		// also runs when no lock was taken because the network was down.
        		unlock();
        	}
        }
    }
}

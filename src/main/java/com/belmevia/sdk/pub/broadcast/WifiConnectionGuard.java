/*
 * Sends SIP OPTIONS heartbeats on a repeating AlarmManager broadcast while Wi-Fi is enabled. init
 * cancels any earlier alarm, builds the PendingIntent and subscribes to the notify-status data.
 * The alarm itself starts only in onDataChanged, the first time the status is Online. Each alarm
 * broadcast goes to the singleton, which allows one WorkerThread at a time under _lock. The worker
 * takes wake and Wi-Fi locks and sends OPTIONS when the proxy resolves and the port is non-zero.
 * In its finally block it clears the worker slot and releases the locks.
 */
package com.belmevia.sdk.pub.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.telnevex.sip.SipHandler;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;
import com.belmevia.sdk.pub.data.IDataChangedListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * WifiConnectionGuard: While Wifi is enabled, sends SIP OPTIONS heartbeats to
 * the SIP proxy on a repeating alarm, started once the connectivity status
 * becomes online.
 */
public class WifiConnectionGuard extends BroadcastReceiver implements IDataChangedListener<SCConnectivityStatus> {

    /**
     * Seconds between heartbeats.
     */
    public static final int DEFAULT_HEARTBEAT_INTERVAL = 30;

    /********************
     * Instance
     ********************/
    private static WifiConnectionGuard sInstance;

    public static WifiConnectionGuard instance() {
        if (sInstance == null)
            sInstance = new WifiConnectionGuard();

        return sInstance;
    }

    public static WifiConnectionGuard initInstance(Context context, int interval_sec) {
        // Unlike instance(), this always replaces the singleton with a new object, so onReceive
        // and onDataChanged then use the guard set up here.
        sInstance = new WifiConnectionGuard();
        
        
        sInstance.init(context, interval_sec);
        return sInstance;
    }

    /********************
     * Data
     ********************/
    private AlarmManager _alarmMgr;
    private PendingIntent _pendingIntent;
    private int _alarmInterval;
    private boolean _isInitialized = false;
    private boolean _hasStarted = false;
    private DatagramSocket _socket;
    private final byte[] _pingBbuffer = new byte[16];
    private DatagramPacket _packet;
    private InetAddress _pingAddress;
    private int _pingPort;
    /**
     * onReceive reads and sets _workerThread while holding this monitor.
     */
    private Object _lock = new Object();
    private Thread _workerThread;

    /********************
     * Methods
     ********************/
    
    public static void lock(){
        try {
        	if(C2CallServiceMediator.getInstance() != null && !C2CallServiceMediator.getInstance().isCallEnabled()){
        		// The partial wake lock is bounded to 1000 * 60 * 2 = 120000 ms, so it lapses on
        		// its own. Locks are taken only while isCallEnabled is false.
        		WakeLockManager.getInstance().acquirePartialWakeLock(1000*60*2);
        		WakeLockManager.getInstance().acquireWifiLock();
        	}
        }catch(Exception e){
            Ln.e("fc_wifi", "Error getting Lock: %s", e.getMessage());
        }
        
    }
    
    public static void unlock(){
    	// Same condition as lock, so a call-enabled state leaves the locks untouched.
    	if(C2CallServiceMediator.getInstance() != null && !C2CallServiceMediator.getInstance().isCallEnabled()){
        WakeLockManager.getInstance().releasePartialWakeLock();
        WakeLockManager.getInstance().releaseWifiLock();
    	}
    }

    public WifiConnectionGuard init(Context context, int interval_sec) {
        Ln.d("fc_wifi", "WifiConnectionGuard.init() - interval: %d", interval_sec);

        _isInitialized = false;
        // stop cancels the alarm from this object's previous init. _hasStarted is then reset, so
        // the next Online status starts the alarm again.
        stop();
        _hasStarted = false;

        // The interval is used unchanged, both as the alarm period and as the argument to
        // sendOptions.
        _alarmInterval = interval_sec;

        // Alarm manager that triggers a heart-beat on a recurring base.
        _alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WifiConnectionGuard.class);
        _pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        _isInitialized = true;

        // The repeating alarm is started in onDataChanged() once the status is online.
        ServiceAccessors.getNotifyStatusData().addDataChangedListener(this, true);

        return this;
    }

    public boolean isInitialized() {
        return this._isInitialized;
    }

    public void stop() {
        Ln.d("fc_wifi", "WifiConnectionGuard.stop()");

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
        // The shared guard's _workerThread is checked and set under its _lock. An alarm that arrives
        // while a heartbeat is running is dropped, so at most one worker runs at a time.
        WifiConnectionGuard guard = instance();
        Thread worker;
        synchronized (guard._lock) {
            if (guard._workerThread != null) {
                Ln.w("fc_wifi",
                        "* * * Warning: WifiConnectionGuard.onReceive() - worker thread already running -> ignore this one");
                return;
            }

            // guard.new binds the worker to the shared guard, so its finally block clears the same
            // field that is checked here.
            guard._workerThread = guard.new WorkerThread(context);
            worker = guard._workerThread;
        }
        
        // The thread is started outside the lock, keeping the check-and-set short.
        worker.start();
    }

    /***********************************
     * Private
     ***********************************/
    private void handleHeartbeat() {
        SipHandler handler = SipMediator.getSipHandler();
        if (handler == null) {
            Ln.w("fc_wifi",
                    "* * * Warning: WifiConnectionGuard.handleHeartbeat() - sipHandler is null");
        } else {
            try {
                // getByName may do a DNS lookup; an unresolvable proxy throws
                // UnknownHostException, which the catch below prints, and no OPTIONS is sent.
                InetAddress address = InetAddress.getByName(handler.getSipProxy());
                int port = handler.getSipPort();

                Ln.d("fc_wifi", "WifiConnectionGuard.handleHeartbeat() - address: %s, port: %d",
                        address, port);

                // A port of 0 skips the OPTIONS request.
                if (address != null && port != 0) {
                    // With the default, the interval passed along is 30.
                    boolean res = handler.sendOptions(_alarmInterval);

                    Ln.d("fc_wifi", "WifiConnectionGuard.handleHeartbeat() - success: %b", res);

                }
                Ln.d("fc_wifi", "WifiConnectionGuard.handleHeartbeat() - done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    private class WorkerThread extends Thread {
        private final Context _context;
        
        public WorkerThread(Context context) {
            _context = context;
        }
        
        @Override
        public void run(){
        	try{
	            Ln.d("fc_wifi", "WifiConnectionGuard: %s", "Alarm received");
	
	            WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
	            
	            // With Wi-Fi off, no lock is taken and no heartbeat is sent, but the finally block
	            // still clears the worker slot.
	            if (wm.isWifiEnabled()) {
	                WifiConnectionGuard.lock();
	                WifiConnectionGuard.instance().handleHeartbeat();
	            }
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        	finally{
        		// Clearing the slot lets the next alarm start a new worker; because WorkerThread
        		// is an inner class, this names the enclosing guard's field.
        		_workerThread = null;
        		unlock();
        	}
        }
    }

    @Override
    public void onDataChanged(SCConnectivityStatus value) {
        // Starts the alarm only for Online, only after init, and only while _hasStarted is false.
        // stop does not reset _hasStarted, so only a new init re-arms the alarm.
        if(value != null && !_hasStarted && _isInitialized && value == SCConnectivityStatus.Online) {
            Ln.d("fc_wifi", "Starting repeating alarm....");
            // The first trigger is now on the elapsed-realtime clock, then one every
            // _alarmInterval seconds, for example 30 * 1000 = 30000 ms.
            _alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), _alarmInterval * 1000, sInstance._pendingIntent);
            _hasStarted = true;
        }
    }

}

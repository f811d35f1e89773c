package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * This class contains the logic to acquire and release the wake and wifi locks in one central place.
 */
public class WakeLockManager{
	
	/**
	 * Weak reference to the application context, so this process-wide singleton does not keep a
	 * context alive. It stays null until initialize() runs.
	 */
	private static WeakReference<Context> appContext = null;	
	/**
	 * Created eagerly. Every acquire and release method needs initialize() first; before that they
	 * only log and return.
	 */
	private static WakeLockManager INSTANCE = new WakeLockManager();
	
	private PowerManager powerManager = null;
	private WifiManager wifiManager = null;
	
	private PowerManager.WakeLock fullWakeLock = null;
	private PowerManager.WakeLock brightWakeLock = null;
	private PowerManager.WakeLock partialWakeLock = null;
	private PowerManager.WakeLock proximityWakeLock = null;
	
	private WifiManager.WifiLock wifiLock = null;
	private WifiManager.WifiLock wifiHighPerfLock = null;
	
	/*
	 * Wake lock level used for the proximity lock, or null if the device does not support it.
	 */
	private Integer proximityLockType = null;	

	/**
	 * Returns an instance of this class.
	 * 
	 * @return WakeLockManager instance.
	 */
	static public WakeLockManager getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Initializes the internal power and wifi managers and resolves the lock type
	 * for the proximity lock.
	 * 
	 * @param context A context to obtain the PowerManager and the WifiManager.
	 */
	@SuppressWarnings("deprecation")
	public void initialize(Context context){		
		// Calling this again replaces both managers and resolves the proximity level again. Locks
		// already held stay in their fields.
		powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		appContext = new WeakReference<Context>(context.getApplicationContext());
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);		
		// Any reflection failure is swallowed, so proximityLockType stays null and
		// acquireProximityLock() returns false.
		resolveProximityLockType();				
	}
	
	/**
	 * Finds out which proximity lock type is supported on the current device.
	 */
	private void resolveProximityLockType(){
		try{
			if (powerManager == null){				
				return;
			}
			// Before API 17 the supported flags are read as a bit mask. From 17 on, the level is
			// checked directly. Both paths look up their methods by reflection.
			if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1){
				resolveProximityFlagFromSupportedFlags();				
			}else{
				resolveProximityFlagFromLevelSupport();
			}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}		
	}
	
	/**
	 * 	Resolves the level for PROXIMITY_SCREEN_OFF_WAKE_LOCK level based on the supported
     *  flags in the PowerManager.
	 * 
	 * @throws Exception
	 */
	private void resolveProximityFlagFromSupportedFlags() throws Exception{
		// Reset first, so an exception thrown below leaves null rather than an earlier result.
		proximityLockType = null;
		Method wlsf = powerManager.getClass().getDeclaredMethod("getSupportedWakeLockFlags");	
		int supportedFlags = (Integer) wlsf.invoke(powerManager);
		Integer screenOff = (Integer)PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").get(null);
		// The level counts as supported only if its bit is set in the mask.
		if ((supportedFlags & screenOff.intValue()) !=0){
			proximityLockType = screenOff;
		}else{
			proximityLockType = null;
		}
	}
	
	/**
	 * Resolves the level for PROXIMITY_SCREEN_OFF_WAKE_LOCK level using the
	 * isWakeLockLevelSupported method (android 4.2 and above).	
	 * @throws Exception
	 */
	private void resolveProximityFlagFromLevelSupport() throws Exception{
		proximityLockType = null;
		Integer screenOff = (Integer)PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").get(null);
		Method m = powerManager.getClass().getDeclaredMethod("isWakeLockLevelSupported", Integer.TYPE);
		boolean isSupported = (Boolean)(m.invoke(powerManager, screenOff));
		if (isSupported){
			proximityLockType = screenOff;
		}else{
			proximityLockType = null;
		}
	}	
	
	/**
	 * This methods acquires the proximity lock. The lock usually cuts the screen to avoid touching. 
	 * If the proximity lock is disabled in the preferences, the full wake lock is acquired instead.
	 */
	public synchronized boolean acquireProximityLock(){	
		// Returns false until initialize() has run.
		if (powerManager == null || appContext.get() == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return false;
		}			
		if (proximityLockType == null){				
			return false;
		}				
		try{
			String key = appContext.get().getString(R.string.key_callProximityLock);
			SharedPreferences sp = PreferenceHelper.getPreferences(appContext.get());
			// A missing preference counts as enabled.
			boolean enabled = sp.getBoolean(key, true);
			if (!enabled){
				Ln.d("fc_wakelock", "Proximity enbled: %b", enabled);
				// The fallback is a full wake lock with no timeout, yet the result is still false,
				// because no proximity lock was taken.
				WakeLockManager.getInstance().acquireFullWakeLockIndefinitely();				
				return false;
			}
			
			// An already held lock is reused, so repeated calls do not stack new locks.
			if (proximityWakeLock != null 
					&& proximityWakeLock.isHeld()){
				return true;
			}			
			
			proximityWakeLock = powerManager.newWakeLock(proximityLockType, "friendcaller.proximity");
	       
	        if (proximityWakeLock == null){
	        	Ln.d("error", "***ProximityLock is null!");
	        	return false;
	        }
	        proximityWakeLock.acquire();	    
	        Ln.d("fc_wakelock", "Proximity - aquired");
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}	
        return true;
	}
	
	/**
	 * This method keeps the screen bright and wakes the device up, without timeout.
	 */
	public synchronized void acquireFullWakeLockIndefinitely(){
		if (powerManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}				
		acquireFullWakeLock(-1);
	}
	
	/**
	 * This method keeps the screen bright and wakes the device up.
	 * 
	 * @param timeout The timeout for the acquire in milliseconds. Values <= 0 mean indefinitely.
	 */
	public synchronized void acquireFullWakeLock(long timeout){
		if (powerManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}				
		// Each call replaces the previous full lock, so it is released first rather than left held
		// with no reference.
		releaseFullWakeLock();		
		fullWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
												| PowerManager.ACQUIRE_CAUSES_WAKEUP, "friendcaller.full");
		// Not reference counted, so one release() frees it however often it was acquired.
		fullWakeLock.setReferenceCounted(false);
		// A timeout greater than 0 gives a timed acquire. 0 or a negative value, as passed by
		// acquireFullWakeLockIndefinitely(), holds it until released.
		if (timeout > 0){
			if (!fullWakeLock.isHeld()){
				fullWakeLock.acquire(timeout);
			}
		}else{
			fullWakeLock.acquire();
		}
		Ln.d("fc_wakelock", "Full - aquired");
	}
	
	/**
	 * Cached result of findWifiHighPerfMode(). It is -1 when the constant is not found.
	 */
	private Integer wifiHighPerfMode = null;
	private int findWifiHighPerfMode(){
		if (wifiHighPerfMode != null){
			return wifiHighPerfMode;
		}
		try{			
			// Set before the search, so a missing field or an exception caches -1 and the
			// reflection runs only once.
			wifiHighPerfMode = -1;
			for(Field f:WifiManager.class.getFields()){
				if (f.getName().equals("WIFI_MODE_FULL_HIGH_PERF")){
					wifiHighPerfMode = f.getInt(null);
					break;
				}
			}			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return wifiHighPerfMode;
	}
	
	/**
	 * Returns the high-performance mode only when highPerf is true and that mode was found.
	 * Otherwise it returns WIFI_MODE_FULL.
	 */
	private int getWifiHighPerfModeOrDefault(boolean highPerf){
		int wifiMode = WifiManager.WIFI_MODE_FULL;
		try{			
			wifiMode = findWifiHighPerfMode();
			if (highPerf && wifiMode >= 0){			
			}else{
				wifiMode = WifiManager.WIFI_MODE_FULL; 
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return wifiMode;
	}
	
	public synchronized void acquireWifiHighPerfLock(){
		if (wifiManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}				
		// Releasing first means each call replaces the held high-performance lock instead of
		// leaving the old one held.
		releaseWifiHighPerfLock();		
		wifiHighPerfLock = wifiManager.createWifiLock(getWifiHighPerfModeOrDefault(true), 
													  "friendcaller.wifihighpref");
		wifiHighPerfLock.setReferenceCounted(false);
		wifiHighPerfLock.acquire();
        Ln.d("fc_wakelock", "WifiHighPref - aquired");
	}
	
	public synchronized void acquireWifiLock(){
		if (wifiManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}				
		// Same replacement rule as the high-performance lock.
		releaseWifiLock();		
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "friendcaller.wifi");
		wifiLock.setReferenceCounted(false);
		wifiLock.acquire();
        Ln.d("fc_wakelock", "Wifi - aquired");
	}
	
	/**
	 * This methods acquires the Partial lock. The lock usually keeps the cpu running. 
	 */
	public synchronized void acquirePartialWakeLockIndefinitely(){
		// A timeout of 0 means the lock is held until released.
		acquirePartialWakeLock(0);
	}
	
	/**
	 * This methods acquires the Partial lock. The lock usually keeps the cpu running. 
	 * 
	 * @param timeout The timeout for the acquire. 0 means indefinitely.
	 */
	public synchronized void acquirePartialWakeLock(long timeout){
		if (powerManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}		
		// An existing partial lock that is still held is kept and the new timeout is ignored. A timed
		// lock that already expired is replaced by a new one.
		if (partialWakeLock != null && partialWakeLock.isHeld()){
			return;
		}
		partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "friendcaller.partial");    	
		partialWakeLock.setReferenceCounted(false);
        if (timeout > 0){
			partialWakeLock.acquire(timeout);			
		}else{
			partialWakeLock.acquire();
		}
        Ln.d("fc_wakelock", "Partial - aquired");
	}
	
	/**
	 * This method releases the proximity lock. The lock usually cuts the screen to avoid touching. 
	 * Used for example to hide the screen on an active phone call.
	 */
	public synchronized void releaseProximityLock(){
		if (powerManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}	
		// Nothing to release if the level was never resolved or no lock was taken.
		if (proximityLockType == null 
				|| proximityWakeLock == null){
			return;
		}
		
		proximityWakeLock.release();
		// Cleared so the next acquireProximityLock() creates a fresh lock.
		proximityWakeLock = null;
        Ln.d("fc_wakelock", "Proximity - released");
	}
	
	public synchronized void releaseWifiLock(){
		if (wifiManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}	
		if (wifiLock != null){
			wifiLock.release();
			wifiLock = null;
			Ln.d("fc_wakelock", "Wifi - released");
		}
	}	
	
	public synchronized void releaseWifiHighPerfLock(){		
		if (wifiManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}	
		if (wifiHighPerfLock != null){
			wifiHighPerfLock.release();
			wifiHighPerfLock = null;
			Ln.d("fc_wakelock", "HighPref - released");
		}       
	}	
	
	/**
	 * This method releases the full lock. 
	 */
	public synchronized void releaseFullWakeLock(){
		if (powerManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}	
		if (fullWakeLock != null){
			fullWakeLock.release();
			fullWakeLock = null;
			Ln.d("fc_wakelock", "Full - released");
		}
	}
	
	/**
	 * This method releases the bright lock. 
	 */
	public synchronized void releaseBrightWakeLock(){		
		if (powerManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}	
		if (brightWakeLock != null){
			brightWakeLock.release();
			brightWakeLock = null;
			Ln.d("fc_wakelock", "Brignt - released");
		}
	}
	
	/**
	 * This method releases the partial lock. 
	 */
	public synchronized void releasePartialWakeLock(){		
		if (powerManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}	
		if (partialWakeLock != null){
			partialWakeLock.release();
			partialWakeLock = null;     
			Ln.d("fc_wakelock", "Partial - released");
		}		   
	}
	
	/**
	 * This methods releases the full, partial, bright and wifi locks.
	 */
	public synchronized void releaseAllLocks(){
		// The proximity and high-performance wifi locks are not included here. Release them with
		// their own methods.
		if (powerManager == null){
			Ln.d("error", "WakeLockExtra is not initialized!");
			return;			
		}		
		releaseFullWakeLock();		
		releasePartialWakeLock();
		releaseBrightWakeLock();
		releaseWifiLock();		
	}	
	
	
	
}

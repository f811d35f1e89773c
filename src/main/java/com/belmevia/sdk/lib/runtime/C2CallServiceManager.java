/*
 * Manages the background call service through one eager singleton: connecting to it, logging in,
 * starting and stopping the helper guards and threads, and registering for push messages. start()
 * binds the service and blocks on connectedLock until onConnected() sets it. login() blocks on
 * loginLock until the finished-init data listener reports success. start, login and stopServices
 * share the instance monitor, while startServices and stopServicesDelayed serialise on
 * serviceLock. autoLogin uses the email and password stored in GlobalPrefs, and SessionObserver
 * calls it again when a request is forbidden.
 */
package com.belmevia.sdk.lib.runtime;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.callevent.CallInHandler;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.events2.ConnectivityHandler;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.pub.broadcast.RegistrationGuard;
import com.belmevia.sdk.pub.broadcast.WifiConnectionGuard;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.core.IServiceListener;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.eventbus.events.SCLoginAttemptEvent;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.thirdparty.adm.ADMManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.facebook.FacebookSessionManager;
import com.belmevia.sdk.thirdparty.gcm.GcmManager;

import java.util.Timer;
import java.util.TimerTask;

public class C2CallServiceManager implements IServiceListener{

	public static C2CallServiceManager getInstance(){
		return instance;
	}
	
	private static C2CallServiceManager instance = new C2CallServiceManager();
	
	private final LoginDataListener dataListener = new LoginDataListener();

	/**
	 * Only onConnected() sets this. start() resets it to false before checking the connection, and
	 * stopServices() resets it so a later start() waits again.
	 */
	private final SimpleLock connectedLock =	new SimpleLock(false);
	/**
	 * Only LoginDataListener sets this, when initialisation succeeds; login() resets it before
	 * each fresh login.
	 */
	private final SimpleLock loginLock = new SimpleLock(false);
	/**
	 * startServices and stopServicesDelayed lock this rather than the instance. login() calls
	 * startServices while it holds the instance monitor, so the order taken is instance first,
	 * then serviceLock.
	 */
	private final Object serviceLock = new Object();
	
	private boolean loginInProgress = false;
	private Timer wifiGuardTimer =	null;
	
	private C2CallServiceManager(){
	}
	
	/**
	 * Starts and binds the service if it is not connected yet and waits
	 * until the connection is established.
	 * @return false if an error occurred
	 */
	public synchronized boolean start(){

		boolean result = true;
		try{
			Ln.d("fc_wifi", "C2CallServiceManager - start() - %s", C2CallServiceMediator.getInstance());
			// Registered before the connection check so that an onConnected() arriving during
			// startService or bindService still releases the wait below.
			C2CallServiceMediator.getInstance().addConnectionListener(this);

			connectedLock.setValue(false);
			Ln.d("fc_wifi", "C2CallServiceManager - isConnected() - %b", C2CallServiceMediator.getInstance().isConnected());
			if(!C2CallServiceMediator.getInstance().isConnected()){

				C2CallServiceMediator.getInstance().startService(); 
				C2CallServiceMediator.getInstance().bindService();

				Ln.d("fc_wifi", "C2CallServiceManager - wait...");
				// onConnected() is not synchronized, so it can set the lock while this thread
				// holds the instance monitor.
				connectedLock.waitUntilTrue(0);
				Ln.d("fc_wifi", "C2CallServiceManager - wait... - done");
			}

			CallInHandler.reinitialize();
		}
		catch(Exception ex){
			ex.printStackTrace();
			result = false;
		}
		finally{
			// Runs on every path, so the manager listens for connection events only during
			// start().
			C2CallServiceMediator.getInstance().removeConnectionListener(this);
		}		

		return result;
	}
	
	public synchronized void disconnect(){
		
		// A zero delay stops the Wi-Fi guard at once instead of scheduling the stop.
		stopServicesDelayed(0);
		
	}


	public void stopServicesDelayed(final int timeoutSec){
		synchronized (serviceLock) {
		try{
			Ln.d("fc_wifi", "C2CallServiceManager.stopServices()");
			stopWifiGuard(timeoutSec);
			
			RegistrationGuard.instance().stop();


			C2CallServiceMediator.getInstance().stopInstantPresenceSubscribeThread();

			GlobalPrefs.getInstance().putBoolean("sc_services_started", false);
			Ln.d("fc_wifi", "C2CallServiceManager.stopServices() - done.");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		}
	}
	
	private void stopWifiGuard(final int timeoutSec){
		Ln.d("fc_wifi", "C2CallServiceManager.stopWifiGuard() - delay: %ds", timeoutSec);
		if(timeoutSec <= 0){
			Ln.d("fc_wifi", "C2CallServiceManager.stopWifiGuard() -> stop now");
			WifiConnectionGuard.instance().stop();
		}
		else{
			if(wifiGuardTimer != null){
				wifiGuardTimer.cancel();
			}
			
			// Replaces any pending delayed stop; with timeoutSec 5 the guard is stopped after 5000
			// ms on the timer's background thread.
			wifiGuardTimer = new Timer();
			wifiGuardTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					WifiConnectionGuard.instance().stop();
				}
			}, timeoutSec * 1000);
		}
	}
	
	private int readHeartbeatInterval(final Context context){

		try{
			if(context != null){
	    		String hb = context.getString(R.string.sc_heartbeat_interval);
	    		if(StringExtra2.isDigits(hb)){
	    			int val = Integer.parseInt(hb);
	    			// Values below 5 are raised to 5, so "3" gives 5 and "60" gives 60. A null
	    			// context, non-digit text, or digits too large for an int fall back to 30.
	    			return Math.max(5, val);
	    		}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
    	return 30;
	}
	
	public void startServices(final Context context){
		synchronized (serviceLock) {
		try{
			Ln.d("fc_wifi", "C2CallServiceManager.startServices() - context: %s", context);
			if(wifiGuardTimer != null){
				// Cancels a pending delayed stop so it cannot stop the guard that is reinitialised
				// next.
				wifiGuardTimer.cancel();
				wifiGuardTimer = null;
			}
			
			WifiConnectionGuard.initInstance(context, readHeartbeatInterval(context));
			RegistrationGuard.initInstance(context, RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL);
			
			ConnectivityHandler.getInstance().start();

			C2CallServiceMediator.getInstance().initInstantPresenceSubscribeThread();
			
			GlobalPrefs.getInstance().putBoolean("sc_services_started", true);

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		}
	}
	
	
	/**
	 * Logs out and stops the service and all related threads and guards.
	 */
	public synchronized void stopServices(){
		try{

			C2CallServiceMediator.getInstance().logout();
			C2CallServiceMediator.getInstance().stopService();
			C2CallServiceMediator.getInstance().stopRemoteThreads();
			WifiConnectionGuard.instance().stop();
			WakeLockManager.getInstance().releaseAllLocks();
			
			C2CallServiceMediator.getInstance().stopInstantPresenceSubscribeThread();

			// disconnect() then stops the registration guard and presence thread and marks the
			// services as not started in GlobalPrefs.
			disconnect();
			
			connectedLock.setValue(false);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public boolean hasStoredCredentials(){
		try{
			String email = GlobalPrefs.getInstance().getString("sc_login_email", null);
			String password = GlobalPrefs.getInstance().getString("sc_login_password", null);
			
			// Both values must be present; LoginDialog.saveCredentials stores the password only
			// when the remember box is checked.
			if(email != null && password != null){
				return true;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public synchronized int autoLogin(final Context context){
		return autoLoginIfPossible(context, false, false);
	}
	
	/**
	 * Tries to login by using the stored credentials or, if none are stored,
	 * an existing Facebook session.
	 */
	public synchronized int autoLoginIfPossible(final Context context, final boolean invalidateToken, boolean withServices){
		// 2 is returned when nothing is stored, and also after a Facebook login, whose own result
		// is only logged. 1 means an exception.
		int result = 2;

		try{			
			Ln.d("fc_wifi", "C2CallServiceManager.autoLoginIfPossible().... ");
			String email = GlobalPrefs.getInstance().getString("sc_login_email", null);
			String password = GlobalPrefs.getInstance().getString("sc_login_password", null);
			
			if(email != null && password != null){
				Ln.d("fc_wifi", "autoLogin.... %s", email);
				// login() re-enters this instance's monitor, which Java allows for the same
				// thread.
				result = login(context, email, password, invalidateToken, withServices);
				Ln.d("fc_wifi", "autoLogin.... - done: %d", result); 
			}
			else if(FacebookManager.isAvailable()){
				if(FacebookSessionManager.instance().checkExistingFacebookSession(false)){
					Ln.d("fc_wifi", "autoLogin with facebook.... %s", email);
					// the result of the Facebook login is only logged
					int tokenResult = loginWithToken(context, FacebookManager.instance().getAccessToken(), invalidateToken, withServices);
					Ln.d("fc_wifi", "autoLogin with facebook.... - done: %d", tokenResult); 
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			result = 1;
		}

		return result;
	}	

	public synchronized int loginWithCredentials(final Context context, String account, String password){
		// Logins with explicit credentials always start the helper services afterwards.
		return login(context, account, password, false, true);
	}
	
	public synchronized int loginWithToken(final Context context, 
			String accessToken, final boolean invalidateToken, boolean withServices){
		// The access token is passed in the account argument; with a null password, login() uses
		// StringExtra2.isEmpty on it to choose the fbLogin branch.
		return login(context, accessToken, null, invalidateToken, withServices);
	}

	public synchronized int login(final Context context, 
			String account, String password, 
			final boolean invalidateToken, boolean withServices){
		int result = 0;
		
		try{			
			Ln.d("fc_wifi", "C2CallServiceManager - login() - %s", C2CallServiceMediator.getInstance());
			EventBus.getDefault().post(new SCLoginAttemptEvent());
			loginInProgress = true;
			// Registered before any login call so LoginDataListener can release loginLock; the
			// finally block removes it on every return.
			ServiceAccessors.getFinishedInitState().addDataChangedListener(dataListener, false);

			Ln.d("fc_wifi", "C2CallServiceManager - login() - Provider : %s", ServiceAccessors.getFinishedInitState());

			if(!C2CallServiceMediator.getInstance().isConnected()){
				Ln.d("fc_wifi", "C2CallServiceManager - not connected -> start()");
				start();
			}
			
			// Check whether the SIP connection is still alive
			boolean isSipAlive = C2CallServiceMediator.getInstance().registerWithDefaultInterval();
			
			Ln.d("fc_wifi", "C2CallServiceManager - login() - is sip connection alive: %b", isSipAlive);
			
			// First check, if we are still logged on.
			if(!C2CallServiceMediator.getInstance().isInitialized() ||
					!C2CallServiceMediator.getInstance().isLoggedIn() ||
					!isSipAlive || 
					 !C2CallSessionHandler.instance().isSessionValid()){
				Ln.d("fc_wifi", "C2CallServiceManager - new login required...");
				// we are not: -> login again
				loginLock.setValue(false);

				// login by using facebook token
				if(StringExtra2.isEmpty(password))
					result = C2CallServiceMediator.getInstance().fbLogin(account, 16L, invalidateToken);
				// credentials...
				else
					result = C2CallServiceMediator.getInstance().login(account, password, 16L, invalidateToken); 


				// A non-zero code from the service is returned unchanged, and the finally block
				// still clears loginInProgress.
				if(result != 0){
					Ln.e("fc_wifi", "C2CallServiceManager - Error: %d", result);
					return result;
				}

				// A login with a password clears any stored Facebook token and its expiry.
				if(password != null){
					GlobalPrefs.getInstance().putString("sc_facebook_token", null);
					GlobalPrefs.getInstance().putLong("sc_facebook_token_expires", 0);				
				}

				
				Ln.d("fc_wifi", "C2CallServiceManager - wait for login...");
				// Waits up to 60000 ms for LoginDataListener. An initialisation that reports
				// failure or false never sets the lock, so the wait times out and login() returns
				// 1.
				boolean success = loginLock.waitUntilTrue(1000 * 60);
				String lastName =  GlobalPrefs.getInstance().getString("sc_login_email", null);
				Ln.d("fc_wifi", "C2CallServiceManager - wait for login... - done -- success: %b; account: %s", success, lastName);

				if(!success){
					WakeLockManager.getInstance().releasePartialWakeLock();
					return 1;
				}

				registerGcm(context);
				registerAdm(context);

				if(withServices)
					startServices(context);

				// Only reached with result 0, because any non-zero result was returned above.
				return result;
			}	

			// we are already logged in: 
			try{
				Ln.d("fc_wifi", "C2CallServiceManager.login() - initSipHandler...");
				// Reached when already logged in with a live SIP connection and a valid session;
				// only the SIP handler is reinitialised, and a failure returns 14.
				C2CallServiceMediator.getInstance().initSipHandler(invalidateToken);		
				Ln.d("fc_wifi", "C2CallServiceManager.login() - initSipHandler... - done.");
			}
			catch(Exception ex){
				ex.printStackTrace();
				return 14;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			// Any unexpected failure releases the partial wake lock and is reported as 1.
			WakeLockManager.getInstance().releasePartialWakeLock();
			return 1;
		}
		finally{
			loginInProgress = false;
			ServiceAccessors.getFinishedInitState().removeDataChangedListener(dataListener);
			Ln.d("fc_wifi", "C2CallServiceManager - login() done. %s", C2CallServiceMediator.getInstance());
		}
		
		return result;
	}

	public boolean registerGcm(Context context){
		boolean result = false;
		try{
			// True means only that the asynchronous registration started without throwing.
			GcmManager.instance().registerAsync(context);
			result = true;
		}
		catch(Exception ex){
			Ln.w("* * * Error: C2CallServiceManager.registerGCM() - GCM could not be registered", ex);
		}
		
		return result;
	}
	
	public boolean registerAdm(Context context){
		boolean result = false;
		// Returns false when ADM is unavailable or register throws; otherwise it returns
		// register's own result.
		boolean isAvailable = ADMManager.instance().isAvailable();
		Ln.d("fc_tmp", "c2CallServiceManager.registerADM() - available: %b", isAvailable);
		if(isAvailable){	
			try{
				result = ADMManager.instance().register(context);
			}
			catch(Exception ex){
				Ln.w("* * * Error: C2CallServiceManager.registerADM() - ADM could not be registered", ex);
			}
		}
		
		return result;
	}
	
	public boolean isLoginInProgress(){
		return loginInProgress;
	}
	
	@Override
	public void onConnected() {
		Ln.d("fc_tmp", "C2CallServiceManager::onConnected()");
		connectedLock.setValue(true);			
	}

	@Override
	public void onDisconnected() {
		// no action here
	}
	
	private class LoginDataListener implements IDataChangedListener{

		@Override
		public void onDataChanged(final Object data) {
			// The data is cast to Boolean. null is logged as a failure, false is ignored, and only
			// true releases loginLock.
			onInitialized((Boolean)data);			
		}
		
		public synchronized void onInitialized(Boolean success){
			Ln.d("fc_wifi", "OnInitializationFinished()");
			if(success == null){
				Ln.d("fc_wifi", "OnInitializationFinished() - failed");
			}
			else if(success){
				loginLock.setValue(true);
			}
		}
	}
}

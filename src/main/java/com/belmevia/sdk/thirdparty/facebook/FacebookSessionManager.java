/*
 * Runs a blocking Facebook sign-in and then a backend login with the Facebook token. login checks
 * for a network, sets _fbSessionLock and calls authorize. authorize loads the stored token and
 * expiry into FacebookManager and starts the authorization dialog only when the session is not
 * valid. The calling thread then waits until the lock is cleared, either at once when already
 * authorized or by an OnFbSessionListener callback that first records an error code. With no
 * error, internalLogin hands the access token to loginWithToken; on response 0 it saves the
 * remember flags and starts services.
 */
package com.belmevia.sdk.thirdparty.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookSessionManager{
	/**
	 * login returns one of these codes. The ERROR_FB_ codes other than TIMEOUT come from the
	 * dialog listener; the rest come from login and internalLogin.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_FB_SESSION_ERROR = -1;
	public static final int ERROR_FB_DIALOG_ERROR = -2;
	public static final int ERROR_FB_CANCEL = -3;
	public static final int ERROR_FB_TIMEOUT = -4;
	public static final int ERROR_UNSPECIFIED = -1000;
	public static final int ERROR_NETWORK_UNAVAILABLE = -100;


	private final static FacebookSessionManager __instance = new FacebookSessionManager();
	public  static FacebookSessionManager instance(){
		return __instance;
	}

	/**
	 * True while login waits for authorization. It is cleared by the listener callbacks, by login
	 * when the session is already authorized, and by authorize after an exception.
	 */
	private final SimpleLock _fbSessionLock = new SimpleLock(false);
	
	private class OnFbSessionListener implements Facebook.DialogListener{
		
		
		/**
		 * Starts at ERROR_NONE. When the lock is cleared without any callback, as when the session
		 * is already authorized, login therefore reads no error.
		 */
		private int _error = 0;
		public int getError(){
			return _error;
		}
		
		@Override
		public void onComplete(Bundle values) {
			Ln.d("fc_onlinestatus", "FacebookSessionManager.OnFbSessionListener - onComplete()");

			_error = FacebookSessionManager.ERROR_NONE;
			_fbSessionLock.setValue(false);
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Ln.d("fc_onlinestatus", "FacebookSessionManager.OnFbSessionListener - onFacebookError()");

			_error = FacebookSessionManager.ERROR_FB_SESSION_ERROR;
			_fbSessionLock.setValue(false);
		}

		@Override
		public void onError(DialogError e) {
			Ln.d("fc_onlinestatus", "FacebookSessionManager.OnFbSessionListener - onError()");

			_error = FacebookSessionManager.ERROR_FB_DIALOG_ERROR;
			_fbSessionLock.setValue(false);
		}

		@Override
		public void onCancel() {
			Ln.d("fc_onlinestatus", "FacebookSessionManager.OnFbSessionListener - onCancel()");

			_error = FacebookSessionManager.ERROR_FB_CANCEL;
			_fbSessionLock.setValue(false);
		}
		
	}

	/*
	 * Returns true if already authorized, otherwise false
	 */
	private synchronized boolean authorize(final Activity activity, final Facebook.DialogListener listener, Handler handler) {
		try{
			Ln.d("fc_onlinestatus", "FacebookSessionManager.authorize()");

			// The stored email and password entries are cleared on every call, before the token is
			// looked at.
			GlobalPrefs.getInstance().putString("sc_login_password", null);
			GlobalPrefs.getInstance().putString("sc_login_email", null);
			String token = GlobalPrefs.getInstance().getString("sc_facebook_token", null);
			long expires = GlobalPrefs.getInstance().getLong("sc_facebook_token_expires", 0L);

			if(token != null)
			{
				Ln.d("fc_onlinestatus", "FacebookSessionManager.authorize() - set token: %s", token);
				FacebookManager.instance().setAccessToken(token);
			}

			// A stored expiry of 0 is the getLong default for no saved value, so it is not
			// applied.
			if(expires != 0)
			{
				Ln.d("fc_onlinestatus", "FacebookSessionManager.authorize() - set expires: %d (now: %d)", expires, System.currentTimeMillis());
				FacebookManager.instance().setAccessExpires(expires);
			}

			if(!FacebookManager.instance().isSessionValid())
			{
				Ln.d("fc_onlinestatus", "FacebookSessionManager.authorize() - Current session is invalid -> get a new session...");
				// With a Handler, the dialog is started from a Runnable posted to it rather than
				// on the calling thread. Either way, false is returned without waiting for the
				// dialog's result.
				if(handler == null){
					FacebookManager.instance().authorize(activity, listener);
				}
				else{
					handler.post(new Runnable() {
						public void run() {
							FacebookManager.instance().authorize(activity, listener);
						}
					});
				}

				return false;
			}		
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception. The lock is cleared so login stops waiting; because the
		// listener error is still ERROR_NONE, login goes on to internalLogin.
		_fbSessionLock.setValue(false);
		return false;
	}

	/*
	 * Returns true if there is an existing valid session
	 */
	public boolean checkExistingFacebookSession(boolean forceReset) {
		boolean result = false;
		
		if(FacebookManager.isAvailable()){
			
			String token = GlobalPrefs.getInstance().getString("sc_facebook_token", null);
			long expires = GlobalPrefs.getInstance().getLong("sc_facebook_token_expires", 0L);
			Ln.d("fc_onlinestatus", "FacebookSessionManager.checkExistingFacebookSession() - Token: %s, expires: %d", token, expires);
			// With forceReset, the stored values are applied even when absent, so a null token or
			// 0 expiry overwrites the session the Facebook object holds. Otherwise only values
			// that are present are applied. The result is false when the library is unavailable.
			if(forceReset || token != null)
			{
				FacebookManager.instance().setAccessToken(token);
			}

			if(forceReset || expires != 0)
			{
				FacebookManager.instance().setAccessExpires(expires);
			}

			result = FacebookManager.instance().isSessionValid();
		}
		return result;
	}
	
	/*
	 * Only call this if stored facebook session expires or is invalid anyway! This function manages
	 * the facebook authorization process by giving necessary information to the user via facebook dialogs.
	 * After the authorization is completed, the internalLogin() method is called to authenticate at
	 * the backend server.
	 */
	public int login(final Activity activity, Handler handler){
		Ln.d("fc_onlinestatus", "FacebookSessionManager.login()");
		try{
			if(NetworkUtils.getActiveNetworkInfo(activity) == null){
				Ln.d("fc_onlinestatus", "FacebookSessionManager.login() - not network available -> return");
				
				return ERROR_NETWORK_UNAVAILABLE;
			}

			OnFbSessionListener fbSessionListener = new OnFbSessionListener();
			// Set before authorize runs, so a clear from authorize or from an early callback is
			// not overwritten afterwards.
			_fbSessionLock.setValue(true);


			if(authorize(activity, fbSessionListener, handler)){
				Ln.d("fc_onlinestatus", "FacebookSessionManager.login() - is already authorized");
				_fbSessionLock.setValue(false);
			}
			// A false result from waitUntilFalse is treated as a timeout.
			boolean timeout = !_fbSessionLock.waitUntilFalse(0);
			if(timeout){
				Ln.d("fc_onlinestatus", "* * * Warning: FacebookSessionManager.login() - Timeout");
				return ERROR_FB_TIMEOUT;
			}
			else{
				if(fbSessionListener.getError() != ERROR_NONE){
					Ln.d("fc_onlinestatus", "* * * Warning: FacebookSessionManager.login() - Error: %d", fbSessionListener.getError());
					return fbSessionListener.getError(); 
				}
				else
				{
					return internalLogin(activity);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}	
		return FacebookSessionManager.ERROR_UNSPECIFIED;
	}

	private int internalLogin(Activity activity) {
		Ln.d("fc_onlinestatus", "FacebookSessionManager.internalLogin()");

		int result = FacebookSessionManager.ERROR_NONE;
		int response = C2CallServiceManager.getInstance().loginWithToken(activity, FacebookManager.instance().getAccessToken(), false, true);
		Ln.d("fc_onlinestatus", "FacebookSessionManager.internalLogin() - response: %d", response);
		// Any response other than 0 becomes ERROR_UNSPECIFIED.
		if(response == 0){
			Ln.d("fc_onlinestatus", "FacebookSessionManager.internalLogin() - success");
			GlobalPrefs.getInstance().putBoolean("sc_login_remember", true);
			GlobalPrefs.getInstance().putBoolean(activity.getString(R.string.PrefLoginOnStartp), true);
			C2CallServiceManager.getInstance().startServices(activity);
		}
		else{
			Ln.d("fc_onlinestatus", "* * * Warning: FacebookSessionManager.internalLogin() - error");
			result = FacebookSessionManager.ERROR_UNSPECIFIED;
		}
		return result;
	}

}

/*
 * Wraps Amazon Device Messaging behind a single shared instance. isAvailable checks once whether
 * the ADM class can be loaded and caches the answer. register starts a registration only when no
 * registration id exists yet.
 */
package com.belmevia.sdk.thirdparty.adm;

import android.content.Context;

import com.amazon.device.messaging.ADM;
import com.belmevia.lib.androidlog.Ln;

public class ADMManager {

	private static ADMManager __instance = new ADMManager();
	private ADMManager() {
		
	}
	public static ADMManager instance(){
		return __instance;
	}
	
	/**
	 * A null value means the class lookup has not run yet; after the first call it holds the
	 * cached result.
	 */
	private Boolean _isAvailable = null;
	
	public boolean isAvailable(){
		if(_isAvailable != null)
			return _isAvailable;
		try {
			Class.forName("com.amazon.device.messaging.ADM"); 
			_isAvailable = true;
		}
		catch(Exception ex){
			_isAvailable = false;
		}
		return _isAvailable;
	}
	
	public boolean register(Context context){
		Ln.d("fc_tmp", "ADMManager.register()...");
		boolean res = false;
		try {
			ADM adm = new ADM(context);
			final String registrationId = adm.getRegistrationId();
			// Both branches report true, so true means a registration exists or has merely been
			// started. False comes only from an exception.
			if (registrationId == null) {
				Ln.d("fc_tmp", "ADMManager.register()... - no regId found -> startRegister()");
				adm.startRegister();
	            res = true;
	        }
			else {
				res = true;
				Ln.d("fc_tmp", "ADMManager.register()... - existing regId found: %s", registrationId);
			}
				
        } catch(Exception ex){
            Ln.w("fc_error", "* * * Warning: ADM not available: %s", ex);

        }
		return res;
	}
	
}

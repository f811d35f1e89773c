/*
 * Gives the rest of the SDK Facebook calls that still work when the Facebook library is missing
 * from the app. The constructor builds a FacebookWorker only when isAvailable finds the library
 * class. Each delegating method casts the Object-typed worker, and when there is no worker it
 * returns null, false or 0 instead. The single instance is built while the class loads, so the
 * availability check first runs then, and its result is cached in a static for all later calls.
 */
package com.belmevia.sdk.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.thirdparty.fbconnect.FBExtra;
import com.facebook.android.Facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookManager {

	/**
	 * Null means not checked yet. This field is declared above __instance so its initializer runs
	 * before the constructor stores the result; an initializer declared later would reset the
	 * result to null.
	 */
	private static Boolean __isAvailable = null;
	private static FacebookManager __instance = new FacebookManager();
	public static FacebookManager instance(){
		return __instance;
	}
	
	public static boolean isAvailable(){
		return isAvailable(null);
	}
	/**
	 * Class.forName throws when the class is absent, and the catch turns that into false. The
	 * finally block runs on every return, including the cached one, so each call made while the
	 * library is unavailable logs the warning again, with the reason appended when one is given.
	 */
	public static boolean isAvailable(String reason){
		try{
			if(__isAvailable != null){
				return __isAvailable;
			}

			try{
				Class<?> cls = Class.forName("com.facebook.android.Facebook");
				__isAvailable = cls != null ? true : false;
			}
			catch(Exception e){
				e.printStackTrace();
				__isAvailable = false;
			}

			Ln.d("fc_tmp", "FacebookManager - isAvailable: %b", __isAvailable);
			return __isAvailable;
		}
		finally{
			if(!__isAvailable){
				Ln.w("c2call", reason != null ? "* * * Facebook Library is not available! - " + reason : "* * * Facebook Library is not available!");
			}
		}
	}
	
	private Object _worker;
	
	public FacebookManager() {
		if(isAvailable()){
			_worker = new FacebookWorker();
		}
	}
	
	public void setAccessToken(String token){
		if(_worker != null){
			((FacebookWorker)_worker).getFacebook().setAccessToken(token);
		}
	}
	
	public String getAccessToken(){
		return _worker == null ? 
				null 
				: ((FacebookWorker)_worker).getAccessToken();
	}
	
	public void authorize(Activity activity, Facebook.DialogListener listener){
		if(_worker != null){
			((FacebookWorker)_worker).authorize(activity, listener);
		}
	}
	
	public void authorizeCallback(int requestCode, int resultCode, Intent data){
		if(_worker != null){
			((FacebookWorker)_worker).authorizeCallback(requestCode, resultCode, data);
		}		
	}
	public boolean isSessionValid(){
		return _worker == null ? 
				false 
				: ((FacebookWorker)_worker).getFacebook().isSessionValid();
	}
	
	public void setAccessExpires(long expires){
		if(_worker != null){
			((FacebookWorker)_worker).getFacebook().setAccessExpires(expires);
		}
	}
	
	public boolean isSessionExpired() {
		return _worker == null ? 
				false 
				: ((FacebookWorker)_worker).isSessionExpired();
	}

	public SCRegistrationData generateRegistrationData(){
		return _worker == null ? 
				null 
				: ((FacebookWorker)_worker).generateRegistrationData();
	}
	
	public JSONObject getMe(){
		return _worker == null ? 
				null 
				: ((FacebookWorker)_worker).getMe();
	}
	
	public JSONArray getFriends(boolean refetch){
		return _worker == null ? 
				null 
				: ((FacebookWorker)_worker).getFriends(refetch);
	}
	
	/**
	 * With no worker this returns 0. feedMe reads 0 as success, so feedMe and postMessage report
	 * true in that case.
	 */
	public int feedUser(String id, Bundle bundle){
		return _worker == null ? 
				0 
				: ((FacebookWorker)_worker).feedUser(id, bundle);
	}
	
	public boolean feedMe(Bundle bundle){
		return feedUser("me", bundle) == 0;
	}
	
	public String getEmail(){
		return getMeField("email");
	}
	
	public String getFirstName(){
		return getMeField("first_name");
	}
	
	public String getLastName(){
		return getMeField("last_name");
	}
	
	public boolean isMale(){
		String gender = getMeField("gender");
		return gender != null && gender.equals("male");
	}
	
	public String getId(){
		return getMeField("id");
	}
	
	/**
	 * getMe may block on a network request. A missing key makes getString throw JSONException,
	 * which is caught, so the result is null.
	 */
	public String getMeField(String name){
		JSONObject me = getMe();
		try{
			return me != null ? me.getString(name) : null;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean postPhoto(byte[] data, String message){
		Ln.d("fc_fb", "Facebookmanager.postPhoto()");

		return postMedia("photos", data, message);
	}
	
	/**
	 * Returns false for null bytes or when there is no worker. Otherwise it returns the worker's
	 * result, which does not wait for the upload to finish.
	 */
	public boolean postMedia(String type, byte[] bytes, String message){
		Ln.d("fc_fb", "Facebookmanager.postMedia() - %s / %s / %d", type, message, bytes != null ? bytes.length : 0);

		return _worker != null 
				? ((FacebookWorker)_worker).postMedia(type, bytes, message)
				: false;
	}
	
	public boolean postMessage(Context context, String message){
		Ln.d("fc_fb", "Facebookmanager.postMessage()");
		boolean result = false;

		// An empty message returns false without sending anything.
		if(!StringExtra2.isEmpty(message)){
			result = feedMe(FBExtra.getMessageBundle(context, message));
		}
		
		return result;
	}	
		
	public boolean uploadRichMessage(Context context, String message, SCBaseRichMessageSendObject messageObj){
		return _worker == null 
				? false 
				: ((FacebookWorker)_worker).uploadRichMessage(context, message, messageObj);
	}	
	
}

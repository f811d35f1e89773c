/*
 * Shared base for the asynchronous Facebook request listeners. Each of the four failure callbacks
 * logs the exception message under the "Facebook" tag and prints the stack trace, and onComplete
 * is left to subclasses.
 */
package com.belmevia.sdk.thirdparty.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener{
	
	public void onIOException(IOException e, Object state) {
		// If logging the message throws, the catch still prints the stack trace, so the failure
		// does not escape the callback. The state argument is ignored.
		try{
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
		}catch(Exception ex){
			e.printStackTrace();
		}
	}

	public void onFileNotFoundException(FileNotFoundException e,
			Object state) {
		try{
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
		}catch(Exception ex){
			e.printStackTrace();
		}		
	}

	public void onMalformedURLException(MalformedURLException e,
			Object state) {
		try{
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
		}catch(Exception ex){
			e.printStackTrace();
		}
	}

	public void onFacebookError(FacebookError e, Object state) {
		try{
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
		}catch(Exception ex){
			e.printStackTrace();
		}
	}

}

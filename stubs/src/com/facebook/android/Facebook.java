/*
 * Stand-in for the legacy Facebook Android SDK's com.facebook.android.Facebook (sign-in service;
 * not rebuilt). It keeps the access token and its expiry; sign-in and Graph requests are not
 * available and report that to the caller.
 */
package com.facebook.android;

import java.io.IOException;
import java.net.MalformedURLException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * No Facebook sign-in here: the listener gets an error.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in is not available (app " + appId + ")", -1, null));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
		throw new IOException("Facebook Graph API is not available: " + graphPath);
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}

/*
 * Stand-in for the legacy Facebook Android SDK's AsyncFacebookRunner: runs Graph requests on a
 * thread and reports the outcome to the listener (here always the failure of the stand-in
 * Facebook.request).
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import android.os.Bundle;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The Facebook stub's own request always throws IOException, so unless
					// Facebook is subclassed and request overridden, the listener only ever gets
					// onIOException, never onComplete.
					listener.onComplete(facebook.request(graphPath, parameters, httpMethod), state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				} catch (FacebookError e) {
					listener.onFacebookError(e, state);
				}
			}
		}.start();
	}
}

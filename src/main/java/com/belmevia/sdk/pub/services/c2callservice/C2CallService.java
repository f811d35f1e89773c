/*
 * Android service that builds the event dispatcher, the SIP listener and the binder once in
 * onCreate, and serves that one binder to every client. Events from the SIP listener reach the
 * dispatcher, which passes them on to listeners that clients add. A static field exposes the
 * running instance, and the service also holds a login email, a password and an initialized flag
 * that other code sets and reads.
 */
package com.belmevia.sdk.pub.services.c2callservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.sip.SipEventListener;

/**
 * The SDK's background service. It owns the SIP listener (and through it the SipMediator) and
 * hands bound clients a C2CallServiceBinder; it runs in the app's process.
 */
public class C2CallService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy; it is null before the first creation and after
	 * destruction.
	 */
	private static C2CallService instance;

	private SipEventListener sipListener;
	private C2CallEventDispatcher eventDispatcher;
	private C2CallServiceBinder binder;
	private String email;
	private String password;
	private boolean initialized;

	public static C2CallService instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Ln.d("fc_service", "C2CallService.onCreate()");
		instance = this;
		eventDispatcher = new C2CallEventDispatcher();
		sipListener = new SipEventListener();
		// The dispatcher has to exist before the listener is given it, hence this order.
		sipListener.setDispatcher(eventDispatcher);
		binder = new C2CallServiceBinder(new C2CallServiceSlave(this));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent, which this method ignores.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		Ln.d("fc_service", "C2CallService.onDestroy()");
		sipListener.stopDispatching();
		// Clears the static only while it still points here, so a newer instance that has already
		// registered itself is not erased.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	public void stop() {
		stopSelf();
	}

	public SipEventListener getSipListener() {
		return sipListener;
	}

	public C2CallEventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Returns the same field as getPassword.
	 */
	public String getRawPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}

/*
 * Records crash diagnostics. Installed as the process-wide default uncaught-exception handler, it
 * stores logcat output and a device summary in private shared preferences, then hands the crash to
 * the handler it replaced. On a later run, check reports whether a stored crash log exists when
 * crash logs are enabled by resource, the getters read the stored texts, and clear deletes them.
 */
package com.belmevia.sdk.pub.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.ThreadExtra;

public class SCCrashLogHandler implements Thread.UncaughtExceptionHandler {

	public static final String PREFERENCES = "sc_crashlog";
	public static final String PREF_DEVICEINFO = "sc_deviceinfo";
	public static final String PREF_LOGCAT = "sc_logcat";
	/**
	 * The single instance is created eagerly and reached through instance().
	 */
	private final static SCCrashLogHandler __instance = new SCCrashLogHandler();
	
	private Thread.UncaughtExceptionHandler _defaultHandler;

	public static final SCCrashLogHandler instance(){
		return __instance;
	}
	
	private SCCrashLogHandler(){
	}
	
	public void init() {
		// The previous handler is kept so that its crash behavior still runs after logging.
		_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@SuppressLint("CommitPrefEdits")
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {	
		try {
			Ln.e("fc_tmp", "* * * Error: CrashLogHandler.uncaughtException() - thread: %s, exception: %s\ntrace: %s", thread, ex, ThreadExtra.stackTraceToString(ex.getStackTrace()));
			final String logcat = DeviceInfo.getLogcat();
			final String deviceInfo = DeviceInfo.getDeviceSummary(C2CallSdk.context());
			// commit writes synchronously, unlike apply, so the data is saved before control
			// passes on and the process may end.
			C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PREF_DEVICEINFO, deviceInfo).putString(PREF_LOGCAT, logcat).commit();
		} catch (Exception e) {
			// Errors while collecting diagnostics are swallowed so the crash is still forwarded
			// below.
			e.printStackTrace();
		}
		// Without a previous handler, handling of the exception ends here.
		if (_defaultHandler != null) {
			_defaultHandler.uncaughtException(thread, ex);
		}

	}

	public void clear(){
		final SharedPreferences pref = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if(pref!=null){
			pref.edit().clear().commit();
		}
	}
	
	public boolean check() {
		boolean rv = false;
		final String enableCrashlogs = C2CallSdk.context().getString(R.string.sc_enable_crashlogs);
		Ln.d("fc_tmp", "CrashLogHandler.check() - enableCrashLogs: %s", enableCrashlogs);
		// Crash logs count only when the sc_enable_crashlogs string reads "true" in any case;
		// otherwise false is returned without reading preferences.
		if("true".equalsIgnoreCase(enableCrashlogs)){
			// The logcat key alone marks a stored crash.
			rv = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).contains(PREF_LOGCAT);
			Ln.d("fc_tmp", "CrashLogHandler.check() -> %b", rv);
		} else
			Ln.d("fc_tmp", "CrashLogHandler.check() -> ignore.");
		
		return rv;
	}
	
	public String getLogcat() {
		final SharedPreferences pref = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Returns null when nothing has been stored.
		return pref!=null ? pref.getString(PREF_LOGCAT, null) : null;
	}
	
	public String getDeviceInfo(){
		final SharedPreferences pref = C2CallSdk.context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return pref!=null ? pref.getString(PREF_DEVICEINFO, null) : null;
	}

}

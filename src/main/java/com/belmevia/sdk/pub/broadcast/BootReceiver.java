/*
 * Handles boot and power-off broadcasts by starting the call service on a background thread. When
 * the login-on-startup preference is set, it also logs in with the email and password stored in
 * GlobalPrefs. Every broadcast ends in triggerRestart, and a quick power-off first goes through
 * fastClose.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.pub.core.C2CallSdk;

/**
 * BootReceiver: Reacts to boot and power-off broadcasts.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action != null) {
			Ln.d("fc_tmp", "BootAction: %s", action);

			// The action is read from the intent again rather than from the local; the null check
			// above is what keeps the equals call from throwing.
			if (intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF")) {
				fastClose(context);
			}
		}
		triggerRestart(context);
	}

	public static void triggerRestart(Context context) {
		// Starting the service and logging in run on their own thread, off the thread that
		// delivers onReceive.
		new BootThread().start();
	}

	public static void fastClose(Context context) {
	}

	/** Starts the service and logs in with the stored credentials if login on startup is enabled. */
	private static class BootThread extends Thread {
		@Override
		public void run() {
			C2CallServiceManager.getInstance().start();
			
			String email = GlobalPrefs.getInstance().getString("sc_login_email", null);
			String password = GlobalPrefs.getInstance().getString("sc_login_password", null);
			boolean loginOnStartup = GlobalPrefs.getInstance().getBoolean(C2CallSdk.instance().getContext().getString(R.string.PrefLoginOnStartp), false);
			// Login is attempted only when all three values are present; a missing email or
			// password skips it without logging, so only the service start takes effect.
			if(loginOnStartup && email != null && password != null){
				int res = C2CallServiceManager.getInstance().loginWithCredentials(C2CallSdk.instance().getContext(), email, password);
				Ln.d("fc_tmp", "Initial login after boot: %d", res);
			}
			
		}
	}

}

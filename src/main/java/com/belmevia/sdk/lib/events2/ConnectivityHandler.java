/*
 * Keeps one process-wide connectivity status and passes each accepted change to the listeners in
 * the listeners set, each on its own thread, and to the event bus as a sticky event. start()
 * compares the network type stored in GlobalPrefs with the active network, derives a status and,
 * when the stored dirty flag is set, pushes that status through notifyConnectivityChanged. That
 * method drops the very first notification it receives. After that it drops repeats of the current
 * status unless the dirty flag is set. An Offline status also marks the service mediator as not
 * logged in.
 */
package com.belmevia.sdk.lib.events2;

import android.net.NetworkInfo;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IConnectivityListener;
import com.belmevia.sdk.pub.eventbus.events.SCConnectivityChangeEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

public class ConnectivityHandler {
	private static ConnectivityHandler instance = new ConnectivityHandler();
	private final Set<IConnectivityListener> listeners = new HashSet<IConnectivityListener>();
	/**
	 * Starts true so the first call to notifyConnectivityChanged only sets status to Online and
	 * returns; nothing sets it back to true, so reset() does not re-arm it.
	 */
	private boolean ignoreFirst = true;
	/**
	 * Last accepted status, compared with each incoming status to drop repeats.
	 */
	private SCConnectivityStatus status = SCConnectivityStatus.Online;
	
	public static ConnectivityHandler getInstance() {
		return instance;
	}

	private ConnectivityHandler() {
		Ln.d("fc_onlinestatus", "Init ConnectivityHandler ");
	}

	public void start(){
		int network = GlobalPrefs.getInstance().getInt(
				"sc_connected_network", -1);
		
		NetworkInfo info = NetworkUtils.getActiveNetworkInfo(C2CallSdk
		.instance().getContext());
		
		// A stored -1 means no network was recorded; if a network is active, its type is saved so
		// the status derived below comes out Online.
		if(info != null && network < 0){
			Ln.i("fc_onlinestatus", "* * * Warning - ConnectivityHandler.start() - device seems to be connected, but there is no connection saved in GlobalPrefs -> do that now!");
			
			GlobalPrefs.getInstance().putInt("sc_connected_network", info.getType());				
		}

		boolean dirty = GlobalPrefs.getInstance().getBoolean(
				"sc_connection_dirty", true);

		// read again, the network may have been stored above
		network = GlobalPrefs.getInstance().getInt(
				"sc_connected_network", -1);

		// Any non-negative stored type counts as Online: a stored 1 gives Online, while the
		// default -1 gives Offline.
		SCConnectivityStatus s = network >= 0 ? SCConnectivityStatus.Online
				: SCConnectivityStatus.Offline;

		Ln.d("fc_onlinestatus", "ConnectivityHandler.start() - network: %d, dirty: %b, status: %s, lastStatus: %s", network, dirty, s, this.status);
				

		// The status is pushed only when the dirty flag is set, or missing, since it defaults to
		// true; otherwise start() changes nothing.
		if (dirty) {			
			notifyConnectivityChanged(s, info);
		}
	}

	public void stop() {
		Ln.d("fc_onlinestatus", "ConnectivityHandler.stop() ");
	}

	public void reset() {
		Ln.d("fc_onlinestatus", "ConnectivityHandler.reset()");
		// None equals neither Online nor Offline, so the next such notification is not treated as
		// a repeat.
		this.status = SCConnectivityStatus.None;
	}

	/**
	 * Synchronized so the ignoreFirst check, the repeat check and the status update happen as one
	 * step across calling threads.
	 */
	public synchronized void notifyConnectivityChanged(SCConnectivityStatus status, NetworkInfo info) {
		boolean dirty = GlobalPrefs.getInstance().getBoolean(
				"sc_connection_dirty", true);
		Ln.d("fc_onlinestatus", "ConnectivityHandler.notifyConnectivityChanged() - %s / %s (dirty=%b), network info: %s", status, this.status, dirty, info);
		if(ignoreFirst) {
			ignoreFirst = false;
			this.status = SCConnectivityStatus.Online;
			Ln.d("fc_onlinestatus", "First connectivity notification -> this must be ignored");
			return;
		}
		// The same status with the dirty flag clear is a repeat; with the flag set, the same
		// status is delivered again.
		if (this.status == status && !dirty) {
			Ln.d("fc_onlinestatus", "Nothing changed -> ignore");
			return;
		}
		this.status = status;

		for (IConnectivityListener listener : this.listeners) {
			// One new thread per listener, so a slow or throwing listener does not hold up this
			// synchronized method.
			new ConnectivityNotifier(listener, status).start();
		}
		
		if(status == SCConnectivityStatus.Offline) {
			if(C2CallServiceMediator.getInstance() != null) {
				C2CallServiceMediator.getInstance().setLoggedIn(false);
			}
		}

		SCConnectivityChangeEvent event = new SCConnectivityChangeEvent(
			status, info);
		// Posted sticky so subscribers that register later still receive the latest status.
		EventBus.getDefault().postSticky(event);
	}

	/**
	 * Delivers one status to one listener off the caller's thread; any exception is printed and
	 * swallowed inside the thread.
	 */
	private class ConnectivityNotifier extends Thread {
		private final IConnectivityListener listener;
		private final SCConnectivityStatus status;

		public ConnectivityNotifier(IConnectivityListener listener,
				SCConnectivityStatus status) {
			this.listener = listener;
			this.status = status;
		}

		@Override
		public void run() {
			try {

				listener.onConnectivityChanged(status);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

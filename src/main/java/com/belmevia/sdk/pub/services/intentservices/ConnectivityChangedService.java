/*
 * Turns system connectivity-change broadcasts into sticky EventBus events. onHandleIntent runs on
 * the IntentService worker thread, accepts only CONNECTIVITY_ACTION intents and passes them to
 * onConnectivityChanged, which reads the no-connectivity flag and the NetworkInfo extra. When a
 * mobile or Wi-Fi network disconnects, it posts a network-disconnected event and an Offline status
 * change. When one connects, it posts a new-network-connected event. Other states and other
 * network types post nothing. A static last-SSID field outlives single service instances and backs
 * the same-Wi-Fi check.
 */
package com.belmevia.sdk.pub.services.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.service.TransferLocks;
import com.belmevia.sdk.lib.events2.ConnectivityHandler;
import com.belmevia.sdk.lib.contact2.IntentUtils;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.eventbus.events.SCNetworkDisconnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCNewNetworkConnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.thirdparty.amazon.AwsErrorCache;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class ConnectivityChangedService extends IntentService {

    // ===========================================================
    // Fields
    // ===========================================================

    private static String __lastConectedSSID = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    public ConnectivityChangedService() {
        // The name is passed up to IntentService, which uses it for its worker thread.
        this(ConnectivityChangedService.class.getName());
    }

    public ConnectivityChangedService(String name) {
        super(name);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    protected void onHandleIntent(Intent intent) {
        Ln.d("fc_onlinestatus", "ConnectivityChangedService - onReceive: %s", intent.getAction());
        // Any exception from the handling is caught and printed, so one bad broadcast does not
        // crash the worker.
        try {
            if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                onConnectivityChanged(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void onConnectivityChanged(Intent intent) {
        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnectivityChanged() - intent: %s", intent);
        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnectivityChanged() - extras: %s", IntentUtils.bundleToString(intent.getExtras()));

        // EXTRA_NO_CONNECTIVITY defaults to false when absent, and in that case only the
        // NetworkInfo state can signal a disconnect.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // The same-network result only feeds the log line below. The event decision uses only the
        // flag, the state and the type.
        boolean isSameNetwork = NetworkUtils.isSameNetwork(this, netInfo);

        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnectivityChanged() ||||||||||||||||||||| ConnectivityChangedService %s / %s / %b |||||||||||||||||||||",
            netInfo.getType(), netInfo.getState(), isSameNetwork);
        Ln.d("fc_onlinestatus", "\tIntent Extras: %s", intent.getExtras());

        // The no-connectivity flag wins over the state. For example, a Wi-Fi info reporting
        // CONNECTED together with the flag set to true is treated as a disconnect. CONNECTING or
        // SUSPENDED with the flag false falls through both branches and posts nothing.
        if (noConnectivity || netInfo.getState() == State.DISCONNECTED) {
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE || netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                onDisconnected(netInfo);
            }
        } else if(netInfo.getState() == State.CONNECTED){
            // Only mobile and Wi-Fi types produce events, so a connected Ethernet or VPN network
            // is ignored.
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE || netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                onConnected(netInfo);
        }

        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnectivityChanged() - done.");
    }

    private boolean onConnected(NetworkInfo activeInfo) {
        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onConnected()");

        // The event is posted sticky, so a subscriber that registers after the change still
        // receives the latest connected network.
        EventBus.getDefault().postSticky(new SCNewNetworkConnectedEvent(activeInfo));

        return false;
    }

    private void onDisconnected(NetworkInfo activeinfo) {
        Ln.d("fc_onlinestatus", "ConnectivityChangedService.onDisconnected()");

        // Both events are sticky, so late subscribers see the last disconnected network and the
        // Offline status. The status event is attributed to the APP source.
        EventBus.getDefault().postSticky(new SCNetworkDisconnectedEvent(activeinfo));
        EventBus.getDefault().postSticky(new SCStatusChangeEvent(SCEventSource.APP, SCOnlineStatus.Offline));
    }

    @SuppressWarnings("unused")
    private void onConnectivityChanged_old(Intent intent) {
        Ln.d("fc_onlinestatus", "\tWIFI: %s", NetworkUtils.getSupplicantState(this));

        AwsErrorCache.instance().clear();

        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        NetworkInfo otherNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
        boolean extra = intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);

        String otherName = otherNetInfo != null ? otherNetInfo.getTypeName() : "nothing";

        Ln.d("fc_onlinestatus", "\tNetInfo: %s", intent.getExtras());

        if (NetworkUtils.getActiveNetworkInfo(this) == null && otherNetInfo == null) {
            Ln.d("fc_onlinestatus", " + + + +  DICSONNECTED (and no other network available)");
            ConnectivityHandler.getInstance().notifyConnectivityChanged(SCConnectivityStatus.Offline, netInfo);
            __lastConectedSSID = null;
        } else if (!NetworkUtils.isSameNetwork(this, netInfo)) {
            Ln.d("fc_onlinestatus", " - - - this status change is not for active network -> ignore!");
        } else if (netInfo.getDetailedState() == DetailedState.CONNECTED && otherNetInfo == null) {
            //If the device is still connected to this network, but is just entering another state: CONNECTED->CONNECTING->CONNECTED
            // ignore this one.
            if(isAlreadyConnectedToThisWifi(netInfo)) {
                Ln.e("fc_onlinestatus", "* * * Warning: Device seems to be already connected to this network -> ignore this?");
            } else {
                Ln.d("fc_onlinestatus", "+ + + + + CONNECTED");
                TransferLocks.getInstance().getWifiConnectedLock().setValue(true);
                ConnectivityHandler.getInstance().reset();
                ConnectivityHandler.getInstance().notifyConnectivityChanged(SCConnectivityStatus.Online, netInfo);
                __lastConectedSSID = netInfo.getType() == ConnectivityManager.TYPE_WIFI ? NetworkUtils.getWifiSsid(this) : null;
            }
        } else if (netInfo.getDetailedState() == DetailedState.DISCONNECTED && otherNetInfo == null && extra) {
            Ln.d("fc_onlinestatus", "+ + + + + DISCONNECTED");
            ConnectivityHandler.getInstance().notifyConnectivityChanged(SCConnectivityStatus.Offline, netInfo);
            __lastConectedSSID = null;
        }
    }

    /**
     * Returns true only when an SSID was recorded before, the given network is Wi-Fi, and the
     * current SSID is non-empty and equal to the recorded one. For example, recorded HomeNet and
     * current HomeNet give true, while an empty current SSID gives false. Any exception also
     * yields false.
     */
    private boolean isAlreadyConnectedToThisWifi(NetworkInfo info) {
        try {
            if (!StringExtra.isNullOrEmpty(__lastConectedSSID) && info.getType() == ConnectivityManager.TYPE_WIFI) {
                String ssid = NetworkUtils.getWifiSsid(this);
                if (!StringExtra.isNullOrEmpty(ssid))
                    return ssid.equals(__lastConectedSSID);
            }
        }
        catch(Exception e) { e.printStackTrace();}
        return false;
    }

}

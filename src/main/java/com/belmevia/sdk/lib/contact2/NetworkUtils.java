/*
 * Queries Wi-Fi and connectivity state through the system WifiManager and ConnectivityManager, and
 * can try to bring Wi-Fi back. Most getters swallow exceptions and fall back to INVALID, null or
 * false, so a failing service looks the same as having no connection. ensureWifiConnected ties the
 * others together. It takes locks from WakeLockManager and checks the supplicant state and the
 * Wi-Fi connection. When needed, it reconnects and then blocks on a shared flag in TransferLocks
 * that other code must set to true.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.TransferLocks;

public class NetworkUtils {
    /**
     * Yields SupplicantState.INVALID when there is no connection info or when any call throws.
     */
    public static SupplicantState getSupplicantState(Context context){
        SupplicantState result = SupplicantState.INVALID;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null)
                return result;
            return info.getSupplicantState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when there is no connection info or a call throws; otherwise it returns
     * whatever getSSID gives.
     */
    public static String getWifiSsid(Context context){
        String result = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null)
                return result;
            result = info.getSSID();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean reconnectWifi(Context context){
        boolean result = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            result = wifiManager.reconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // If there is no Wi-Fi NetworkInfo this line throws a NullPointerException, which the
            // catch turns into false.
            result = wifi.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // A null active network means there is no network, so the result stays false; only
            // DetailedState.CONNECTED counts, not CONNECTING or any other state.
            if(info != null)
                result = (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Compares only type and subtype, so two different Wi-Fi access points count as the same
     * network. It returns false for a null argument or when there is no active network. Unlike the
     * getters above, errors from the system service are not caught here.
     */
    public static boolean isSameNetwork(Context context, NetworkInfo info) {
        boolean result = false;
        if(info == null)
            return result;
        
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currInfo = connManager.getActiveNetworkInfo();
        if(currInfo != null) {
            result = (info.getType() == currInfo.getType() && info.getSubtype() == currInfo.getSubtype());
        }
        
        return result;
    }
    
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo();
    }
    
    public static boolean isMobileNetworkAvailable(Context context) {
        boolean result = false;
        
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
        // Returns true at the first entry that is of mobile type and available; an empty array
        // leaves the result false.
        for(NetworkInfo info: networkInfo) {
            if(info.getType() ==  ConnectivityManager.TYPE_MOBILE && info.isAvailable()) {
                return true;
            }
        }
        
        return result;
    }
    
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Returns true when Wi-Fi is already connected. It returns false when Wi-Fi is disabled, when
     * the 35-second wait for the connected flag times out, or when anything throws. It can block
     * the calling thread for about 36 seconds, so calling it on the main thread would stall the
     * UI.
     */
    public static boolean ensureWifiConnected(Context context) {
        boolean result = false;
        try {
        	
        	WakeLockManager.getInstance().acquireWifiLock();
        	// 2 * 60 * 1000 is 120000 milliseconds, the timeout handed to the partial wake lock.
        	WakeLockManager.getInstance().acquirePartialWakeLock(2 * 60 * 1000);
        	
            SupplicantState wifiState   = getSupplicantState(context);
            boolean wifiConnected       = isWifiConnected(context);

            Ln.d("fc_c2dm", "\tWIFI: %s / %s", wifiState, wifiConnected);
            if(!wifiConnected) {
                boolean wifiEnabled = isWifiEnabled(context);
                Ln.d("fc_c2dm", "\tWIFI: reconnecting... - isWifiEnabled: %b", wifiEnabled);
                if(!wifiEnabled) {
                    return result;
                }
                // The flag is cleared before reconnecting so that the wait below succeeds only
                // when the flag is set true after this point, not because of a value left over
                // from an earlier connection.
                TransferLocks.getInstance().getWifiConnectedLock().setValue(false);
                boolean reconnected = reconnectWifi(context);
                Ln.d("fc_c2dm", "\tWIFI: reconnecting... - done. Result: %b", reconnected);
                if(reconnected) {
                    //wait for change of the wifi state
                    Ln.d("fc_c2dm", "\tWIFI: waiting for status change....");
                    if(!TransferLocks.getInstance().getWifiConnectedLock().waitUntilTrue(35000)) {
                        Ln.e("fc_c2dm", "\tWIFI: Failed - Status change receiver was not called");
                        return result;
                    }
                    else {
                        // After the flag turns true, the method pauses a further second before
                        // reporting success.
                        Thread.sleep(1000);
                        Ln.d("fc_c2dm", "\tWIFI: waiting for status change.... - done");
                    }
                }
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}

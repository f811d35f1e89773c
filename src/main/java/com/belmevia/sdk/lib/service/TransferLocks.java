package com.belmevia.sdk.lib.service;

import com.belmevia.sdk.pub.util.SimpleLock;

/**
 * A process-wide pair of locks. The wifi-connected lock is set when the connectivity service
 * sees the network connect; NetworkUtils waits on it after reconnecting the wifi.
 */
public class TransferLocks {
    private static final TransferLocks instance = new TransferLocks();
    private final SimpleLock primaryLock = new SimpleLock(false);
    private final SimpleLock wifiConnectedLock = new SimpleLock(false);


    public static final TransferLocks getInstance() {
        return instance;
    }

    public SimpleLock getPrimaryLock() {
        return primaryLock;
    }

    public SimpleLock getWifiConnectedLock() {
        return wifiConnectedLock;
    }

    /**
     * Puts both locks back to false, the value they start with.
     */
    public void resetLocks() {
        this.primaryLock.setValue(false);
        this.wifiConnectedLock.setValue(false);
    }
}

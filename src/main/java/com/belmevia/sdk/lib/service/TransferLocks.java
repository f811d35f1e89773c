package com.belmevia.sdk.lib.service;

import com.belmevia.sdk.pub.util.SimpleLock;

/**
 * A process-wide pair of locks.
 */
public class TransferLocks {
    private static final TransferLocks instance = new TransferLocks();
    private final SimpleLock primaryLock = new SimpleLock(false);
    private final SimpleLock secondaryLock = new SimpleLock(false);


    public static final TransferLocks getInstance() {
        return instance;
    }

    public SimpleLock getPrimaryLock() {
        return primaryLock;
    }

    public SimpleLock getSecondaryLock() {
        return secondaryLock;
    }

    /**
     * Puts both locks back to false, the value they start with.
     */
    public void resetLocks() {
        this.primaryLock.setValue(false);
        this.secondaryLock.setValue(false);
    }
}

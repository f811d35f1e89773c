/*
 * Holds a shared on/off flag that turns itself back on five minutes after being disabled, plus a
 * local-only switch that reports false.
 */
package com.belmevia.sdk.lib.offers;

public class OfferThrottle {
    private static OfferThrottle instance = new OfferThrottle();
    private boolean enabled = true;
    private long disabledAt = 0L;
    public static OfferThrottle getInstance() {
        return instance;
    }

    public boolean isLocalOnly() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if(!enabled) {
            disabledAt = System.currentTimeMillis();
        }
    }

    public boolean isEnabled() {
        // 300000 ms is five minutes after the last disable.
        if(System.currentTimeMillis() > disabledAt + 300000L) {
            enabled = true;
        }
        return enabled;
    }
}

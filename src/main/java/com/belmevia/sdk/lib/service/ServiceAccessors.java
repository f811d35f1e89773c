package com.belmevia.sdk.lib.service;

import com.belmevia.sdk.lib.ringback.CallData;
import com.belmevia.sdk.lib.ringback.callin.CallInInfo;
import com.belmevia.sdk.lib.settings.BooleanStore;
import com.belmevia.sdk.lib.polling.CreditStore;
import com.belmevia.sdk.lib.groupcall.GroupCallClaims;
import com.belmevia.sdk.lib.provider.connectivity.ConnectivityProvider;
import com.belmevia.sdk.lib.provider.presence.PresenceProvider;
import com.belmevia.sdk.lib.provider.profile.ProfileProvider;
import com.belmevia.sdk.lib.offers.MetaOfferProvider;

/**
 * Each accessor returns the type in its signature. The method name does not describe what comes
 * back.
 */
public class ServiceAccessors {
    /**
     * Returns the PresenceProvider singleton without going through the mediator.
     */
    public static PresenceProvider getSettingsStore() {
        return PresenceProvider.getInstance();
    }

    public static ProfileProvider getContactStore() {
        // This and the following mediator-based accessors assume the event handler exists. Only
        // getPresenceManager checks it and returns null when it is missing.
        return C2CallServiceMediator.getInstance().getEventHandler().getUserProfileData();
    }

    public static CallData getNetworkMonitor() {
        return C2CallServiceMediator.getInstance().getEventHandler().getCallData();
    }

    public static CallInInfo getNetworkState() {
        return C2CallServiceMediator.getInstance().getEventHandler().getIncomingCallData();
    }

    public static CreditStore getMessageDatabase() {
        return C2CallServiceMediator.getInstance().getEventHandler().getCreditsData();
    }

    public static CreditStore credit() {
        return getMessageDatabase();
    }

    public static CreditStore getCreditProvider() {
        return getMessageDatabase();
    }

    public static ConnectivityProvider getCallManager() {
        return C2CallServiceMediator.getInstance().getEventHandler().getNotifyStatusData();
    }

    public static BooleanStore getMediaManager() {
        return C2CallServiceMediator.getInstance().getEventHandler().getFinishedInitState();
    }

    public static GroupCallClaims getPresenceManager() {
        return C2CallServiceMediator.getInstance().getEventHandler() == null ? null : C2CallServiceMediator.getInstance().getEventHandler().getGroupCallData();
    }

    /**
     * Returns the MetaOfferProvider singleton without going through the mediator.
     */
    public static MetaOfferProvider getClientConfig() {
        return MetaOfferProvider.getInstance();
    }
}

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
 * Static shortcuts to the event handler's data providers (each accessor is named after the
 * event handler's getter it calls) and to the presence and meta offer provider singletons.
 */
public class ServiceAccessors {
    /**
     * Returns the PresenceProvider singleton without going through the mediator.
     */
    public static PresenceProvider getPresenceProvider() {
        return PresenceProvider.getInstance();
    }

    public static ProfileProvider getUserProfileData() {
        // This and the following mediator-based accessors assume the event handler exists. Only
        // getGroupCallData checks it and returns null when it is missing.
        return C2CallServiceMediator.getInstance().getEventHandler().getUserProfileData();
    }

    public static CallData getCallData() {
        return C2CallServiceMediator.getInstance().getEventHandler().getCallData();
    }

    public static CallInInfo getIncomingCallData() {
        return C2CallServiceMediator.getInstance().getEventHandler().getIncomingCallData();
    }

    public static CreditStore getCreditsData() {
        return C2CallServiceMediator.getInstance().getEventHandler().getCreditsData();
    }

    public static ConnectivityProvider getNotifyStatusData() {
        return C2CallServiceMediator.getInstance().getEventHandler().getNotifyStatusData();
    }

    public static BooleanStore getFinishedInitState() {
        return C2CallServiceMediator.getInstance().getEventHandler().getFinishedInitState();
    }

    public static GroupCallClaims getGroupCallData() {
        return C2CallServiceMediator.getInstance().getEventHandler() == null ? null : C2CallServiceMediator.getInstance().getEventHandler().getGroupCallData();
    }

    /**
     * Returns the MetaOfferProvider singleton without going through the mediator.
     */
    public static MetaOfferProvider getMetaOfferProvider() {
        return MetaOfferProvider.getInstance();
    }
}

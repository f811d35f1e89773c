package com.belmevia.sdk.lib.ringback;

/**
 * The call-state provider the service registers: the timed call state.
 */
public class CallDataProvider extends TimedCallState {
}

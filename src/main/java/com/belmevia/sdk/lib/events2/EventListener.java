/*
 * Callback that EventDispatcher invokes with each value passed to setValue.
 */
package com.belmevia.sdk.lib.events2;

public interface EventListener<ArgType> {
	void onEvent(ArgType arg);
}

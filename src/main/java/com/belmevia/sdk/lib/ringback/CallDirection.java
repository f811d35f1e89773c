/*
 * Direction of a call, stored and printed by ActiveCallHandler.
 */
package com.belmevia.sdk.lib.ringback;

public enum CallDirection {
	In,
	Out,
}

package com.belmevia.sdk.pub.core;

/**
 * How an SDK screen is opened: as activity, as fragment in a fragment activity, as popup, or
 * chosen by the start control.
 */
public enum StartType {
	Activity,
	FragmentActivity,
	Popup,
	Auto
}

/*
 * Event carrying a resolution list and an int index into that list, both set at construction. The
 * index is not checked against the list's size.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.common.SCResolutionList;

/**
 * The video resolution changed.
 */
public class SCVideoResolutionEvent extends SCBaseEvent {
	private final SCResolutionList _resolutions;
	private final int _index;

	public SCVideoResolutionEvent(SCResolutionList resolutions, int index) {
		_resolutions = resolutions;
		_index = index;
	}

	public SCResolutionList getResolutions() {
		return _resolutions;
	}

	public int getIndex() {
		return _index;
	}
}

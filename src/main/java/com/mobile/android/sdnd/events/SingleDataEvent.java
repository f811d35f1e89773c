package com.mobile.android.sdnd.events;

import com.belmevia.sdk.pub.eventbus.events.SCSingleValueEvent;

/**
 * An app event carrying one value.
 */
public class SingleDataEvent<T> extends SCSingleValueEvent<T> {
	public SingleDataEvent(T data) {
		super(data);
	}
}

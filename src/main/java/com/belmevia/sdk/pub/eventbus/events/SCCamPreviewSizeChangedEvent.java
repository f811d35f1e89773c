/*
 * Carries the new preview size as a Dimension value.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.util.Dimension;

/**
 * The camera preview size changed.
 */
public class SCCamPreviewSizeChangedEvent extends SCSingleValueEvent<Dimension> {

	public SCCamPreviewSizeChangedEvent(Dimension value) {
		super(value);
	}
}

/*
 * Event of type CamPreviewSizeChanged that always has source APP and carries the new camera
 * preview size as a Dimension.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.util.Dimension;

public class CamPreviewSizeChangeEvent extends SCEvent {
	private final Dimension _dimension;

	public CamPreviewSizeChangeEvent(Dimension dimension) {
		super(C2CallEventType.CamPreviewSizeChanged, SCEventSource.APP);
		_dimension = dimension;
	}

	public Dimension getDimension() {
		return _dimension;
	}
}

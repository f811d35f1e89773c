package com.belmevia.sdk.pub.core;

import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Applies a filter of type F to camera frames before they are encoded.
 */
public interface IVideoFilterHandler<F> {
	F createDefaultFilter();

	boolean filter(byte[] data, int width, int height);

	void setFilter(F filter);

	void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical);

	void init();

	void destroy();
}

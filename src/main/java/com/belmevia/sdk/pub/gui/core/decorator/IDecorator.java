package com.belmevia.sdk.pub.gui.core.decorator;

/**
 * Fills a controller's views from its data.
 */
public interface IDecorator<T> {
	void decorate(T controller);
}

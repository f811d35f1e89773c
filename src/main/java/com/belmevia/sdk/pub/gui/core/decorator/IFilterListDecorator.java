/*
 * Decorator that also draws the filter display area of a filter list.
 */
package com.belmevia.sdk.pub.gui.core.decorator;

public interface IFilterListDecorator<T> extends IDecorator<T> {
	void onDecorateContainerFilterDisplay(T controller);
}

package com.belmevia.sdk.pub.util;

import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;

/**
 * Builds the filter a list applies to its items of type T with id type ID.
 */
public interface IFilterProvider<T, ID> {
	IBaseFilter<T, ID> onCreateFilter();
}

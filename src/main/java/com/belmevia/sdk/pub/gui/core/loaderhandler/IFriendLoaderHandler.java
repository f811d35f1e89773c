/*
 * Friend list loader handler whose results can be narrowed by a text query and a filter mask.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

public interface IFriendLoaderHandler<L> extends ILoaderhandler<L> {
	String getFilterQuery();
	int getFilterMask();
	void setFilterMask(int filterMask);
	void setFilterQuery(String filterQuery);
}

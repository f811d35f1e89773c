/*
 * Declares a board list loader handler with filter settings (query, bit mask, user id), a row
 * limit that can be raised by a step, a restart, and a result count taken without the limit.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

public interface IBoardLoaderHandler<L> extends ILoaderhandler<L> {
	void setFilterQuery(String filterQuery);
	void setFilterMask(int mask);
	void setFilterUserId(String userid);
	void setLimit(int limit);
	int getLimit();
	void incLimit(int inc);
	void restart(boolean filter, String userid);
	long getNoLimitResultCount();
	String getFilterUserid();
	String getFilterQuery();
	int getFilterMask();
}

/*
 * Group detail loader handler that is given the group to load and the list mode to show it in.
 */
package com.belmevia.sdk.pub.gui.core.loaderhandler;

import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.gui.core.common.SCListModus;
import com.belmevia.sdk.pub.gui.core.controller.ILoaderhandler;

public interface IGroupDetailLoaderHandler<L> extends ILoaderhandler<L> {
	void setListModus(SCListModus modus);
	void setGroup(SCFriendGroup group);
}

/*
 * Controller contract for the offer list screen. initItemController takes the row layout, row view
 * description and row controller factory that the three getters expose, and onCreateListAdapter
 * receives the same three values to build the list adapter. refresh sits beside onPreRefresh,
 * onRefresh and onPostRefresh, each given the offers keyed by String.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.app.Activity;
import android.widget.ListAdapter;

import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;

import java.util.Map;

public interface IOfferwallController extends IController<IOfferwallViewHolder> {
	void initItemController(int itemLayout, SCViewDescription itemViewDescription, IOfferwallItemControllerFactory factory);
	int getItemLayout();
	SCViewDescription getItemViewDescription();
	IOfferwallItemControllerFactory getItemControllerFactory();
	ListAdapter onCreateListAdapter(Activity activity, int layoutId, SCViewDescription viewDescription, IOfferwallItemControllerFactory itemControllerFactory);
	void refresh();
	void onRefresh(Map<String, Offer> items);
	void onPreRefresh(Map<String, Offer> items);
	void onPostRefresh(Map<String, Offer> items);
}

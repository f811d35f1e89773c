/*
 * Offer list adapter built on SCBaseControllerArrayAdapter. Row controllers come from the item
 * controller factory passed in, every row gets its own SCOfferwallItemDecorator, and getGroupName
 * supplies the key the base class groups rows by.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.adapter;

import android.app.Activity;

import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerArrayAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemController;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;
import com.belmevia.sdk.pub.gui.offerwallitem.decorator.SCOfferwallItemDecorator;

import java.util.ArrayList;

/**
 * Offer list; rows are grouped by the offer network's display name.
 */
public class SCOfferwallAdapter extends SCBaseControllerArrayAdapter<Offer, IOfferwallItemController, IOfferwallItemControllerFactory,
	IDecorator<IOfferwallItemController>> {

	public SCOfferwallAdapter(Activity context, int layoutId, SCViewDescription vd, IOfferwallItemControllerFactory factory) {
		// Starts from a fresh empty ArrayList owned by this adapter; the layout, factory and
		// description are passed through unchanged.
		super(context, new ArrayList<Offer>(), layoutId, factory, vd, 0);
	}

	@Override
	protected IDecorator<IOfferwallItemController> onCreateDecorator(IOfferwallItemController controller) {
		// A new decorator is created for each controller, so rows share no decorator instance.
		return new SCOfferwallItemDecorator();
	}

	@Override
	protected String getGroupName(Offer item) {
		// Rows with equal strings returned here fall into the same group.
		return item.getNetworkName(true);
	}
}

/*
 * Controls one offerwall list row bound to an Offer. It gives the base picture-list controller its
 * decorator and view holder, and on a tap of the main view logs a click to Flurry, tagged with the
 * offer's provider name, then opens the offer's URL with this controller's context.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.offerwallitem.decorator.SCOfferwallItemDecorator;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCOfferwallItemController extends
		SCBasePictureListItemController<Offer, IOfferwallItemViewHolder>
		implements IOfferwallItemController {

	public SCOfferwallItemController(View itemView, SCViewDescription desc, Offer data) {
		super(itemView, desc, data);
	}

	@Override
	protected IDecorator onCreateDecorator() {
		return new SCOfferwallItemDecorator();
	}

	@Override
	public void onMainViewClick(View v) {
		final Offer data = getData();
		
		Ln.d("fc_tmp", "DefaultOfferwallItemMediator.onMainViewClick() - data: %s", data);
		
		// With no bound offer the tap does nothing: no event is logged and nothing is opened.
		if (data != null) {
			Flurry.onEvent(FlurryEventType.OfferWallClicked, "Provider", data.getNetworkName(false));
			data.openUrl(getContext());
		}
	}

	@Override
	protected void onBindViewHolder(IOfferwallItemViewHolder vh) {
		super.onBindViewHolder(vh);
	}

	@Override
	protected IOfferwallItemViewHolder onCreateViewHolder(View mainView, SCViewDescription d) {
		// The holder is built over the row's main view together with its view description.
		return new SCOfferwallItemViewHolder(mainView, d);
	}

}

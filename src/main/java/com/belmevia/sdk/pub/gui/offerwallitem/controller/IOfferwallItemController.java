/*
 * Row controller type for one Offer: a picture list item controller bound to an
 * IOfferwallItemViewHolder.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.pub.gui.core.controller.IPictureListItemController;

public interface IOfferwallItemController extends IPictureListItemController<Offer, IOfferwallItemViewHolder> {
}

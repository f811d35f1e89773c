/*
 * Names the list item controller factory type that builds IOfferwallItemController rows from Offer
 * data.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;

public interface IOfferwallItemControllerFactory extends IListItemControllerFactory<Offer, IOfferwallItemController> {
}

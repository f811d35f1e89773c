/*
 * Controller type of the filterable contacts list, with no members of its own.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListController;

public interface IContactsController extends IFilterListController<IContactsViewHolder> {
}

/*
 * Views of the contacts list: the shared filter list views and nothing more.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public interface IContactsViewHolder extends IFilterListViewHolder {
}

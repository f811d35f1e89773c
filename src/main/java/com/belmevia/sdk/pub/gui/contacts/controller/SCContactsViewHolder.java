/*
 * Finds the contacts screen's list and filter views through the shared filter list keys; it adds
 * no views of its own.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCContactsViewHolder extends SCBaseFilterListViewHolder implements IContactsViewHolder {

	public SCContactsViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}

}

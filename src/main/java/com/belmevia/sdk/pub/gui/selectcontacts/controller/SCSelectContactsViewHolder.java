/*
 * Looks up the submit button through the view description, on top of the views found by the base
 * list view holder.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCSelectContactsViewHolder extends SCBaseListViewHolder implements ISelectContactsViewHolder {
	/**
	 * Set once when the class loads; the view description must map this index to the submit button
	 * for it to be found.
	 */
	public static final int VD_BUTTON_SUBMIT = nextVdIndex();

	private final View _btnSubmit;

	public SCSelectContactsViewHolder(View root, SCViewDescription vd) {
		super(root, vd);
		// Looked up once here; the getter returns this same view every time.
		_btnSubmit = vd.getView(root, VD_BUTTON_SUBMIT);
	}

	@Override
	public View getItemButtonSubmit() {
		return _btnSubmit;
	}
}

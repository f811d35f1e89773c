/*
 * Adds a country edit field to the SDK profile view holder, looked up through the same view
 * description.
 */
package com.mobile.android.sdnd.common.ui.data.profile;

import android.view.View;
import android.widget.EditText;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileViewHolder;

/**
 * The SDK profile view holder plus the country field.
 */
public class ProfileViewHolder extends SCProfileViewHolder {
	/**
	 * Fixed once when the class loads; the constructor passes it to vd to find the country view.
	 */
	public static final int VD_EDIT_COUNTRY = nextVdIndex();

	private final EditText _editCountry;

	public ProfileViewHolder(View root, SCViewDescription vd) {
		super(root, vd);
		_editCountry = (EditText) vd.getView(root, VD_EDIT_COUNTRY);
	}

	public EditText getItemEditCountry() {
		return _editCountry;
	}
}

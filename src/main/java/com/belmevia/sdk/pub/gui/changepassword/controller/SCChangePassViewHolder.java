/*
 * Resolves the three password fields and the save button once by their VD_ keys and returns the
 * stored references.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCChangePassViewHolder extends SCBaseViewHolder implements IChangePassViewHolder {

	public static final int VD_EDIT_OLD_PASS = nextVdIndex();
	public static final int VD_EDIT_NEW_PASS = nextVdIndex();
	public static final int VD_EDIT_RETYPE_PASS = nextVdIndex();
	public static final int VD_BUTTON_SAVE = nextVdIndex();

	private final TextView _editOldPass;
	private final TextView _editNewPass;
	private final TextView _editRetypePass;
	private final View _buttonSave;

	public SCChangePassViewHolder(View view, SCViewDescription vd) {
		super(vd);
		// The fields are typed as TextView, so the layout may supply EditTexts or any other
		// TextView subclass. A key mapped to a non-TextView throws ClassCastException here.
		_editOldPass = (TextView) vd.getView(view, VD_EDIT_OLD_PASS);
		_editNewPass = (TextView) vd.getView(view, VD_EDIT_NEW_PASS);
		_editRetypePass = (TextView) vd.getView(view, VD_EDIT_RETYPE_PASS);
		// The save button is kept as a plain View and needs no cast.
		_buttonSave = vd.getView(view, VD_BUTTON_SAVE);
	}

	@Override
	public TextView getItemEditOldPassword() {
		return _editOldPass;
	}

	@Override
	public TextView getItemEditNewPassword() {
		return _editNewPass;
	}

	@Override
	public TextView getItemEditRetypePassword() {
		return _editRetypePass;
	}

	@Override
	public View getItemButtonSave() {
		return _buttonSave;
	}

}

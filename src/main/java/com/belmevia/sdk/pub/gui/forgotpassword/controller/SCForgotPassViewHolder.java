/*
 * Looks up the forgot-password form's email field and submit button once, in the constructor,
 * through the view description. It then hands them out through the IForgotPassViewHolder getters.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForgotPassViewHolder extends SCBaseViewHolder implements IForgotPassViewHolder {
	public static final int VD_EDIT_EMAIL = nextVdIndex();
	public static final int VD_BUTTON_SUBMIT = nextVdIndex();

	private final TextView _editEmail;
	private final View _btnSubmit;

	public SCForgotPassViewHolder(View root, SCViewDescription vd) {
		super(vd);
		// The cast throws ClassCastException if the view found for this key is not a TextView. A
		// null lookup result passes through the cast.
		_editEmail = (TextView)vd.getView(root, VD_EDIT_EMAIL);
		_btnSubmit = vd.getView(root, VD_BUTTON_SUBMIT);
	}

	@Override
	public TextView getItemEditEmail() {
		return _editEmail;
	}

	@Override
	public View getItemButtonSubmit() {
		return _btnSubmit;
	}
}

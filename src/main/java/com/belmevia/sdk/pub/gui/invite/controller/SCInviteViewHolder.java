/*
 * Resolves the invite form's four text fields and submit button from the root once, by view
 * description keys. They are returned through IInviteViewHolder.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCInviteViewHolder extends SCBaseViewHolder implements IInviteViewHolder {
	/**
	 * Five keys are taken in declaration order when the class initializes, so reordering these
	 * lines changes their values.
	 */
	public static final int VD_EDIT_FIRSTNAME = nextVdIndex();
	public static final int VD_EDIT_LASTNAME = nextVdIndex();
	public static final int VD_EDIT_EMAIL = nextVdIndex();
	public static final int VD_EDIT_MESSAGE = nextVdIndex();
	public static final int VD_BUTTON_SUBMIT = nextVdIndex();

	private final TextView _editFirstname;
	private final TextView _editLastname;
	private final TextView _editEmail;
	private final TextView _editMessage;
	private final View _btnSubmit;

	public SCInviteViewHolder(View root, SCViewDescription vd) {
		super(vd);
		// Each TextView cast throws ClassCastException if the view found is of another type. A
		// null lookup passes through, and the matching getter then returns null.
		_editFirstname = (TextView)vd.getView(root, VD_EDIT_FIRSTNAME);
		_editLastname = (TextView)vd.getView(root, VD_EDIT_LASTNAME);
		_editEmail = (TextView)vd.getView(root, VD_EDIT_EMAIL);
		_editMessage = (TextView)vd.getView(root, VD_EDIT_MESSAGE);
		_btnSubmit = vd.getView(root, VD_BUTTON_SUBMIT);
	}

	@Override
	public TextView getItemEditFirstname() {
		return _editFirstname;
	}

	@Override
	public TextView getItemEditLastname() {
		return _editLastname;
	}

	@Override
	public TextView getItemEditEmail() {
		return _editEmail;
	}

	@Override
	public TextView getItemEditMessage() {
		return _editMessage;
	}

	@Override
	public View getItemButtonSubmit() {
		return _btnSubmit;
	}
}

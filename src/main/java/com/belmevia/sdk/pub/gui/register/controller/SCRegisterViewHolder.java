/*
 * Resolves the registration form's views under a root through the view description and serves them
 * through IRegisterViewHolder.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCRegisterViewHolder extends SCBaseViewHolder implements IRegisterViewHolder {
	/**
	 * Seven indices are drawn from nextVdIndex in declaration order at class initialization;
	 * getView uses each as the key for one field.
	 */
	public static final int VD_EDIT_EMAIL = nextVdIndex();
	public static final int VD_EDIT_FIRST_NAME = nextVdIndex();
	public static final int VD_EDIT_LAST_NAME = nextVdIndex();
	public static final int VD_EDIT_PASSWORD = nextVdIndex();
	public static final int VD_EDIT_PASSWORD_RETYPE = nextVdIndex();
	public static final int VD_CHOOSE_COUNTRY = nextVdIndex();
	public static final int VD_BUTTON_REGISTER = nextVdIndex();

	private final TextView _editEmail;
	private final TextView _editFirstname;
	private final TextView _editLastname;
	private final TextView _editPassword;
	private final TextView _editPasswordRetype;
	private final TextView _chooseCountry;
	private final View _btnRegister;

	public SCRegisterViewHolder(View root, SCViewDescription vd) {
		// The base class gets only the description; root is used just for the lookups below.
		super(vd);
		// Every field except the register button is cast to TextView, so an EditText or another
		// subclass fits, while an unrelated view type throws ClassCastException.
		_editEmail = (TextView)vd.getView(root, VD_EDIT_EMAIL);
		_editFirstname = (TextView)vd.getView(root, VD_EDIT_FIRST_NAME);
		_editLastname = (TextView)vd.getView(root, VD_EDIT_LAST_NAME);
		_editPassword = (TextView)vd.getView(root, VD_EDIT_PASSWORD);
		_editPasswordRetype = (TextView)vd.getView(root, VD_EDIT_PASSWORD_RETYPE);
		_chooseCountry = (TextView)vd.getView(root, VD_CHOOSE_COUNTRY);
		// The register button stays a plain View, so any clickable view can serve.
		_btnRegister = vd.getView(root, VD_BUTTON_REGISTER);
	}

	@Override
	public TextView getItemEditEmail() {
		return _editEmail;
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
	public TextView getItemEditPassword() {
		return _editPassword;
	}

	@Override
	public TextView getItemEditPasswordRetype() {
		return _editPasswordRetype;
	}

	@Override
	public TextView getItemChooseCountry() {
		return _chooseCountry;
	}

	@Override
	public View getItemButtonRegister() {
		return _btnRegister;
	}
}

/*
 * Resolves the login fields, buttons and remember-password switch from the root by fixed keys. It
 * wraps them in accessors that tolerate null, so a layout without the switch or a field still
 * works.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Login views. The login view description uses the fixed keys 1 to 5, so these constants keep
 * those values instead of taking them from nextVdIndex().
 */
public class SCLoginViewHolder extends SCBaseViewHolder implements ILoginViewHolder {
	public static final int VD_EDIT_USERNAME = 1;
	public static final int VD_EDIT_PASSWORD = 2;
	public static final int VD_BUTTON_LOGIN = 3;
	public static final int VD_BUTTON_FORGOT_PASSWORD = 4;
	public static final int VD_SWITCH_REMEMBER_PASSWORD = 5;

	private final TextView _editUsername;
	private final TextView _editPassword;
	private final View _btnLogin;
	private final View _btnForgotPassword;
	private final CompoundButton _switchRememberPassword;

	public SCLoginViewHolder(View root, SCViewDescription vd) {
		super(vd);
		// The casts throw ClassCastException if a key maps to a view of another type. A missing
		// view gives null, which the helpers below handle.
		_editUsername = (TextView)vd.getView(root, VD_EDIT_USERNAME);
		_editPassword = (TextView)vd.getView(root, VD_EDIT_PASSWORD);
		_btnLogin = vd.getView(root, VD_BUTTON_LOGIN);
		_btnForgotPassword = vd.getView(root, VD_BUTTON_FORGOT_PASSWORD);
		_switchRememberPassword = (CompoundButton)vd.getView(root, VD_SWITCH_REMEMBER_PASSWORD);
	}

	@Override
	public TextView getItemEditUsername() {
		return _editUsername;
	}

	@Override
	public TextView getItemEditPassword() {
		return _editPassword;
	}

	@Override
	public View getItemButtonLogin() {
		return _btnLogin;
	}

	@Override
	public View getItemButtonForgotPassword() {
		return _btnForgotPassword;
	}

	@Override
	public void setRememberPassword(boolean remember) {
		// Without a switch in the layout, the call is ignored.
		if(_switchRememberPassword != null) {
			_switchRememberPassword.setChecked(remember);
		}
	}

	@Override
	public boolean isRememberPasswordEnabled() {
		// A missing switch reads as not enabled. In such a layout, setRememberPassword(true)
		// followed by this call returns false.
		return _switchRememberPassword != null && _switchRememberPassword.isChecked();
	}

	@Override
	public String getUsername() {
		// The username is trimmed, so " user1 " becomes "user1". A missing field yields an empty
		// string.
		return _editUsername != null ? _editUsername.getText().toString().trim() : "";
	}

	@Override
	public String getPassword() {
		// The password is not trimmed, so leading or trailing spaces stay part of it.
		return _editPassword != null ? _editPassword.getText().toString() : "";
	}
}

/*
 * Resolves the call-forward form's save button, phone number field and on/off switch from the root
 * once, by view description keys. They are returned through IForwardViewHolder.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForwardViewHolder extends SCBaseViewHolder implements IForwardViewHolder {
	/**
	 * The three keys are taken in declaration order when the class initializes, so reordering
	 * these lines changes their values.
	 */
	public static final int VD_BUTTON_SAVE = nextVdIndex();
	public static final int VD_EDIT_PHONE_NUMBER = nextVdIndex();
	public static final int VD_SWITCH_ON_OFF = nextVdIndex();

	private final View _btnSave;
	private final TextView _editPhoneNumber;
	private final CompoundButton _switchOnOff;

	public SCForwardViewHolder(View root, SCViewDescription vd) {
		super(vd);
		_btnSave = vd.getView(root, VD_BUTTON_SAVE);
		// The casts throw ClassCastException if a key maps to a view of the wrong type.
		_editPhoneNumber = (TextView)vd.getView(root, VD_EDIT_PHONE_NUMBER);
		_switchOnOff = (CompoundButton)vd.getView(root, VD_SWITCH_ON_OFF);
	}

	@Override
	public View getItemButtonSave() {
		return _btnSave;
	}

	@Override
	public TextView getItemEditPhoneNumber() {
		return _editPhoneNumber;
	}

	@Override
	public CompoundButton getItemSwtichOnOff() {
		return _switchOnOff;
	}
}

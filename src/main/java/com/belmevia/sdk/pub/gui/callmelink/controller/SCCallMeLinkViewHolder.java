/*
 * Resolves the link text, activation switch and share button once by their VD_ keys and keeps them
 * for the getters.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallMeLinkViewHolder extends SCBaseViewHolder implements ICallMeLinkViewHolder {

	public static final int VD_TEXT_CALLME_LINK = nextVdIndex();
	public static final int VD_SWITCH_ACTIVATE = nextVdIndex();
	public static final int VD_BUTTON_SHARE = nextVdIndex();

	private final TextView _textLink;
	private final CompoundButton _switchActivate;
	private final View _buttonShare;

	public SCCallMeLinkViewHolder(View view, SCViewDescription vd) {
		super(vd);
		// The casts throw ClassCastException if a key maps to a view of another type. The share
		// button stays a plain View and needs no cast.
		_textLink = (TextView) vd.getView(view, VD_TEXT_CALLME_LINK);
		_switchActivate = (CompoundButton) vd.getView(view, VD_SWITCH_ACTIVATE);
		_buttonShare = vd.getView(view, VD_BUTTON_SHARE);
	}

	/**
	 * Getters return the references fixed in the constructor.
	 */
	@Override
	public TextView getItemTextCallMeLink() {
		return _textLink;
	}

	@Override
	public CompoundButton getItemSwitchActivate() {
		return _switchActivate;
	}

	@Override
	public View getItemButtonShare() {
		return _buttonShare;
	}

}

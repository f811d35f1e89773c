/*
 * Resolves all thirteen contact-detail views once, when the holder is built, by passing each VD_
 * key to the view description, and returns the stored references from the getters. The superclass
 * constructor resolves the picture views first.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCContactDetailViewHolder extends SCBasePictureViewHolder implements IContactDetailViewHodler {

	/**
	 * These are keys for vd.getView. The controller binds click listeners to the call, video,
	 * message, invite, add-number and save buttons found under them.
	 */
	public static final int VD_TEXT_USERNAME = nextVdIndex();
	public static final int VD_TEXT_ONLINE_STATUS = nextVdIndex();
	public static final int VD_TEXT_EMAIL = nextVdIndex();
	public static final int VD_ICON_FAVORITE = nextVdIndex();
	public static final int VD_BUTTON_VIDEO_CALL = nextVdIndex();
	public static final int VD_BUTTON_CALL = nextVdIndex();
	public static final int VD_BUTTON_MESSAGE = nextVdIndex();
	public static final int VD_BUTTON_INVITE = nextVdIndex();
	public static final int VD_BUTTON_ADD_NUMBER = nextVdIndex();
	public static final int VD_BUTTON_SAVE = nextVdIndex();
	public static final int VD_SECTION_ADD_NUMBER = nextVdIndex();
	public static final int VD_TABLE_PROFILE_NUMBERS = nextVdIndex();
	public static final int VD_TABLE_EXTRA_NUMBETRS = nextVdIndex();

	private final TextView _textUserName;
	private final TextView _textOnlineStatus;
	private final TextView _textEmail;
	/**
	 * Buttons, the favourite icon and the add-number section are kept as plain Views, so any view
	 * type fits and no cast can fail for them.
	 */
	private final View _iconFavorite;
	private final View _buttonVideoCall;
	private final View _buttonCall;
	private final View _buttonMessage;
	private final View _buttonInvite;
	private final View _buttonAddNumber;
	private final View _buttonSave;
	private final View _sectionAddNumber;
	private final TableLayout _tableProfileNumbers;
	private final TableLayout _tableExtraNumbers;

	public SCContactDetailViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
		// The three labels must map to TextViews; a view of another type throws ClassCastException
		// here, while a null result stays null.
		_textUserName = (TextView) vd.getView(view, VD_TEXT_USERNAME);
		_textOnlineStatus = (TextView) vd.getView(view, VD_TEXT_ONLINE_STATUS);
		_textEmail = (TextView) vd.getView(view, VD_TEXT_EMAIL);
		_iconFavorite = vd.getView(view, VD_ICON_FAVORITE);
		_buttonVideoCall = vd.getView(view, VD_BUTTON_VIDEO_CALL);
		_buttonCall = vd.getView(view, VD_BUTTON_CALL);
		_buttonMessage = vd.getView(view, VD_BUTTON_MESSAGE);
		_buttonInvite = vd.getView(view, VD_BUTTON_INVITE);
		_buttonAddNumber = vd.getView(view, VD_BUTTON_ADD_NUMBER);
		_buttonSave = vd.getView(view, VD_BUTTON_SAVE);
		_sectionAddNumber = vd.getView(view, VD_SECTION_ADD_NUMBER);
		// Both number tables are cast to TableLayout, so the layout must supply a TableLayout or a
		// subclass under these keys.
		_tableProfileNumbers = (TableLayout) vd.getView(view, VD_TABLE_PROFILE_NUMBERS);
		_tableExtraNumbers = (TableLayout) vd.getView(view, VD_TABLE_EXTRA_NUMBETRS);
	}

	@Override
	public TextView getItemTextUserName() {
		return _textUserName;
	}

	@Override
	public TextView getItemTextOnlineStatus() {
		return _textOnlineStatus;
	}

	@Override
	public TextView getItemTextEmail() {
		return _textEmail;
	}

	@Override
	public View getItemIconFavorite() {
		return _iconFavorite;
	}

	@Override
	public View getItemButtonVideoCall() {
		return _buttonVideoCall;
	}

	@Override
	public View getItemButtonCall() {
		return _buttonCall;
	}

	@Override
	public View getItemButtonMessage() {
		return _buttonMessage;
	}

	@Override
	public View getItemButtonInvite() {
		return _buttonInvite;
	}

	@Override
	public View getItemButtonAddNumber() {
		return _buttonAddNumber;
	}

	@Override
	public View getItemButtonSave() {
		return _buttonSave;
	}

	@Override
	public View getItemSectionAddNumber() {
		return _sectionAddNumber;
	}

	/**
	 * Getters return the final references fixed in the constructor, so a later change to the
	 * layout is not picked up.
	 */
	@Override
	public TableLayout getItemTableProfileNumbers() {
		return _tableProfileNumbers;
	}

	@Override
	public TableLayout getItemTableExtraNumbers() {
		return _tableExtraNumbers;
	}

}

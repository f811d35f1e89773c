/*
 * Resolves every profile screen view under the root through the view description, keeps each in a
 * final field and serves them through the IProfileViewHolder getters. The picture views come from
 * SCBasePictureViewHolder, which is constructed first with the same root and description. Each
 * getter simply returns the field that the constructor filled with the matching VD_ index.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCProfileViewHolder extends SCBasePictureViewHolder implements IProfileViewHolder {
	/**
	 * Indices are drawn from nextVdIndex in declaration order during class initialization; each is
	 * the key getView uses to find one field below.
	 */
	public static final int VD_PICTURE_OVERLAY = nextVdIndex();
	public static final int VD_EDIT_FIRST_NAME = nextVdIndex();
	public static final int VD_EDIT_LAST_NAME = nextVdIndex();
	public static final int VD_BUTTON_CHANGE_PASSWORD = nextVdIndex();
	public static final int VD_BUTTON_CALL_FORWARD = nextVdIndex();
	public static final int VD_BUTTON_CALLME_LINK = nextVdIndex();
	public static final int VD_BUTTON_MANAGE_DID = nextVdIndex();
	public static final int VD_BUTTON_OWN_NUMBER = nextVdIndex();
	public static final int VD_BUTTON_CREDIT = nextVdIndex();
	public static final int VD_BUTTON_CONFIRM_EMAIL = nextVdIndex();
	public static final int VD_TEXT_EMAIL = nextVdIndex();
	/**
	 * This index is the key for the view that getItemEmailUnconfirmed returns.
	 */
	public static final int VD_TEXT_EMAIL_UNCONFIRMED = nextVdIndex();
	public static final int VD_EDIT_PHONE_WORK = nextVdIndex();
	public static final int VD_EDIT_PHONE_MOBILE = nextVdIndex();
	public static final int VD_EDIT_PHONE_HOME = nextVdIndex();
	public static final int VD_EDIT_PHONE_OTHER = nextVdIndex();
	public static final int VD_BUTTON_SAVE = nextVdIndex();

	private final View _pictureOverlay;
	private final TextView _editFirstName;
	private final TextView _editLastName;
	private final View _btnChangePassword;
	private final View _btnCallForward;
	private final View _btnCallmeLink;
	private final TextView _btnManageDID;
	private final TextView _btnOwnNumber;
	private final TextView _btnCredit;
	private final View _btnConfirmEmail;
	private final TextView _textEmail;
	private final View _emailUnconfirmed;
	private final TextView _editPhoneWork;
	private final TextView _editPhoneMobile;
	private final TextView _editPhoneHome;
	private final TextView _editPhoneOther;
	private final View _btnSave;

	public SCProfileViewHolder(View root, SCViewDescription vd) {
		// The base constructor resolves the picture views before any of these lookups.
		super(root, vd);
		// Plain View fields take no cast, so any view type fits them; the TextView fields need a
		// TextView or a subclass such as EditText, or the cast throws ClassCastException.
		_pictureOverlay = vd.getView(root, VD_PICTURE_OVERLAY);
		_editFirstName = (TextView)vd.getView(root, VD_EDIT_FIRST_NAME);
		_editLastName = (TextView)vd.getView(root, VD_EDIT_LAST_NAME);
		_btnChangePassword = vd.getView(root, VD_BUTTON_CHANGE_PASSWORD);
		_btnCallForward = vd.getView(root, VD_BUTTON_CALL_FORWARD);
		_btnCallmeLink = vd.getView(root, VD_BUTTON_CALLME_LINK);
		// The manage DID, own number and credit buttons are typed as TextView so code can set
		// their text, while the other buttons stay plain Views.
		_btnManageDID = (TextView)vd.getView(root, VD_BUTTON_MANAGE_DID);
		_btnOwnNumber = (TextView)vd.getView(root, VD_BUTTON_OWN_NUMBER);
		_btnCredit = (TextView)vd.getView(root, VD_BUTTON_CREDIT);
		_btnConfirmEmail = vd.getView(root, VD_BUTTON_CONFIRM_EMAIL);
		_textEmail = (TextView)vd.getView(root, VD_TEXT_EMAIL);
		// Found with VD_TEXT_EMAIL_UNCONFIRMED but stored as a plain View, so it needs no
		// particular view type.
		_emailUnconfirmed = vd.getView(root, VD_TEXT_EMAIL_UNCONFIRMED);
		// The four phone fields use their own indices in work, mobile, home, other order, matching
		// their getters.
		_editPhoneWork = (TextView)vd.getView(root, VD_EDIT_PHONE_WORK);
		_editPhoneMobile = (TextView)vd.getView(root, VD_EDIT_PHONE_MOBILE);
		_editPhoneHome = (TextView)vd.getView(root, VD_EDIT_PHONE_HOME);
		_editPhoneOther = (TextView)vd.getView(root, VD_EDIT_PHONE_OTHER);
		// The save button is kept as a plain View, so any clickable view can serve.
		_btnSave = vd.getView(root, VD_BUTTON_SAVE);
	}

	@Override
	public View getItemPictuerOverlay() {
		return _pictureOverlay;
	}

	@Override
	public TextView getItemEditFirstName() {
		return _editFirstName;
	}

	@Override
	public TextView getItemEditLastName() {
		return _editLastName;
	}

	@Override
	public View getItemButtonChangePassword() {
		return _btnChangePassword;
	}

	@Override
	public View getItemButtonCallForward() {
		return _btnCallForward;
	}

	@Override
	public View getItemButtonCallmeLink() {
		return _btnCallmeLink;
	}

	@Override
	public TextView getItemButtonManageDID() {
		return _btnManageDID;
	}

	@Override
	public TextView getItemButtonOwnNumber() {
		return _btnOwnNumber;
	}

	@Override
	public TextView getItemButtonCredit() {
		return _btnCredit;
	}

	@Override
	public View getItemButtonConfirmEmail() {
		return _btnConfirmEmail;
	}

	@Override
	public TextView getItemTextEmail() {
		return _textEmail;
	}

	@Override
	public View getItemEmailUnconfirmed() {
		return _emailUnconfirmed;
	}

	@Override
	public TextView getItemEditPhoneWork() {
		return _editPhoneWork;
	}

	@Override
	public TextView getItemEditPhoneMobile() {
		return _editPhoneMobile;
	}

	@Override
	public TextView getItemEditPhoneHome() {
		return _editPhoneHome;
	}

	@Override
	public TextView getItemEditPhoneOther() {
		return _editPhoneOther;
	}

	@Override
	public View getItemButtonSave() {
		return _btnSave;
	}
}

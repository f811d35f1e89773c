/*
 * Binds the views of a group detail screen to fields so a controller and decorator can reach them
 * through the IGroupDetailViewHolder getters. Each view gets an index constant at class load, and
 * the constructor resolves every index against the inflated root through the SCViewDescription.
 * Picture handling comes from SCBasePictureViewHolder, whose constructor runs first. After
 * construction the fields only change if outside code assigns them, since they are public and
 * non-final.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCGroupDetailViewHolder extends SCBasePictureViewHolder implements IGroupDetailViewHolder {
	
	/**
	 * Each index constant takes the next value from nextVdIndex during static initialisation, in
	 * the order declared here; a layout description must map views to these same values.
	 */
	public static final int VD_EDIT_GROUP_NAME = nextVdIndex();
	public static final int VD_TEXT_MODERATOR = nextVdIndex();
	public static final int VD_TEXT_ONLINE_STATUS = nextVdIndex();
	public static final int VD_BUTTON_EDIT = nextVdIndex();
	
	public static final int VD_BUTTON_VIDEO_CALL = nextVdIndex();
	public static final int VD_BUTTON_CALL = nextVdIndex();
	public static final int VD_BUTTON_MESSAGE = nextVdIndex();
	
	public static final int VD_LIST_MEMBERS = nextVdIndex();
	public static final int VD_CHECKBOX_SECURE = nextVdIndex();

	public EditText _editGroupName;
	public TextView _textOnlineStatus;
	public TextView _textModerator;
	public View _buttonVideoCall;
	public View _buttonCall;
	public View _buttonMessage;
	public View _buttonEdit;
	public ListView _listMembers;
	public CompoundButton _cbSecure;

	/**
	 * The base constructor runs first, so inherited picture views are resolved before these
	 * lookups.
	 */
	public SCGroupDetailViewHolder(final View root, final SCViewDescription vd) {
		super(root, vd);

		// The casts fail with ClassCastException if the description maps an index to a view of
		// another type; a null result is kept, because casting null succeeds.
		_editGroupName = (EditText)vd.getView(root, VD_EDIT_GROUP_NAME);

        _textOnlineStatus = (TextView)vd.getView(root, VD_TEXT_ONLINE_STATUS);
        _textModerator = (TextView)vd.getView(root, VD_TEXT_MODERATOR);

        // Buttons stay plain View, so any clickable view type can serve as a button.
        _buttonVideoCall = vd.getView(root, VD_BUTTON_VIDEO_CALL);
        _buttonCall = vd.getView(root, VD_BUTTON_CALL);
        _buttonMessage = vd.getView(root, VD_BUTTON_MESSAGE);
        _buttonEdit = vd.getView(root, VD_BUTTON_EDIT);

        _listMembers = (ListView)vd.getView(root, VD_LIST_MEMBERS);
		_cbSecure = (CompoundButton)vd.getView(root, VD_CHECKBOX_SECURE);

	}

	/**
	 * This and the following getters return the fields as the constructor set them.
	 */
	@Override
	public EditText getItemEditGroupName() {
		return _editGroupName;
	}
	
	@Override
	public TextView getItemTextModerator() {
		return _textModerator;
	}

	@Override
	public TextView getItemTextOnlineStatus() {
		return _textOnlineStatus;
	}

	@Override
	public View getItemButtonEdit() {
		return _buttonEdit;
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
	public ListView getItemListMembers() {
		return _listMembers;
	}

	@Override
	public CompoundButton getItemCheckboxSecure() {
		return _cbSecure;
	}
}

/*
 * Finds the favorite icon, the details button and the selection check box through the view
 * description, on top of the base contact row views. The getters return these views as they were
 * found at construction.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemViewHolder;

/**
 * Friend row with a selection check box.
 */
public class SCSelectFriendListItemViewHolder extends BaseContactListItemViewHolder implements ISelectContactItemViewHolder {
	/**
	 * Each index is set once, in declaration order, when the class loads.
	 * SCSelectContactItemViewHolder inherits these same indices, so contact rows need the same
	 * description entries.
	 */
	public static final int VD_FAVORITE = nextVdIndex();
	public static final int VD_BUTTON_DETAILS = nextVdIndex();
	public static final int VD_SWITCH_SELECTED = nextVdIndex();

	private final ImageView _iconFavorite;
	private final View _buttonDetails;
	private final CompoundButton _checkBox;

	public SCSelectFriendListItemViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
		// The ImageView and CompoundButton casts throw ClassCastException during construction if
		// the view found is of another type. A null result passes the cast.
		_iconFavorite = (ImageView)vd.getView(view, VD_FAVORITE);
		_buttonDetails = vd.getView(view, VD_BUTTON_DETAILS);
		_checkBox = (CompoundButton)vd.getView(view, VD_SWITCH_SELECTED);
	}

	@Override
	public ImageView getItemFavoriteIcon() {
		return _iconFavorite;
	}

	@Override
	public View getItemButtonDetails() {
		return _buttonDetails;
	}

	@Override
	public CompoundButton getItemCheckBox() {
		return _checkBox;
	}
}

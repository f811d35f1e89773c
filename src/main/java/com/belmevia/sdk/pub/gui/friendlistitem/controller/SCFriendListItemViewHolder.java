/*
 * Extends the base contact row holder with a favorite icon, a details button and a secure icon.
 * Each view is looked up once in the constructor through the view description. The varargs
 * constructor wraps the id arrays in a new SCViewDescription and delegates.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.view.View;
import android.widget.ImageView;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemViewHolder;

public class SCFriendListItemViewHolder extends BaseContactListItemViewHolder implements IFriendListItemViewHolder {

	/**
	 * Indexes are taken from nextVdIndex in declaration order at class initialization. Each one
	 * selects which id the view description uses for that lookup.
	 */
	public final static int VD_FAVORITE = nextVdIndex();
	public final static int VD_BUTTON_DETAILS = nextVdIndex();
	public final static int VD_SECURE = nextVdIndex();

	private final ImageView _iconFavorite;
	private final View _buttonDetails;
	private final ImageView _iconSecure;

	/*****************************************************************
	 * Constructors
	 ***************************************************************/
	public SCFriendListItemViewHolder(View view, int[]... ids) {
		this(view, new SCViewDescription(ids));
	}

	public SCFriendListItemViewHolder(View view, SCViewDescription vd) {
		super(view, vd);

		// The ImageView casts throw ClassCastException if the description returns a non-null view
		// of another type.
		_iconFavorite = (ImageView) vd.getView(view, VD_FAVORITE);
		_buttonDetails = vd.getView(view, VD_BUTTON_DETAILS);
		_iconSecure = (ImageView) vd.getView(view, VD_SECURE);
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
	public View getItemSecureIcon() {
		return _iconSecure;
	}


}

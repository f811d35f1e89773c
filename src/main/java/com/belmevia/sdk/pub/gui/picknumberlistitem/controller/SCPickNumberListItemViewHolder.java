/*
 * Looks up each row view once with findViewById, using the plain resource ids the description
 * returns rather than indexed getView lookups, and keeps them for the adapter's bindView.
 */
package com.belmevia.sdk.pub.gui.picknumberlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;

/**
 * Views of one phone-number row, found through the ids of a SCPickNumberListItemViewDescription.
 */
public class SCPickNumberListItemViewHolder extends SCBaseViewHolder {
	private final TextView _textName;
	private final TextView _textType;
	private final TextView _textNumber;
	private final ImageView _iconType;

	public SCPickNumberListItemViewHolder(View root, SCPickNumberListItemViewDescription vd) {
		super(vd);
		// findViewById returns null when the inflated row has no view with that id, and the field
		// is then null.
		_textName = (TextView)root.findViewById(vd.getResourceTextName());
		_textType = (TextView)root.findViewById(vd.getResourceTextType());
		_textNumber = (TextView)root.findViewById(vd.getResourceTextNumber());
		_iconType = (ImageView)root.findViewById(vd.getResourceIconType());
	}

	public TextView getItemTextName() {
		return _textName;
	}

	public TextView getItemTextType() {
		return _textType;
	}

	public TextView getItemTextNumber() {
		return _textNumber;
	}

	public ImageView getItemIconType() {
		return _iconType;
	}
}

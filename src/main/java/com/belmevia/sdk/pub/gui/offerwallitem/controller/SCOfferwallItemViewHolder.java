/*
 * Resolves the views of one offer row under its root through the view description, and hands them
 * out through IOfferwallItemViewHolder. The picture views come from SCBasePictureViewHolder, which
 * receives the same root and description. All fields are final and set once in the constructor.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCOfferwallItemViewHolder extends SCBasePictureViewHolder implements IOfferwallItemViewHolder {
	/**
	 * Indices are drawn from nextVdIndex in declaration order while the class initializes; getView
	 * uses each as the key for one field below.
	 */
	public static final int VD_MAIN = nextVdIndex();
	public static final int VD_TEXT_NAME = nextVdIndex();
	public static final int VD_TEXT_DESCRIPTION = nextVdIndex();
	public static final int VD_TEXT_REWARD = nextVdIndex();
	public static final int VD_TEXT_FREE = nextVdIndex();
	public static final int VD_IMAGE_TYPE = nextVdIndex();
	public static final int VD_TEXT_ACRONYM = nextVdIndex();

	private final View _main;
	private final TextView _textName;
	private final TextView _textDescription;
	private final TextView _textReward;
	private final TextView _textFree;
	private final ImageView _imageType;
	private final TextView _textAcronym;

	public SCOfferwallItemViewHolder(View root, SCViewDescription vd) {
		// The base constructor runs first and resolves the picture views from the same root.
		super(root, vd);
		// The main view is kept as a plain View with no cast, and getMainView returns it for the
		// list item contract.
		_main = vd.getView(root, VD_MAIN);
		// Each cast below throws ClassCastException if the described view is of an unrelated type.
		_textName = (TextView)vd.getView(root, VD_TEXT_NAME);
		_textDescription = (TextView)vd.getView(root, VD_TEXT_DESCRIPTION);
		_textReward = (TextView)vd.getView(root, VD_TEXT_REWARD);
		_textFree = (TextView)vd.getView(root, VD_TEXT_FREE);
		_imageType = (ImageView)vd.getView(root, VD_IMAGE_TYPE);
		_textAcronym = (TextView)vd.getView(root, VD_TEXT_ACRONYM);
	}

	@Override
	public View getMainView() {
		return _main;
	}

	@Override
	public TextView getItemTextName() {
		return _textName;
	}

	@Override
	public TextView getItemAcronym() {
		return _textAcronym;
	}

	@Override
	public TextView getItemTextDescription() {
		return _textDescription;
	}

	@Override
	public TextView getItemTextReward() {
		return _textReward;
	}

	@Override
	public TextView getItemTextFree() {
		return _textFree;
	}

	@Override
	public ImageView getItemImageType() {
		return _imageType;
	}
}

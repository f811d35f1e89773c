package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;
import android.widget.ImageView;

/**
 * View holder with a picture, found through the description entry VD_PICTURE.
 */
public class SCBasePictureViewHolder extends SCBaseViewHolder implements IPictureViewHolder {
	
	public static final int VD_PICTURE = nextVdIndex();
	
	private final ImageView _picture;
	
	public SCBasePictureViewHolder(View root, SCViewDescription vd) {
		super(vd);
		_picture = (ImageView) vd.getView(root, VD_PICTURE);
	}

	@Override
	public ImageView getItemPicture() {
		return _picture;
	}

}

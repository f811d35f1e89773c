/*
 * Resolves a video slot's surface, name text and info button once from the root through the view
 * description, and keeps them for the controller.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVideoSlotViewHolder extends SCBaseViewHolder implements IVideoSlotViewHolder {
	/**
	 * Each index comes from nextVdIndex in declaration order and tells the description which view
	 * to resolve; the casts below throw if an index resolves to a view of another type.
	 */
	public static final int VD_SURFACE_VIDEO = nextVdIndex();
	public static final int VD_BUTTON_INFO = nextVdIndex();
	public static final int VD_TEXT_NAME = nextVdIndex();
	private final TextureView _videoSurface;
	private final TextView _txtName;
	private final View _btnInfo;

	public SCVideoSlotViewHolder(View root, SCViewDescription desc) {
		super(desc);
		_videoSurface = (TextureView) desc.getView(root, VD_SURFACE_VIDEO);
		_txtName = (TextView)desc.getView(root, VD_TEXT_NAME);
		_btnInfo = desc.getView(root, VD_BUTTON_INFO);
		Ln.d("fc_tmp", "SCVideoSlotViewHolder.SCVideoSlotViewHolder() - videoSurface: %s", _videoSurface);
	}

	@Override
	public TextureView getItemVideoSurface() {
		return _videoSurface;
	}

	@Override
	public View getItemButonInfo() {
		return _btnInfo;
	}

	@Override
	public TextView getItemTextName() {
		return _txtName;
	}
}

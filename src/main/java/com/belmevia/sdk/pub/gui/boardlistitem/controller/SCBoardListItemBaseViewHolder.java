/*
 * Resolves the six views common to every board row once, when the holder is built, and hands them
 * out through the base view-holder interface. Each VD_ key is passed to vd.getView to find its
 * view, and the superclass constructor resolves the picture part first.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Views every board row has: header, footer, number, time, bubble, author picture and status icon.
 */
public class SCBoardListItemBaseViewHolder extends SCBasePictureViewHolder implements IBoardListItemBaseViewHolder {

	public static final int VD_HEADER = nextVdIndex();
	public static final int VD_FOOTER = nextVdIndex();
	public static final int VD_HEADER_EXTRA = nextVdIndex();
	public static final int VD_TIME = nextVdIndex();
	public static final int VD_MAIN = nextVdIndex();
	public static final int VD_STATUS = nextVdIndex();

	private final TextView _header;
	private final TextView _footer;
	private final TextView _headerExtra;
	private final TextView _time;
	private final View _mainView;
	private final ImageView _status;

	public SCBoardListItemBaseViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
		// These casts throw ClassCastException if the description maps a key to a view of another
		// type; a null result stays null.
		_header = (TextView) vd.getView(view, VD_HEADER);
		_footer = (TextView) vd.getView(view, VD_FOOTER);
		_headerExtra = (TextView) vd.getView(view, VD_HEADER_EXTRA);
		_time = (TextView) vd.getView(view, VD_TIME);
		// The main view is kept as a plain View, so any view type is accepted and no cast can fail
		// here.
		_mainView = vd.getView(view, VD_MAIN);
		_status = (ImageView) vd.getView(view, VD_STATUS);
	}

	@Override
	public View getMainView() {
		return _mainView;
	}

	@Override
	public TextView getItemHeaderView() {
		return _header;
	}

	@Override
	public TextView getItemFooterView() {
		return _footer;
	}

	@Override
	public TextView getItemHeaderExtraView() {
		return _headerExtra;
	}

	@Override
	public TextView getItemTime() {
		return _time;
	}

	@Override
	public ImageView getItemStatusIcon() {
		return _status;
	}

}

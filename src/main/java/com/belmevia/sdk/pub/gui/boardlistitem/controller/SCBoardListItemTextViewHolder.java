/*
 * Adds the message text view to the base board-row holder, resolved once by its VD_MESSAGE key.
 */
package com.belmevia.sdk.pub.gui.boardlistitem.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardListItemTextViewHolder extends SCBoardListItemBaseViewHolder implements IBoardListItemTextViewHolder {

	public static final int VD_MESSAGE = nextVdIndex();

	private final TextView _text;

	public SCBoardListItemTextViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
		// The cast throws if the description maps VD_MESSAGE to a view that is not a TextView.
		_text = (TextView) vd.getView(view, VD_MESSAGE);
	}

	@Override
	public TextView getTextView() {
		return _text;
	}

}

/*
 * Turns a friend cursor into selectable rows. For each row, SCFriendData is mapped from the
 * cursor, a controller comes from the factory, and an SCSelectContactItemDecorator gets the
 * isInverseMode flag. getGroupName reports the upper-cased first letter of the friend's display
 * name.
 */
package com.belmevia.sdk.pub.gui.selectfriendlist.adapter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.selectcontactlist.decorator.SCSelectContactItemDecorator;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemController;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;

/**
 * Friend cursor adapter whose rows can be selected; selected rows are highlighted.
 */
public class SCSelectFriendCursorAdapter extends SCBaseControllerCursorAdapter<SCFriendData, ISelectFriendListItemController,
	ISelectFriendListItemControllerFactory, IDecorator<ISelectFriendListItemController>> {

	public SCSelectFriendCursorAdapter(Context context, Cursor c, int layout, ISelectFriendListItemControllerFactory factory,
			SCViewDescription vd, int flags) {
		super(context, c, layout, "dipslay_name", factory, vd, flags);
	}

	/**
	 * Subclasses return true to switch the decorator to inverse mode. The flag is read each time a
	 * decorator is created.
	 */
	protected boolean isInverseMode() {
		return false;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	protected IDecorator<ISelectFriendListItemController> onCreateDecorator(ISelectFriendListItemController controller) {
		// The select-contact decorator works on every ISelectContactItemController, which each
		// ISelectFriendListItemController is.
		return (IDecorator)new SCSelectContactItemDecorator(isInverseMode());
	}

	@Override
	protected SCFriendData onCreateData(Cursor c) {
		// A row that cannot be mapped prints its stack trace and yields null instead of throwing.
		// getGroupName treats null as no name.
		try {
			return SCFriendData.mapStarCursor(c);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected String getGroupName(Cursor c, int pos) {
		// Maps the whole row again only to read the display name.
		SCFriendData data = onCreateData(c);
		String dn = data != null ? data.getManager().getDisplayName() : null;
		// A null row or empty name gives the empty string. Otherwise the first character is
		// upper-cased in the default locale, so "maria" gives "M".
		return StringExtra2.isEmpty(dn) ? "" : ("" + dn.charAt(0)).toUpperCase();
	}
}

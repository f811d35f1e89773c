/*
 * Adapts a cursor of SCFriendData rows into group member list items, each driven by a controller
 * from the given factory and styled by a new SCGroupMemberListItemDecorator. Rows are mapped to
 * data objects through the ORMLite DAO, and section headers come from the first letter of each
 * member's display name. The constructors pass "dipslay_name" and the view settings to
 * SCBaseControllerCursorAdapter, which does the binding.
 */
package com.belmevia.sdk.pub.gui.groupmembers.adapter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemController;
import com.belmevia.sdk.pub.gui.groupmembers.controller.IGroupMemberListItemControllerFactory;
import com.belmevia.sdk.pub.gui.groupmembers.decorator.SCGroupMemberListItemDecorator;
import com.j256.ormlite.android.AndroidDatabaseResults;

public class SCGroupMemberCursorAdapter extends SCBaseControllerCursorAdapter<
SCFriendData,
IGroupMemberListItemController,
IGroupMemberListItemControllerFactory,
IDecorator<IGroupMemberListItemController>> {

	public SCGroupMemberCursorAdapter(final Context context, 
			final Cursor c, 
			final int flags, 
			final IGroupMemberListItemControllerFactory factory, 
			SCViewDescription vd,
			int layoutRes) {
		// The column name string is passed to the base adapter exactly as written.
		super(context, c, flags, "dipslay_name", factory, vd, layoutRes);
	}



	/**
	 * This variant also passes a view type count and an offset for item view types to the base
	 * adapter.
	 */
	public SCGroupMemberCursorAdapter(
			final Context context, 
			final Cursor c, 
			final int flags, 
			final int viewTypeCount,
			final int viewItemTypeOffset, 
			final IGroupMemberListItemControllerFactory factory, 
			SCViewDescription vd,
			int layoutRes) {
		super(context, c, flags, viewTypeCount, viewItemTypeOffset, "dipslay_name", factory, vd, layoutRes);
	}


	/**
	 * Every controller gets its own decorator instance.
	 */
	@Override
	protected IDecorator<IGroupMemberListItemController> onCreateDecorator(IGroupMemberListItemController controller) {
		return new SCGroupMemberListItemDecorator();
	}

	/**
	 * Maps the cursor's current row with the DAO's select-star mapping. A mapping failure is
	 * printed and yields null, so callers must handle null.
	 */
	@Override
	protected SCFriendData onCreateData(Cursor c) {
		SCFriendData data = null;
		try {
			data = SCFriendData.dao().mapSelectStarRow(new AndroidDatabaseResults(c, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Groups by the uppercased first character of the display name: "anna" gives "A". An
	 * unmappable row or an empty name gives "".
	 */
	@Override
	protected String getGroupName(Cursor c, int pos) {
		SCFriendData data = onCreateData(c);
		if (data == null) {
			return "";
		}

		String displayName = data.getManager().getDisplayName();
		if(!StringExtra2.isEmpty(displayName)) {
			return (""+displayName.charAt(0)).toUpperCase();
		}
		return "";
	}

}

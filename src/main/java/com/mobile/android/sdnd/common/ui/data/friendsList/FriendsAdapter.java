/*
 * Cursor adapter for the friends list that delegates to the base adapter and gives each list item
 * controller a FriendListItemDecorator.
 */
package com.mobile.android.sdnd.common.ui.data.friendsList;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.sdk.pub.db.adapter.SCFriendCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;

public class FriendsAdapter extends SCFriendCursorAdapter{

	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.db.adapter.SCFriendCursorAdapter#SCFriendCursorAdapter(android.content.Context, android.database.Cursor, int, com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory, com.belmevia.sdk.pub.gui.core.controller.SCViewDescription, int)
	 */
	public FriendsAdapter(Context context, Cursor c, int itemLayout, IFriendListItemControllerFactory controllerFactory, SCViewDescription vd, int flags) {
		// The base constructor takes flags before the factory and itemLayout last, so the
		// arguments are reordered here; swapping them would pass the layout as flags.
		super(context, c, flags, controllerFactory, vd, itemLayout);
	}
		
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.db.adapter.SCFriendCursorAdapter#onCreateDecorator(com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController)
	 */
    @Override
    protected IDecorator<IFriendListItemController> onCreateDecorator(IFriendListItemController controller) {
		// A new decorator is created for each controller, so no decorator state is shared between
		// items.
		return new FriendListItemDecorator();
    }
}

package com.belmevia.sdk.pub.gui.contacts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contactlistitem.decorator.SCContactListItemDecorator;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;

/**
 * Adapter to display all phone contacts in a list view 
 */
public class SCContactAdapter extends SCBaseControllerCursorAdapter<SCFriendData, IContactListItemController, IContactListItemControllerFactory, IDecorator<IContactListItemController>> {

    /**
     * Constructor
     * @param context Current context
     * @param c The cursor from which to get the data. 
     * @param itemLayout The layout of a list item
     * @param factory The factory to create the item controller
     * @param vd Description of the list item view
     * @param flags Flags used to determine the behavior of the adapter.
     */
	public SCContactAdapter(Context context, Cursor c, int itemLayout, IContactListItemControllerFactory factory, SCViewDescription vd, int flags) {
		// The display name column goes to the base adapter. The loader sorts rows by display name,
		// so the first-letter groups below follow that order.
		super(context, c, itemLayout, ContactsContract.Contacts.DISPLAY_NAME, factory, vd, flags);
		
	}

	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter#onCreateData(android.database.Cursor)
	 */
	@Override
	protected SCFriendData onCreateData(Cursor c) {
		return ContactsContractUtil.fromContactCursor(c, false);
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter#getGroupName(android.database.Cursor, int)
	 */
	@Override
	protected String getGroupName(Cursor c, int position) {
		// Each call builds a new SCFriendData from the cursor's current row, so the cursor must
		// already be moved to the row being grouped.
		SCFriendData item = onCreateData(c);
		String result = item.getManager().getDisplayName();
		if(StringExtra2.isEmpty(result) == false) {
			// The group name is the upper-cased first character, e.g. "anna" gives "A". A null or
			// empty name gives the group "".
			result = "" + result.charAt(0);
			result = result.toUpperCase();
		} else {
			result = "";
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter#onCreateDecorator
	 */
	@Override
	protected IDecorator<IContactListItemController> onCreateDecorator(IContactListItemController c) {
		return new SCContactListItemDecorator<IContactListItemController>();
	}
}

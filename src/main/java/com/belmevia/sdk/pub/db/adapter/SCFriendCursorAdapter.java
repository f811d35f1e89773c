/*
 * Binds a cursor of friend rows to list items through the base controller cursor adapter. Each row
 * is mapped into an SCFriendData and paired with a controller from the given factory and an
 * SCFriendListItemDecorator. Both constructors pass the column name "dipslay_name" to the base
 * class. The second constructor also takes a group layout and a title view id, so rows can appear
 * under headings computed by getGroupName.
 */
package com.belmevia.sdk.pub.db.adapter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.friendlistitem.decorator.SCFriendListItemDecorator;

public class SCFriendCursorAdapter
	extends SCBaseControllerCursorAdapter<
								SCFriendData, 
								IFriendListItemController,
								IFriendListItemControllerFactory,
								IDecorator<IFriendListItemController>>{
	
	public SCFriendCursorAdapter(Context context, Cursor c, int flags,
			IFriendListItemControllerFactory factory,
			SCViewDescription desc, 
			int layout) {
		
		super(context, c, flags, 
				"dipslay_name", 
				factory,
				desc,
				layout
				);
	}
	
	public SCFriendCursorAdapter(Context context, Cursor c, int flags, int layoutGroup,
			int groupTitleViewId,
			IFriendListItemControllerFactory factory,
			SCViewDescription desc, 
			int layout) {
		
		super(context, c, flags, layoutGroup,
				groupTitleViewId,
				"dipslay_name", 
				factory,
				desc,
				layout
				);
				
	}

	@Override
	protected IDecorator<IFriendListItemController> onCreateDecorator(IFriendListItemController controller) {
		// A new decorator is built on each call, and the controller argument is not used to
		// configure it.
		return new SCFriendListItemDecorator<>();
	}

	@Override
	protected SCFriendData onCreateData(Cursor c) {
		
		try{
			// A mapping failure is printed and turned into null instead of being thrown, so
			// callers get null for a row that cannot be read.
			return SCFriendData.mapStarCursor(c);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
	

	@Override
	protected String getGroupName(Cursor cursor, int groupColumIdx) {
		
		SCFriendData data = onCreateData(cursor);
		
		String dname = data.getManager().getDisplayName();
		// The heading is the first character of the display name, so "anna" gives "a", which
		// becomes "A" after upper-casing; a null or empty name gives the empty heading "".
		String result = StringExtra.isEmpty(dname) ? "" : "" + dname.charAt(0);
		
		return result.toUpperCase();
	}
}

/*
 * Turns rows of a contacts e-mail cursor into SCFriendData items for a list whose rows are driven
 * by item controllers and painted by SCSelectContactItemDecorator. The base adapter gets the
 * display-name column as its grouping column and calls onCreateData for each row, and getGroupName
 * builds each row's section header from that same data. Column positions are looked up once, from
 * the first cursor seen, and reused after that.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemController;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.decorator.SCSelectContactItemDecorator;

public class SCSelectContactAdapter 
	extends SCBaseControllerCursorAdapter<SCFriendData, ISelectContactItemController, ISelectContactItemControllerFactory, IDecorator<ISelectContactItemController>> {

	/**
	 * Cached column positions for the cursor; a value is -1 when the cursor has no such column,
	 * since getColumnIndex returns -1 for unknown names.
	 */
	private class Indices {
		public int contactId;
		public int displayName;
		public int email;
		public int photoId;
	}
	private static final String[] __projection = {"_id", "contact_id", "display_name", "photo_id", "data1"};
	private Indices _indices;

	
	
	public SCSelectContactAdapter(Context context, Cursor c, int layout, ISelectContactItemControllerFactory controllerFactory,
			SCViewDescription viewDescription, int flags) {
		super(context, c, layout, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, controllerFactory, viewDescription, flags);
	}

	
	/**
	 * Looks columns up only while _indices is null, so every later cursor must have the first
	 * cursor's column layout, or values are read from the wrong columns.
	 */
	private void ensureIndices(Cursor cursor) {
		if(_indices == null) {
			_indices = new Indices();
			_indices.contactId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			_indices.displayName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			_indices.email = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			_indices.photoId = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);

		}
	}
	
	@Override
	protected IDecorator<ISelectContactItemController> onCreateDecorator(
			ISelectContactItemController controller) {
		return new SCSelectContactItemDecorator();
	}

	@Override
	protected SCFriendData onCreateData(Cursor c) {
		ensureIndices(c);
		SCFriendData data = new SCFriendData();
		// The numeric contact id is stored as a string; for example, 42 becomes "42".
		data.setId(c.getInt(_indices.contactId) + "");
		data.setDisplayName(c.getString(_indices.displayName));
		data.setEmail(c.getString(_indices.email));
		return data;		
	}

	@Override
	protected String getGroupName(Cursor c, int position) {
		// Builds the full row data just to read its display name, so the cursor must already be on
		// the row being grouped.
		SCFriendData data = onCreateData(c);
		String displayName = data.getManager().getDisplayName();
		String groupName = "";
		if(!StringExtra2.isEmpty(displayName)) {
			// The header is the upper-cased first character; for example, "anna" gives "A", and a
			// null or empty name leaves the empty header.
			groupName = ((displayName.charAt(0) + "").toUpperCase());
		}
		return groupName;
	}

}

/*
 * Reads the Android contacts provider and turns Data rows into SCFriendData, filling in email and
 * phone numbers fetched through ContactAPI. Column positions are looked up once per projection and
 * cached in static fields. Every later cursor is therefore assumed to carry the same columns as
 * the first one seen. loadContact queries a single contact and converts its first row. The public
 * fromXCursor methods convert whatever row a caller's cursor is positioned on.
 */
package com.belmevia.sdk.pub.db.util.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumber;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;

import java.util.ArrayList;
import java.util.List;

public class ContactsContractUtil {

	/**
	 * Columns are resolved by name through getColumnIndex, so a cursor built from this projection
	 * must keep these names, but their order does not matter.
	 */
	public static final String[] CONTACT_EMAIL_PROJECTION = {
		ContactsContract.Data._ID,
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data.PHOTO_ID,
		ContactsContract.Data.MIMETYPE,
		ContactsContract.CommonDataKinds.Email.DATA
	};
	
	
	public static final String[] CONTACT_PROJECTION = {
		ContactsContract.Data._ID,
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.Data.DISPLAY_NAME,
		ContactsContract.Data.PHOTO_ID,
		ContactsContract.Data.MIMETYPE,
	};
	
	
	/**
	 * Returns the _ID of the first raw contact row belonging to the contact. It returns -1 when
	 * the cursor is null, has no rows, or the read throws.
	 */
	public long getRawContactId(Context context, long contactID) {
		 
        String[] projection = { 
            ContactsContract.RawContacts._ID, 
        }; 
 
        String selection = ContactsContract.RawContacts.CONTACT_ID
								+ "=?"; 
        String[] selectionArgs = {String.valueOf(contactID)}; 
 
        Cursor c = context.getContentResolver().query( 
        								ContactsContract.RawContacts.CONTENT_URI, 
                                        projection, 
                                        selection, 
                                        selectionArgs, 
                                        null); 
 
        if (c == null) {
        	Ln.w("fc_tmp", "* * * Warning: ContactListItemController.getRawContactId() - cursor is null!"); 
            return -1; 
        } 
 
        try { 
            if (c.moveToFirst()) { 
            	// The return still runs the finally block, so the cursor is closed on every path
            	// that gets one.
            	return c.getLong(c.getColumnIndex(ContactsContract.RawContacts._ID));
            } 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        finally { 
            if (c != null) { 
                c.close(); 
                c = null; 
            } 
        } 
 
        return -1; 
    }	


	public static SCFriendData loadContact(Context context, long contactId){
		Cursor cursor = null;
		Ln.d("fc_tmp", "FriendManager.loadContact() - id: %d", contactId);
		
		try{
			// The id goes into the selection as a quoted literal: contact 42 gives "contact_id =
			// '42'".
			String where = String.format("%s = \'%d\'", ContactsContract.Data.CONTACT_ID, contactId);
			
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, 
					CONTACT_PROJECTION,
					where, 
					null, 
					null);
			
			// A null cursor makes getCount throw. The catch below absorbs that, and the method
			// returns null.
			if(cursor.getCount() != 0){
				// A fresh cursor sits before the first row, so moveToNext lands on row 0.
				// fromContactCursor needs a non-negative position.
				cursor.moveToNext();
				SCFriendData re = ContactsContractUtil.fromContactCursor(cursor, true);
				// CONTACT_PROJECTION has no email column, so the email comes from the first
				// address that ContactAPI returns, if there is one.
				ArrayList<Email> emails = ContactAPI.instance().getEmailAddresses(context, "" + contactId );
				if(emails != null && !emails.isEmpty()){
					re.setEmail(emails.get(0).getAddress());
				}
				return re;
			}else{
				Ln.d("fc_tmp", "FriendManager.loadContact() - no contact found for id: %d", contactId);
				return null;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		
		return null;
	}
	
	// --------------------------------------------------------------------------------------------
	// Cursor stuff
	// --------------------------------------------------------------------------------------------
	
	
	private static class CursorIndices {
		/**
		 * Column positions as returned by getColumnIndex, which is -1 when the cursor lacks that
		 * column.
		 */
		public int rawId;
		public int contactId;
		public int displayName;
		public int photoId;
		public int mime;
	}
	
	private static class ContactEmailCursorIndices extends CursorIndices {
		public int email;
	}

	/**
	 * Filled on first use and never reset. They are shared by all callers, so a later cursor with
	 * a different projection reuses the first cursor's positions.
	 */
	private static CursorIndices contactCursorIndices = null;
	private static ContactEmailCursorIndices contactEmailCursorIndices = null;
	
	
	/**
	 * Only the first call does any work. The email variant does not look up the MIME type column.
	 */
	public static void ensureEmailCurusorIndices(Cursor cursor) {
		
		if(contactEmailCursorIndices == null){
			contactEmailCursorIndices = new ContactEmailCursorIndices();
			contactEmailCursorIndices.rawId = cursor.getColumnIndex(ContactsContract.Data._ID);
			contactEmailCursorIndices.contactId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
			contactEmailCursorIndices.displayName = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			contactEmailCursorIndices.email = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			contactEmailCursorIndices.photoId = cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID);
		}
	}	
	
	public static void ensureContactCurusorIndices(Cursor cursor) {
		
		if(contactCursorIndices == null){
			contactCursorIndices = new CursorIndices();
			contactCursorIndices.rawId = cursor.getColumnIndex(ContactsContract.Data._ID);
			contactCursorIndices.contactId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
			contactCursorIndices.displayName = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			contactCursorIndices.photoId = cursor.getColumnIndex(ContactsContract.Data.PHOTO_ID);
			contactCursorIndices.mime = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
		}
	}
	
	/**
	 * Needs an open cursor positioned on a row; otherwise it returns null, and any read error also
	 * yields null. The contact id becomes the string id, and the photo id is stored as text in the
	 * large-image field, so photo 0 becomes "0".
	 */
	private static SCFriendData fromContactCursor(Cursor cursor, boolean includePhones, CursorIndices indices){
		SCFriendData re = null;
		
		if(cursor != null && !cursor.isClosed() && cursor.getPosition() >= 0){			
			try{
				long contactId  = cursor.getLong(indices.contactId);
				re = new SCFriendData();
				re.setId(contactId + "");
				re.setDisplayName(cursor.getString(indices.displayName));
				// Only the email indices carry an email column, and by this point they are already
				// built, so the ensure call changes nothing.
				if(indices instanceof ContactEmailCursorIndices) {
					ensureEmailCurusorIndices(cursor);
					re.setEmail(cursor.getString(contactEmailCursorIndices.email));
				}
				re.setUserType(5);		
				re.setImageLarge("" + cursor.getInt(indices.photoId));
				
				if(includePhones){
					// Phone numbers come from a separate ContactAPI lookup by contact id using the
					// SDK context, not from this cursor.
					List<SCPhoneNumber> phones = getPhoneNumbersFromContactCursor(contactId);
	
					if(phones != null && !phones.isEmpty()){
						
						List<SCPhoneData> phoneDatas = new ArrayList<SCPhoneData>();
						for(SCPhoneNumber p : phones){
							// Each phone type is stored as the enum's toString text.
							phoneDatas.add(new SCPhoneData(p.getNumber(), p.getType().toString(), re));							
						}
						re.setPhoneNumbers(phoneDatas);
					
					}
				}
	
			}catch(Exception e){
				e.printStackTrace();
				re = null;
			}
		}
		return re;
	}
	
	public static SCFriendData fromContactCursor(Cursor cursor, boolean includePhones) {		
		ensureContactCurusorIndices(cursor);
		return fromContactCursor(cursor, includePhones, contactCursorIndices);
	}	
	
	public static SCFriendData fromEmailContactCursor(Cursor cursor, boolean includePhones) {
		ensureEmailCurusorIndices(cursor);
		return fromContactCursor(cursor, includePhones, contactEmailCursorIndices);
	}
			
	

	/**
	 * Maps contact phone types onto four SC types. Home, mobile and work keep their meaning, and
	 * every other type, such as TYPE_MAIN, becomes Other.
	 */
	private static List<SCPhoneNumber> getPhoneNumbersFromContactCursor(long contactId){
		List<SCPhoneNumber> re = new ArrayList<SCPhoneNumber>();
		List<Phone> phones = ContactAPI.instance().getPhoneNumbers(C2CallSdk.context(), contactId + "");
		
		for(Phone p : phones){
			SCPhoneNumberType type;
			
			switch(p.getType()){
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				type = SCPhoneNumberType.Home;
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				type = SCPhoneNumberType.Mobile;
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				type = SCPhoneNumberType.Work;
				break;
			default:
				type = SCPhoneNumberType.Other;
				break;
			}
			
			re.add(new SCPhoneNumber(type, p.getNumber()));
			
		}
		
		return re;
	}


	
}

package com.belmevia.sdk.pub.activities.resulthandlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;

/**
 * Handles the result of a PICK_NUMBER request by querying the returned contact URI for its phone
 * number and display name, and logging each row. It reports the result as handled only when the
 * request code matches, the result is RESULT_OK, the URI is non-null and the query returns at
 * least one row.
 */
public class SCPickNumberResultHandler extends SCBaseResultHandler {
	/**
	 * The order here fixes the cursor column indexes read later: 0 is the number and 1 is the
	 * display name.
	 */
	private static final String[] PROJECTION = new String[] {
	      Phone.NUMBER,
	      Contacts.DISPLAY_NAME,
	    };
	
	
	@SuppressLint("NewApi")
	public boolean onActivityResult(final Activity activity, int request, int result, Intent intent) {
		Ln.d("fc_tmp", "SCPickNumberResultHandler.onActivityResult() - requestCode: %d, resultCode: %d, intent: %s", request, result, intent);

		boolean handled = false;
		if(request == SCActivityRequestCodes.PICK_NUMBER && result == Activity.RESULT_OK){
			Uri uri = intent.getData();
			if(uri == null){
				handled = false;
			}
			else{
				Cursor cursor = activity.getContentResolver().query(uri, PROJECTION, null, null, null);
				// A null or empty cursor counts as not handled. A non-null empty cursor is closed
				// here, because the finally block below is never reached on this path.
				if(cursor == null || cursor.getCount() == 0){
					if(cursor != null){
						cursor.close();
					}
					handled = false;
				}
				else{
					try{
						while(cursor.moveToNext()){
					    	String number = cursor.getString(0);
					    	String name = cursor.getString(1);
					    	Ln.d("fc_tmp", "SCPickNumberResultHandler.onActivityResult() - number: %s, name: %s", number, name);						
						}
					}finally{
						cursor.close();
					}
					handled = true;
				}
			}
		}
		return handled;
	}
	
}

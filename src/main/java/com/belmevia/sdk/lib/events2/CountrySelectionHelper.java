/*
 * Shows the country selection dialog only while no default country code is saved in preferences,
 * and returns the shown dialog so the caller can keep it. When a code is stored, nothing is shown
 * and null is returned.
 */
package com.belmevia.sdk.lib.events2;

import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.pub.gui.dialog.SCDialogCountrySelection;

public class CountrySelectionHelper {
	private static CountrySelectionHelper instance = new CountrySelectionHelper();
	
	public static CountrySelectionHelper getInstance() {
		return instance;
	}
	
	private CountrySelectionHelper() {
		
	}
	
	public SCDialogCountrySelection showCountrySelectionIfNeeded(Context context, DialogInterface.OnDismissListener listener) {
		final SCDialogCountrySelection select;
		final String prefCountryCode = PreferenceHelper.getStringPref(context, context.getResources().getString(R.string.key_defaultCountryCode), null);
		// Only a missing preference triggers the dialog; a stored empty string still counts as
		// set.
		if(prefCountryCode == null) {
			select = new SCDialogCountrySelection(context, true, true);
			if(listener != null) {
				select.setOnDismissListener(listener);
			}
			select.show();
			return select;
		}
		return null;
	}
}

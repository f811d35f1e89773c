/*
 * Holds shared constants and two helpers that load an Avenir font file from the app's assets and
 * apply it to a TextView.
 */
package com.mobile.android.sdnd;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Common {

	public static final String Avenir_Black = "avenirltstdblack.otf";

	public static final String Avenir_Medium = "avenirltstdmedium.otf";

	public static String url = "https://portal.example/wp-admin/admin-ajax.php";

	public static final void setCustomFontAvenirBlack(Context c,
			TextView tv_custumFont, String font) {
		Typeface custum_font = null;
		// Each call reads the Avenir_Black asset afresh and builds a new Typeface for the view.
		custum_font = Typeface.createFromAsset(c.getAssets(), Avenir_Black);
		tv_custumFont.setTypeface(custum_font);
	}
	
	public static final void setCustomFontAvenirMedium(Context c,
			TextView tv_custumFont, String font) {
		Typeface custum_font = null;
		custum_font = Typeface.createFromAsset(c.getAssets(), Avenir_Medium);
		tv_custumFont.setTypeface(custum_font);
	}
}

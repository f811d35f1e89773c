/*
 * Holds seven parallel arrays describing pushed orders, and on the UI thread after execute passes
 * them to DataHelper.insertTrackingIdPush. This is the same insert the receiver makes for
 * quick-create deliveries. The background step does no work and returns null. Index i of every
 * array must describe the same order.
 */
package com.mobile.android.sdnd.async;

import android.content.Context;
import android.os.AsyncTask;

import com.mobile.android.sdnd.database.DataHelper;

public class TrackingIdQuickCreatePush extends AsyncTask<String, Void, String> {

	private DataHelper dbHelper;
	String[] tr_ord_id;
	String[] tr_tr_no;
	String[] tr_or_group;
	String[] tr_ord_type;
	String[] tr_cc;
	String[] tr_active;
	String[] tr_consig;

	public TrackingIdQuickCreatePush(Context context, String[] order_id, String[] track_no, String[] order_group, String[] order_type, String[] ccode, String[] active, String[] consig) {
		dbHelper = new DataHelper(context);
		tr_ord_id = order_id;

		tr_tr_no = track_no;
		tr_or_group = order_group;
		tr_ord_type = order_type;
		tr_cc = ccode;
		tr_active = active;
		tr_consig = consig;
	}

	@Override
	protected String doInBackground(String... params) {

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String response) {
		
		// onPostExecute runs on the main thread, so this insert happens there, not in the
		// background step.
		dbHelper.insertTrackingIdPush(tr_ord_id, tr_tr_no, tr_or_group, tr_ord_type, tr_cc, tr_active, tr_consig);

	}

}

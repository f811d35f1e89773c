/*
 * Runs no background work; on the UI thread after execute, it converts the message's validity text
 * into a start and end time in epoch seconds and inserts the message through DataHelper. The
 * validity is split on hyphens, and the first two pieces are parsed with the pattern "MM/dd/yyyy
 * h:mm a". If parsing fails, the exception is printed, and the insert still runs with whatever
 * fromdate and todate hold (null on first use).
 */
package com.mobile.android.sdnd.async;

import android.content.Context;
import android.os.AsyncTask;

import com.mobile.android.sdnd.database.DataHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeOwnerMessage extends AsyncTask<String, Void, String> {

	private DataHelper dbHelper;
	String hm_msgTitle, hm_msgBody, hm_msgValidity, fromdate, todate,
			hm_todate;
	Date fromddates, todates;

	public HomeOwnerMessage(Context context, String title, String body, String validity) {
		dbHelper = new DataHelper(context);
		hm_msgTitle = title;
		hm_msgBody = body;
		hm_msgValidity = validity;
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
		// Integer division turns milliseconds into whole epoch seconds, stored as text.
		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a");

			// Splits on every hyphen; only the first two pieces are read, and fewer than two
			// throws inside the try.
			String[] items = hm_msgValidity.split("-");

			fromddates = sdf.parse(items[0]);
			todates = sdf.parse(items[1]);

			fromdate = String.valueOf(fromddates.getTime() / 1000);
			todate = String.valueOf(todates.getTime() / 1000);

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Runs even after a parse failure; the raw validity string is always stored alongside the
		// converted values.
		dbHelper.insertHomeOwnerMessage(hm_msgTitle, hm_msgBody,
				hm_msgValidity, fromdate, todate, ts);

	}

}

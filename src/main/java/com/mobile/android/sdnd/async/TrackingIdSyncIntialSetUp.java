/*
 * Stores twelve setup values from the constructor in fields. doInBackground returns null and
 * onPostExecute has no body, so running the task does nothing with them.
 */
package com.mobile.android.sdnd.async;

import android.os.AsyncTask;

import com.mobile.android.sdnd.database.DataHelper;

public class TrackingIdSyncIntialSetUp extends AsyncTask<String, Void, String> {

	DataHelper dbHelper;
	/**
	 * Fields follow the constructor's parameter order, which matches the profile order used by
	 * DataHelper.insertInitialSetUp.
	 */
	String is_pdin, is_skype, is_fname, is_lname, is_com, is_add1, is_add2, is_cit, is_state, is_pcode, is_country,
			is_secretkey;

	public TrackingIdSyncIntialSetUp(String pdin, String skype, String fname, String lname, String comp, String add_1,
			String add_2, String cit, String state, String pcode, String country, String secretkey) {
		is_pdin = pdin;
		is_skype = skype;
		is_fname = fname;

		is_lname = lname;
		is_com = comp;
		is_add1 = add_1;
		is_add2 = add_2;
		is_cit = cit;
		is_state = state;
		is_pcode = pcode;
		is_country = country;
		is_secretkey = secretkey;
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

	}

}

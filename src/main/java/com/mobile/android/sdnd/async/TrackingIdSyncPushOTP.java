/*
 * Stores one push-OTP tracking record: the constructor opens a DataHelper on the given context and
 * keeps seven strings, and after execute() onPostExecute passes them to insertTrackingIdPushOTP.
 * The background step does nothing and returns null, so the insert runs on the main thread.
 */
package com.mobile.android.sdnd.async;

import android.content.Context;
import android.os.AsyncTask;

import com.mobile.android.sdnd.database.DataHelper;

public class TrackingIdSyncPushOTP extends AsyncTask<String, Void, String> {

    String tr_ord, tr_tr, tr_or, tr_cc, tr_consig, tr_active, tr_ordergroupid;

    public TrackingIdSyncPushOTP(Context context, String ord, String tr, String ordertype,
                                 String ccode, String consig, String actives, String ord_grpid) {
        dbHelper = new DataHelper(context);
        tr_ord = ord;
        tr_tr = tr;
        tr_or = ordertype;
        tr_cc = ccode;
        tr_consig = consig;
        tr_active = actives;
        tr_ordergroupid = ord_grpid;

    }

    @Override
    protected String doInBackground(String... params) {

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private DataHelper dbHelper;

    @Override
    protected void onPostExecute(String result) {

        // The fields go to the helper in constructor order.
        dbHelper.insertTrackingIdPushOTP(tr_ord, tr_tr, tr_or, tr_cc,
                tr_consig, tr_active, tr_ordergroupid);

    }

}

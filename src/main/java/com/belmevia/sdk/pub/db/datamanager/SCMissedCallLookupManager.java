/*
 * Wraps one SCMissedCallLookupData row so it can be stored, and offers static helpers over the
 * whole table: clearing all rows or the rows of one user id, testing whether an id exists, and
 * listing user ids or row ids. Every method catches its errors and reports them as false or as an
 * empty list.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.db.data.SCMissedCallLookupData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SCMissedCallLookupManager {

    private SCMissedCallLookupData _data;

    public SCMissedCallLookupManager(SCMissedCallLookupData data) {
        _data = data;
    }

    public SCMissedCallLookupData getData() {
        return _data;
    }


    /**
     * Inserts or updates the wrapped row; returns false on any error.
     */
    public boolean store() {
        try {
            SCMissedCallLookupData.dao().createOrUpdate(_data);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * clearTable deletes every row but keeps the table. Only SQLException is caught here.
     */
    public static boolean clearAll() {
        try {
            final ConnectionSource cs = DatabaseHelper.getDefaultConnectionSource();
            TableUtils.clearTable(cs, SCMissedCallLookupData.class);
            return true;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty user id deletes nothing and returns false; otherwise all rows with that user
     * id are removed.
     */
    public static boolean clear(String userid) {
        if(!StringExtra.isNullOrEmpty(userid)) {
            try {
                final DeleteBuilder<SCMissedCallLookupData, String> db = SCMissedCallLookupData.dao().deleteBuilder();
                db.where().eq("userid", userid);
                db.delete();
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The argument is checked against the DAO's id key, not against the "userid" column.
     */
    public static boolean isMissed(final String userid) {
        try {
            return SCMissedCallLookupData.dao().idExists(userid);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<String> getMissedCallUserIds() {
        final List<String> result = new ArrayList<String>();
        try {
            // Grouping by "userid" yields one row per user, so rows (a,u1), (b,u1) and (c,u2) give
            // [u1, u2].
            final List<SCMissedCallLookupData> list = SCMissedCallLookupData.dao().queryBuilder().groupBy("userid").query();
            if(list != null) {
                for(SCMissedCallLookupData l : list) {
                    result.add(l.getUserid());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<String> getMissedCallIds() {
        final List<String> result = new ArrayList<String>();
        try {
            // Lists the id of every row, with no grouping.
            final List<SCMissedCallLookupData> list = SCMissedCallLookupData.dao().queryForAll();
            if(list != null) {
                for(SCMissedCallLookupData l : list) {
                    result.add(l.getId());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
